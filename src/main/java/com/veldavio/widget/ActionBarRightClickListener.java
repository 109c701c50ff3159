/*
 * Relays a click on the action bar's right area to the bar's refreshable target first, then to its
 * right-item listener.
 */
package com.veldavio.widget;

import android.view.View;

class ActionBarRightClickListener implements View.OnClickListener {
	final ActionBarView bar;

	ActionBarRightClickListener(final ActionBarView bar) {
		this.bar = bar;
	}

	@Override
	public void onClick(final View v) {
		if (this.bar.refreshable != null) {
			this.bar.refreshable.refresh();
		}

		if (this.bar.rightItemListener != null) {
			View child = null;
			// The listener gets null unless the right container holds exactly one child.
			if (this.bar.rightContainer.getChildCount() == 1) {
				child = this.bar.rightContainer.getChildAt(0);
			}

			this.bar.rightItemListener.onRightWidgetItemClick(child);
		}
	}
}
