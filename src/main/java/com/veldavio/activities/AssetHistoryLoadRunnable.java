/*
 * Calls the activity's setupActionBar on whatever thread runs it, then posts an AssetHistoryTask
 * to the UI thread carrying the progress dialog and the boolean that setupActionBar returned.
 */
package com.veldavio.activities;

import android.app.ProgressDialog;

class AssetHistoryLoadRunnable implements Runnable {
    final AssetHistorySheetActivity activity;
    private final ProgressDialog progressDialog;

    AssetHistoryLoadRunnable(AssetHistorySheetActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    public void run() {
        boolean succeed = activity.setupActionBar();
        activity.runOnUiThread(new AssetHistoryTask(this, this.progressDialog, succeed));
    }
}
