/*
 * Relays a click on the action bar's left area to the bar's dismiss listener first, then to its
 * view callback.
 */
package com.veldavio.widget;

import android.view.View;

class ActionBarLeftClickListener implements View.OnClickListener {
	final ActionBarView bar;

	ActionBarLeftClickListener(final ActionBarView bar) {
		this.bar = bar;
	}

	@Override
	public void onClick(final View v) {
		if (this.bar.leftClickListener != null) {
			this.bar.leftClickListener.onDismiss();
		}

		if (this.bar.leftViewCallback != null) {
			View child = null;
			// The callback gets null unless the container holds exactly one child.
			if (this.bar.leftContainer.getChildCount() == 1) {
				child = this.bar.leftContainer.getChildAt(0);
			}

			this.bar.leftViewCallback.onViewClick(child);
		}
	}
}
