/*
 * Filled by SearchResultPageAdapter.getView when it inflates a row, then read back from the view's
 * tag on every later bind.
 */
package com.veldavio.activities;

import android.view.View;
import android.widget.TextView;

/**
 * Holds one search row's child views so rebinding skips the lookups.
 */
class SearchResultPageViewHolder {
	SearchResultPageViewHolder(SearchResultPageAdapter adapter) {
		this.parent = adapter;
	}
	
	final SearchResultPageAdapter parent;
	
	View indicator;
	TextView dateView;
	TextView infoView;
	TextView amountView;
}
