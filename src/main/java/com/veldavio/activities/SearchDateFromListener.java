/*
 * Sets the date of the search activity's start date from the picker, adding 1 to the 0-based
 * month, and shows it on the start date button.
 */
package com.veldavio.activities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class SearchDateFromListener implements DatePickerDialog.OnDateSetListener {
	final SearchActivity activity;
	
	SearchDateFromListener(SearchActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
        activity.startDate.setDate(year, monthOfYear + 1, dayOfMonth);
        activity.startDateButton.setText(activity.startDate.formatDate());
	}
}
