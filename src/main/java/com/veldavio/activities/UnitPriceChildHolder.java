/*
 * Holder for child rows of UnitPriceAdapter; the adapter sets reusable to false on it to tell
 * child views from group views.
 */
package com.veldavio.activities;

import android.view.View;
import android.widget.TextView;

class UnitPriceChildHolder extends UnitPriceViewHolder {
	final UnitPriceAdapter childAdapter;

	UnitPriceChildHolder(UnitPriceAdapter adapter) {
		super(adapter);
		childAdapter = adapter;
	}
    TextView titleView;
    
    TextView unitPriceView;
    TextView othersView;
    TextView diffPercentView;
    View secondLineView;
}
