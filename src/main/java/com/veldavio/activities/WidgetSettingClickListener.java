/*
 * Opens the WidgetSettingActivity's type dialog when the view is tapped.
 */
package com.veldavio.activities;

import android.view.View;

class WidgetSettingClickListener implements View.OnClickListener {
    WidgetSettingClickListener(WidgetSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showTypeDialog();
    }

    final WidgetSettingActivity activity;
}
