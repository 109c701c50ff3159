/*
 * Runnable posted to the UI thread by TestDataLoader; it dismisses the progress dialog once test
 * data generation has finished.
 */
package com.veldavio.testcenter;

import android.app.ProgressDialog;

class DismissDialogTask implements Runnable {
    final TestDataLoader loader;
    private final ProgressDialog dialog;

    DismissDialogTask(TestDataLoader loader, ProgressDialog dialog) {
        this.loader = loader;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
