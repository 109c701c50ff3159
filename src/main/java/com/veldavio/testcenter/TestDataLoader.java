/*
 * Background task that generates the test data and then closes the progress dialog on the UI
 * thread, where dialogs must be dismissed.
 */
package com.veldavio.testcenter;

import android.app.ProgressDialog;

class TestDataLoader implements Runnable {
    final TestCenterActivity activity;
    private final ProgressDialog dialog;

    TestDataLoader(TestCenterActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Generate testing data
        activity.generateTestData();

        // Dismiss dialog on the UI thread
        activity.runOnUiThread(new DismissDialogTask(this, dialog));
    }
}
