/*
 * Stores a picked date as the activity's end date and shows it on its button.
 */
package com.veldavio.activities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.veldavio.data.DateTime;

class ScheduledTransDetailEndDateListener implements DatePickerDialog.OnDateSetListener {
	ScheduledTransDetailEndDateListener(ScheduledTransDetailActivity activity) {
		this.activity = activity;
	}
	
	final ScheduledTransDetailActivity activity;
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// With no end date yet, one is made at 23:59 and the picker fills in only its date.
		if (activity.endDate == null) {
			activity.endDate = new DateTime(0, 0, 0, 23, 59);
		}
		
		activity.endDate.setDate(year, monthOfYear + 1, dayOfMonth);
        activity.endDateButton.setText(activity.endDate.formatDate());
	}
}
