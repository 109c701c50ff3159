/*
 * Turns a dialog choice into an item code and hands it to the fragment's footer handler, as a
 * footer click with no view.
 */
package com.veldavio.activities;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class ExpenseDetailDialogListener implements DialogListener {
    final ExpenseDetailFragment host;
    
    ExpenseDetailDialogListener(ExpenseDetailFragment host) {
        this.host = host;
    }
    
    @Override
    public void onItemSelected(ChoiceDialog dialog,int which) {
        dialog.dismiss();
        // Position 1 gives 6, position 2 gives 3, and any other position, including 0, gives 5.
        int item = 5;
        switch(which) {
        case 1:
            item=6;
            break;
        case 2:
            item=3;
            break;
        default:
            break;
        }
        host.onFooterItemClick(null,item);
    }
}
