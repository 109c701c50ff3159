/*
 * Clears all data off the UI thread through SystemEngine.resetData, then posts the boolean result
 * to the UI thread for ClearLocalRecordsResultRunnable to report.
 */
package com.veldavio.activities;

import com.veldavio.data.SystemEngine;

class ClearLocalRecordsRunnable implements Runnable {
    final ClearLocalRecordsTask task;

    ClearLocalRecordsRunnable(ClearLocalRecordsTask task) {
        this.task = task;
    }

    public void run() {
        SystemEngine engine = SystemEngine.getInstance(task.activity);
        boolean result = engine.resetData();
        task.activity.runOnUiThread(new ClearLocalRecordsResultRunnable(this, result));
    }

}
