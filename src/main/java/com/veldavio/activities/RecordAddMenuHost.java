/*
 * On refresh, shows a single-choice dialog of the record types with the activity's current index
 * preselected. A RecordTypeSelectListener handles the selection.
 */
package com.veldavio.activities;

import com.veldavio.R;
import com.veldavio.widget.Refreshable;
import com.veldavio.widget.dialog.AlertDialogBuilder;
import com.veldavio.widget.dialog.DialogListener;

class RecordAddMenuHost implements Refreshable {
    final RecordControllerActivity activity;
    
    RecordAddMenuHost(final RecordControllerActivity activity) {
        this.activity=activity;
    }
    
    @Override
    public void refresh() {
        AlertDialogBuilder builder=new AlertDialogBuilder(activity);
        // The listener gets this host so it can reach the activity when a choice is made.
        DialogListener selectListener=new RecordTypeSelectListener(this);
        builder.setSingleChoiceItems(R.array.add_record_types,
                activity.getCurrentIndex(),
                selectListener);
        builder.setNegativeListener(null);
        builder.create().show();
        }
}
