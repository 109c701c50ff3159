/*
 * Maps the chosen row through typeIndices to a statistics type, then asks the activity to switch
 * to it.
 */
package com.veldavio.activities;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class StatTypeSelectListener implements DialogListener {
    private final int[] typeIndices;
    final ExpOrIncCateStatActivity activity;

    StatTypeSelectListener(ExpOrIncCateStatActivity activity, int[] typeIndices) {
        this.activity = activity;
        this.typeIndices = typeIndices;
    }

    @Override
    public void onItemSelected(ChoiceDialog choiceDialog, int result) {
        // The dialog is dismissed before changeStatType runs.
        choiceDialog.dismiss();
        // result is the row index. For example, with typeIndices {2, 5}, choosing row 1 selects
        // type 5.
        activity.changeStatType(typeIndices[result]);
    }
}
