/*
 * Runs on the UI thread after an asset history load. It closes the progress dialog, then shows the
 * loaded history on the host's activity, or, when nothing was found, opens the empty statistics
 * screen.
 */
package com.veldavio.activities;

import android.app.ProgressDialog;
import android.content.Intent;

/**
 * Finishes loading of the asset history on the UI thread.
 *
 */
class AssetHistoryTask implements Runnable {
    final AssetHistoryLoadRunnable host;
    private final ProgressDialog dialog;
    private final boolean found;
    
    AssetHistoryTask(final AssetHistoryLoadRunnable host,final ProgressDialog dialog,boolean found) {
        this.host=host;
        this.dialog=dialog;
        this.found=found;
    }

    @Override
    public void run() {
        dialog.dismiss();
        if(found) {
            // set display group
            host.activity.currentGroup=-1;
            host.activity.showHistory(AssetHistorySheetActivity.GROUP_CATEGORY,true);
        } else {
            Intent intent=new Intent();
            intent.setClass(host.activity,StatisticsEmptyActivity.class);        	
            host.activity.startActivity(intent);
            // Finishing removes the history screen, so Back from the empty screen does not return
            // to it.
            host.activity.finish();
        }
    }
}
