/*
 * Handles the choice made in the "add category" dialog by opening the matching category editor.
 * The CategoryManageActivity listens for the editor's result.
 */
package com.veldavio.activities;

import com.veldavio.editors.CategoryEditor;
import com.veldavio.editors.MajorExpenseCategoryEditor;
import com.veldavio.editors.SubExpenseCategoryEditor;
import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class CategoryAddDialogListener implements DialogListener {
    CategoryAddDialogListener(CategoryManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(ChoiceDialog dialog, int selection) {
        dialog.dismiss();
        CategoryEditor editor;
        // Choice 0 opens the major expense category editor; any other choice opens the
        // sub-category editor.
        if (selection == 0)
            editor = new MajorExpenseCategoryEditor(activity);
        else
            editor = new SubExpenseCategoryEditor(activity);
        // The listener is set before show so that the activity hears the editor's result.
        editor.setListener(activity);
        editor.show();
    }

    final CategoryManageActivity activity;
}
