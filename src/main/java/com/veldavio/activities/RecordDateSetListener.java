/*
 * Writes the date picked in the dialog into the fragment's shared dateTime, then shows that date
 * on the fragment's date button.
 */
package com.veldavio.activities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class RecordDateSetListener implements DatePickerDialog.OnDateSetListener {
    final RecordFragmentBase fragment;
    
    RecordDateSetListener(final RecordFragmentBase fragment) {
        this.fragment=fragment;
    }
    
    @Override
    public void onDateSet(DatePicker view,int year,int monthOfYear,int dayOfMonth) {
        // picker months are zero based
        fragment.dateTime.setDate(year,monthOfYear + 1,dayOfMonth);
        // The button shows the stored value after the month shift, so picker month 0 is stored as
        // month 1.
        fragment.dateButton.setText(fragment.dateTime.formatDate());
    }
}
