/*
 * Sets the search activity's end date from the picker, turning the 0-based month into a 1-based
 * one, and shows it on the end date button.
 */
package com.veldavio.activities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class SearchDateToListener implements DatePickerDialog.OnDateSetListener {
	final SearchActivity activity;
	
	SearchDateToListener(SearchActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
        activity.endDate.setDate(year, monthOfYear + 1, dayOfMonth);
        activity.endDateButton.setText(activity.endDate.formatDate());
	}
}
