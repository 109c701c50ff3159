/*
 * Handles item clicks by passing the clicked row position straight to AutoBackupController as the
 * automatic backup type.
 */
package com.veldavio.activities;

import android.view.View;

import com.veldavio.data.AutoBackupController;
import com.veldavio.widget.OnItemClickListener;

class DataItemClickListener implements OnItemClickListener {
    final DataManagerActivity activity;

    DataItemClickListener(DataManagerActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(View view, int position) {
        AutoBackupController.getInstance(activity).setBackupType(position);
    }
}
