/*
 * Copies the hour and minute picked in a dialog into the BalanceDetailActivity's record date and
 * relabels its time button.
 */
package com.veldavio.activities;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class BalanceDetailTimeListener implements TimePickerDialog.OnTimeSetListener {
    BalanceDetailTimeListener(BalanceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker picker, int hour, int minute) {
        // The date part is left as it was; only the hour and minute change.
        activity.recordDate.setHourMinute(hour, minute);
        activity.timeButton.setText(activity.recordDate.formatTime());
    }

    final BalanceDetailActivity activity;
}
