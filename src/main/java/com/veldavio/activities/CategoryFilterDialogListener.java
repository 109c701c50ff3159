/*
 * Applies the action picked in a choice dialog to the row that was long-clicked. The
 * CategoryManageActivity keeps that row's group and child positions.
 */
package com.veldavio.activities;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class CategoryFilterDialogListener implements DialogListener {
    CategoryFilterDialogListener(CategoryManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(ChoiceDialog dialog, int selection) {
        // The action runs before the dialog is closed.
        activity.handleItemAction(selection, activity.longClickPosition, activity.longClickChildPosition);
        dialog.dismiss();
    }

    final CategoryManageActivity activity;
}
