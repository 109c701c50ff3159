/*
 * Runs on the UI thread after a system reset. It hides the progress indicator, then shows the
 * success message, or a database-error toast when SystemEngine.reinitialize returned false.
 */
package com.veldavio.activities;

import android.widget.Toast;

import com.veldavio.R;

class RestoreDefaultResultRunnable implements Runnable {
    final RestoreDefaultRunnable runnable;
    private final boolean succeeded;

    RestoreDefaultResultRunnable(RestoreDefaultRunnable runnable, boolean succeeded) {
        this.runnable = runnable;
        this.succeeded = succeeded;
    }

    public void run() {
        // Progress is hidden first, so the indicator closes on either outcome.
        runnable.task.activity.hideProgress();
        if (succeeded) {
            runnable.task.activity.showMessage(R.string.restore_to_default_succeed);
        } else {
            Toast.makeText(runnable.task.activity, R.string.g_err_database, Toast.LENGTH_LONG).show();
        }
    }
}
