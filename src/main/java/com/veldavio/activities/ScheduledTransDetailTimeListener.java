/*
 * Sets only the hour and minute of the activity's start date from the time picker, leaving its
 * date, and shows the new time on the time button.
 */
package com.veldavio.activities;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class ScheduledTransDetailTimeListener implements TimePickerDialog.OnTimeSetListener {
	final ScheduledTransDetailActivity activity;
	
	ScheduledTransDetailTimeListener(ScheduledTransDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay,
			int minute) {
		activity.startDate.setHourMinute(hourOfDay, minute);
		activity.timeButton.setText(activity.startDate.formatTime());
	}
}
