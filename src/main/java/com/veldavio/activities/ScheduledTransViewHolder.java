/*
 * Caches one scheduled-transaction row's views so a recycled row skips findViewById; the adapter
 * stores it in the row's tag.
 */
package com.veldavio.activities;

import android.view.View;
import android.widget.TextView;

class ScheduledTransViewHolder {
	ScheduledTransViewHolder(ScheduledTransListAdapter parent) {
		this.parent = parent;
	}
	
	final ScheduledTransListAdapter parent;
	View menuButton;
	TextView repeatTypeView;
	TextView nextDateView;
	TextView detailsView;
	TextView valueView;
}
