package com.veldavio.activities;

import android.app.ProgressDialog;

/**
 * Complement task to bound data in background thread to UI.
 *
 */
class StatementDoneTask implements Runnable {
    final StatementLoaderTask task;
    private final ProgressDialog dialog;
    
    StatementDoneTask(final StatementLoaderTask task,
            final ProgressDialog dialog) {
        this.task=task;
        this.dialog=dialog;
    }
    
    @Override
    public void run() {
        // Runs on the UI thread once loading ends. It closes the progress dialog, then switches
        // the activity to display mode 0.
        this.dialog.dismiss();

        // done, set the display mode
        task.host.setDisplayMode(0);
    }
}
