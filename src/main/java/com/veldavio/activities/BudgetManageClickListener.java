/*
 * Opens the BudgetManageActivity's period dialog when the view is tapped.
 */
package com.veldavio.activities;

import android.view.View;

class BudgetManageClickListener implements View.OnClickListener {
    BudgetManageClickListener(BudgetManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showPeriodDialog();
    }

    final BudgetManageActivity activity;
}
