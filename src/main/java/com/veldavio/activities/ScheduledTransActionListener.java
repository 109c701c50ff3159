/*
 * Runs the confirmed action on one scheduled record through the manager: action 0 inserts it, 2
 * advances it and 3 deletes it. On success the activity's list adapter is told its data changed;
 * otherwise a database error message is shown. The dialog is dismissed after either outcome.
 */
package com.veldavio.activities;

import com.veldavio.R;
import com.veldavio.data.ScheduledRecord;
import com.veldavio.data.ScheduledTransManager;
import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

// Callback triggered after user has made confirmation of the menu action
class ScheduledTransActionListener implements DialogListener {
    final ScheduledTransActivity activity;
    private final int action;
    private final ScheduledTransManager manager;
    private final ScheduledRecord record;
    ScheduledTransActionListener(final ScheduledTransActivity activity,final int action,
            final ScheduledTransManager manager,final ScheduledRecord record) {
        this.activity=activity;
        this.action=action;
        this.manager=manager;
        this.record=record;
    }
    
    @Override
    public void onItemSelected(ChoiceDialog dialog,int which) {
        // ret starts false, so an action value with no case, such as 1, ends in the error message.
        boolean ret=false;
        switch(action) {
        case 0:
            ret=manager.insertScheduledRecord(record.id);
            break;
        case 2:
            ret=manager.advanceScheduled(record.id);
            break;
        case 3:
            ret=manager.deleteScheduled(record.id);
            break;
        default:
            break;
        }
        if(ret) {
            activity.adapter.notifyDataSetChanged();            
            if(action==3) {
                manager.getScheduledList().isEmpty();
            }
        } else {
            activity.showMessage(R.string.g_err_database);
        }
        dialog.dismiss();
    }
}
