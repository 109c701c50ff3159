/*
 * Looks up the chosen position in the activity's menuActions table. Action 1 opens the
 * add-predefined screen at once, and any other action goes to the activity's confirmation step.
 */
package com.veldavio.activities;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

// Callback triggered after user has specified a menu action
class ScheduledTransSelectListener implements DialogListener {
    final ScheduledTransActivity activity;
    
    ScheduledTransSelectListener(final ScheduledTransActivity activity) {
        this.activity=activity;
    }
    
    @Override
    public void onItemSelected(ChoiceDialog dialog,int which) {
        if(activity.menuActions[which]==1)
            activity.openAddPredefined();
        else
            activity.confirmMenuAction(activity.menuActions[which]);
        dialog.dismiss();
    }
}
