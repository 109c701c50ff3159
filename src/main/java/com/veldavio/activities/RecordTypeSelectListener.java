/*
 * Switches the record controller to the fragment at the chosen position only when it differs from
 * the current index. Choosing the shown type again just closes the dialog.
 */
package com.veldavio.activities;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class RecordTypeSelectListener
        implements DialogListener {
    final RecordAddMenuHost host;
    RecordTypeSelectListener(final RecordAddMenuHost host) {
        this.host=host;
    }
    
    @Override
    public void onItemSelected(final ChoiceDialog dialog,int which) {
        dialog.dismiss();
        if(which!=host.activity.getCurrentIndex())
            host.activity.showFragment(which);
    }
}
