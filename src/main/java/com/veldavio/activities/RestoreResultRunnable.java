/*
 * Runs on the UI thread after a restore. It hides the progress indicator, then shows the success
 * message for BackupResult.SUCCEED. Any other result is passed to RestoreTask.showError, which
 * turns it into a toast.
 */
package com.veldavio.activities;

import com.veldavio.R;
import com.veldavio.data.BackupResult;

class RestoreResultRunnable implements Runnable {
    final RestoreRunnable runnable;
    private final BackupResult result;

    RestoreResultRunnable(RestoreRunnable runnable, BackupResult result) {
        this.runnable = runnable;
        this.result = result;
    }

    public void run() {
        runnable.task.activity.hideProgress();
        if (result == BackupResult.SUCCEED) {
            runnable.task.activity.showMessage(R.string.restore_succeed);
        } else {
            runnable.task.showError(result);
        }
    }

}
