/*
 * Closes the type dialog and stores the chosen index as the WidgetSettingActivity's quick-add
 * type. It then asks the activity to redraw the target text.
 */
package com.veldavio.activities;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class WidgetSettingDialogListener implements DialogListener {
    WidgetSettingDialogListener(WidgetSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(ChoiceDialog dialog, int selection) {
        dialog.dismiss();
        activity.quickAddType = selection;
        activity.updateTargetText();
    }

    final WidgetSettingActivity activity;
}
