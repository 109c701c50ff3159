/*
 * Runs on the UI thread after clearing local records. It hides the progress indicator, then shows
 * a success message, or a database-error toast when the reset returned false.
 */
package com.veldavio.activities;

import android.widget.Toast;

import com.veldavio.R;

class ClearLocalRecordsResultRunnable implements Runnable {
    final ClearLocalRecordsRunnable runnable;
    private final boolean succeeded;

    ClearLocalRecordsResultRunnable(ClearLocalRecordsRunnable runnable, boolean succeeded) {
        this.runnable = runnable;
        this.succeeded = succeeded;
    }

    public void run() {
        // Progress is hidden before either branch, so the indicator closes whatever the outcome.
        runnable.task.activity.hideProgress();
        if (succeeded) {
            runnable.task.activity.showMessage(R.string.clear_local_records_succeed);
        } else {
            Toast.makeText(runnable.task.activity, R.string.g_err_database, Toast.LENGTH_LONG).show();
        }
    }

}
