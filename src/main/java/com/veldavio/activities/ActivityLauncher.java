/*
 * Adapts a UnitPriceDetailActivity to the ActivityHost interface. Widget code can then get a
 * Context and start activities for a result through that one activity.
 */
package com.veldavio.activities;

import android.content.Context;
import android.content.Intent;

import com.veldavio.widget.ActivityHost;

class ActivityLauncher implements ActivityHost {
    final UnitPriceDetailActivity activity;

    ActivityLauncher(UnitPriceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
