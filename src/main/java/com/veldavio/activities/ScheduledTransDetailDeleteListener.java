package com.veldavio.activities;

import com.veldavio.data.ScheduledRecord;
import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class ScheduledTransDetailDeleteListener implements DialogListener {
	final ScheduledTransDetailActivity activity;
	
	ScheduledTransDetailDeleteListener(ScheduledTransDetailActivity activity, ScheduledRecord trans) {
		this.activity = activity;
		this.trans = trans;
	}
	
	private final ScheduledRecord trans;
	
	@Override
	public void onItemSelected(ChoiceDialog dialog, int which) {
		// The choice index is ignored. The record given at construction is saved, then this dialog
		// closes.
		activity.saveRecord(trans);
		dialog.dismiss();
	}
}
