/*
 * Sets the date of the activity's existing start date from the picker, adding 1 to its 0-based
 * month, and shows it on the start date button; the time part is untouched.
 */
package com.veldavio.activities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class ScheduledTransDetailStartDateListener implements DatePickerDialog.OnDateSetListener {
	ScheduledTransDetailStartDateListener(ScheduledTransDetailActivity activity) {
		this.activity = activity;
	}
	
	final ScheduledTransDetailActivity activity;
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
        activity.startDate.setDate(year, monthOfYear + 1, dayOfMonth);
        activity.startDateButton.setText(activity.startDate.formatDate());
	}
}
