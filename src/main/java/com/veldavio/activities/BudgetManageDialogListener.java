/*
 * Closes the period dialog and stores the chosen index as the BudgetManageActivity's period type.
 * It then asks the activity to redraw the period text.
 */
package com.veldavio.activities;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class BudgetManageDialogListener implements DialogListener {
    BudgetManageDialogListener(BudgetManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(ChoiceDialog dialog, int selection) {
        dialog.dismiss();
        // The selection index is stored as the period type without being mapped or range-checked.
        activity.periodType = selection;
        activity.updatePeriodText();
    }

    final BudgetManageActivity activity;
}
