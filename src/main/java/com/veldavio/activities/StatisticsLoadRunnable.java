/*
 * Loads statistics off the UI thread. It writes the current statType into params and runs
 * DataBaseHelper.statisticsReport with them. The resulting TimedItems are sorted by their natural
 * order and posted to the UI thread.
 */
package com.veldavio.activities;

import android.app.ProgressDialog;

import com.veldavio.data.DataBaseHelper;

import java.util.Collections;
import java.util.List;

class StatisticsLoadRunnable implements Runnable {

    final ExpOrIncCateStatActivity activity;
    private final ProgressDialog progressDialog;

    StatisticsLoadRunnable(ExpOrIncCateStatActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    public void run() {
        // The query receives only params, so the type has to be written into them before it runs.
        // StatisticsLoadResultRunnable later caches the items under this same key.
        activity.params.putInt("com.veldavio.statistics_type", activity.statType);
        DataBaseHelper dbHelper = DataBaseHelper.getInstance(activity);
        List<TimedItem> items = dbHelper.statisticsReport(activity.params);
        // Sorting happens on the worker so the UI thread receives items already in display order.
        Collections.sort(items);
        activity.runOnUiThread(new StatisticsLoadResultRunnable(this, progressDialog, items));
    }
}
