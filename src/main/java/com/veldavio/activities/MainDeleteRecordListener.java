/*
 * Runs after the user confirms a deletion. It looks up the record at the fragment's long-clicked
 * position and maps its kind to a record data type. It then asks the engine to apply that type
 * with the record's id, and shows a long toast if the engine reports failure.
 */
package com.veldavio.activities;

import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.DataType;
import com.veldavio.data.SystemEngine;
import com.veldavio.data.TransRecord;
import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

// Delete record
class MainDeleteRecordListener implements DialogListener {
	final MainFragment fragment;
    
    MainDeleteRecordListener(final MainFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onItemSelected(ChoiceDialog dialog,int which) {
        // delete selected record from database
        dialog.dismiss();
        TransRecord rec=fragment.transactionLoader.getRecord(fragment.longClickPosition);
        // The loader can return null for a position it has not loaded yet; nothing is done then.
        if(rec!=null) {
            DataType type=DataType.REC_EXPENSE;
            switch(rec.kind){
            case 0:
                type=DataType.REC_EXPENSE;
                break;
            case 1:
                type=DataType.REC_INCOME;
                break;
            case 2:
                type=DataType.REC_TRANSFER;
                break;
            }
            boolean b=SystemEngine.getInstance(fragment.activity).applyRecord(type,rec.id);
            if(!b) {
                // just prompt user and ignore
                Toast.makeText(fragment.activity,
                        R.string.g_err_database,
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
