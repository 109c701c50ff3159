/*
 * This runs on the UI thread after a backup finishes. It hides the progress indicator and then
 * reports the outcome that BackupRunnable computed. It reaches the activity and the file name
 * through the BackupRunnable's BackupTask.
 */
package com.veldavio.activities;

import android.widget.Toast;

import com.veldavio.R;

class BackupResultRunnable implements Runnable {
    final BackupRunnable runnable;
    private final boolean succeeded;

    BackupResultRunnable(BackupRunnable runnable, boolean succeeded) {
        this.runnable = runnable;
        this.succeeded = succeeded;
    }

    public void run() {
        runnable.task.activity.hideProgress();
        if (succeeded) {
            // The success string is a format pattern, and the chosen backup file name is inserted
            // into it.
            String msg = String.format(runnable.task.activity.getText(R.string.backup_succeed).toString(), runnable.task.backupFileName);
            runnable.task.activity.showMessage(msg);
        } else {
            Toast.makeText(runnable.task.activity, R.string.backup_failed, Toast.LENGTH_LONG).show();
        }
    }
}
