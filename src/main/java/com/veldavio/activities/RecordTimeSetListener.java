/*
 * Writes the hour and minute picked in the dialog into the fragment's shared dateTime, then shows
 * the formatted time on the fragment's time button.
 */
package com.veldavio.activities;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class RecordTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final RecordFragmentBase fragment;
    
    RecordTimeSetListener(final RecordFragmentBase fragment) {
        this.fragment=fragment;
    }
    
    @Override
    public void onTimeSet(TimePicker view,int hourOfDay,int minute) {
        fragment.dateTime.setHourMinute(hourOfDay, minute);
        fragment.timeButton.setText(fragment.dateTime.formatTime());
    }
}
