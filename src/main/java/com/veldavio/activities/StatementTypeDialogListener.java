/*
 * Looks up the chosen menu position in the types array and applies that display mode on the
 * activity after closing the dialog.
 */
package com.veldavio.activities;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class StatementTypeDialogListener
        implements DialogListener {
    final IncomeExpenseStatementActivity activity;
    
    /**
     * Display mode for each menu item position
     */
    private final int[] types;
    
    StatementTypeDialogListener(
            final IncomeExpenseStatementActivity activity,
            final int[] types) {
        this.activity=activity;
        this.types=types;
    }
    
    @Override
    public void onItemSelected(final ChoiceDialog dialog,int which) {
        dialog.dismiss();
        // types needs an entry for every menu position; for example, with types {0, 2}, position 1
        // sets mode 2.
        activity.setDisplayMode(types[which]);
    }
}
