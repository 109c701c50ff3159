/*
 * Copies the date picked in a dialog into the BalanceDetailActivity's record date and relabels its
 * date button.
 */
package com.veldavio.activities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class BalanceDetailDateListener implements DatePickerDialog.OnDateSetListener {
    BalanceDetailDateListener(BalanceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker picker, int year, int month, int day) {
        // The picker's month counts from zero, so March arrives as 2 and is stored as 3.
        activity.recordDate.setDate(year, month + 1, day);
        activity.dateButton.setText(activity.recordDate.formatDate());
    }

    final BalanceDetailActivity activity;
}
