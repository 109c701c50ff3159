/*
 * Any choice in this dialog leads to the delete confirmation, which the fragment shows before this
 * dialog is dismissed.
 */
package com.veldavio.activities;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class MainDialogListener implements DialogListener {
    final MainFragment fragment;
    
    MainDialogListener(final MainFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onItemSelected(ChoiceDialog dialog,int which) {        
        // confirm
        fragment.showDeleteConfirm();
        dialog.dismiss();
    }
}
