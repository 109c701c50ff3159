/*
 * Restores the database off the UI thread from the chosen folder plus file name, joined by plain
 * concatenation. It then posts the BackupResult to the UI thread for reporting.
 */
package com.veldavio.activities;

import com.veldavio.data.BackupResult;
import com.veldavio.data.SystemEngine;

class RestoreRunnable implements Runnable {
    final RestoreTask task;

    RestoreRunnable(RestoreTask task) {
        this.task = task;
    }

    public void run() {
        BackupResult result = SystemEngine.restoreDatabase(task.activity, task.restoreDir + task.restoreFileName);
        task.activity.runOnUiThread(new RestoreResultRunnable(this, result));
    }
}
