package com.veldavio.activities;

import android.view.View;
import android.widget.TextView;

/**
 * Holds one search row's child views so rebinding skips the lookups.
 */
class SearchResultViewHolder2 {
	SearchResultViewHolder2(SearchResultAdapter2 adapter) {
		this.parent = adapter;
	}
	
	final SearchResultAdapter2 parent;
	
	View indicator;
	TextView dateView;
	TextView infoView;
	TextView amountView;
}
