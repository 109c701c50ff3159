/*
 * Runs the backup off the UI thread by asking SystemEngine to back up to the chosen folder plus
 * file name, then posts the boolean outcome to the UI thread.
 */
package com.veldavio.activities;

import com.veldavio.data.SystemEngine;

class BackupRunnable implements Runnable {
    final BackupTask task;

    BackupRunnable(BackupTask task) {
        this.task = task;
    }

    public void run() {
        SystemEngine engine = SystemEngine.getInstance(task.activity);
        boolean result = engine.backupToFile(task.backupDir + task.backupFileName);
        task.activity.runOnUiThread(new BackupResultRunnable(this, result));
    }
}
