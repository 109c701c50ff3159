/*
 * Holder for group rows of UnitPriceAdapter; it is marked reusable true, so only group views are
 * recycled as group rows.
 */
package com.veldavio.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class UnitPriceGroupHolder extends UnitPriceViewHolder {
	final UnitPriceAdapter groupAdapter;

	UnitPriceGroupHolder(UnitPriceAdapter adapter) {
		super(adapter);
		groupAdapter = adapter;
	}

	ImageView indicatorView;
	TextView unitTitleView;
	View addButton;

}
