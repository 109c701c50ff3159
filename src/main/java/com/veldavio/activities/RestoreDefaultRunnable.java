/*
 * Reinitializes the system off the UI thread through SystemEngine.reinitialize, then posts the
 * boolean result to the UI thread.
 */
package com.veldavio.activities;

import com.veldavio.data.SystemEngine;

class RestoreDefaultRunnable implements Runnable {
    final RestoreDefaultTask task;

    RestoreDefaultRunnable(RestoreDefaultTask task) {
        this.task = task;
    }

    public void run() {
        boolean result = SystemEngine.reinitialize(task.activity);
        task.activity.runOnUiThread(new RestoreDefaultResultRunnable(this, result));
    }
}
