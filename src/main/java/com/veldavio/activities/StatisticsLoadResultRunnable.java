/*
 * Runs on the UI thread after statistics load. If there are no items, it swaps this screen for
 * StatisticsEmptyActivity. Otherwise it caches the items under the loaded type and shows the list
 * or pie fragment, depending on listMode.
 */
package com.veldavio.activities;

import android.app.ProgressDialog;
import android.content.Intent;

import java.util.List;

class StatisticsLoadResultRunnable implements Runnable {
    private final ProgressDialog progressDialog;
    private final List items;
    final StatisticsLoadRunnable task;

    StatisticsLoadResultRunnable(StatisticsLoadRunnable task, ProgressDialog progressDialog, List items) {
        this.task = task;
        this.progressDialog = progressDialog;
        this.items = items;
    }

    public void run() {
        progressDialog.dismiss();
        // An empty result never reaches the cache or the fragments.
        if (items.size() == 0) {
            Intent intent = new Intent();
            intent.setClass(task.activity, StatisticsEmptyActivity.class);
            task.activity.startActivity(intent);
            // finish closes this activity, so going back from the empty screen does not return to
            // it.
            task.activity.finish();
        } else {
            // The items are cached under the type StatisticsLoadRunnable wrote into params before
            // the query, which is the type these items were loaded for.
            task.activity.resultsByType.put(task.activity.params.getInt("com.veldavio.statistics_type"), items);
            task.activity.listFragment = null;
            task.activity.pieFragment = null;
            String tag = task.activity.listMode ? "tag_list" : "tag_pie";
            task.activity.showFragment(tag);
        }
    }
}
