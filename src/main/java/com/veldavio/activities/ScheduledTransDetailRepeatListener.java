/*
 * Closes the repeat choice dialog, then hands the chosen index as is to updateRepeatBase, so the
 * item order must match what that method expects.
 */
package com.veldavio.activities;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class ScheduledTransDetailRepeatListener implements DialogListener {
	ScheduledTransDetailRepeatListener(ScheduledTransDetailActivity activity) {
		this.activity = activity;
	}
	
	final ScheduledTransDetailActivity activity;
	
	@Override
	public void onItemSelected(ChoiceDialog dialog, int which) {
		dialog.dismiss();
		activity.updateRepeatBase(which);
	}
}
