/*
 * Clears local records after two confirmations. start shows a warning and sets step 1. The first
 * confirm repeats the warning under a confirm-again title and sets step 2. The second confirm
 * starts the clear on a new thread.
 */
package com.veldavio.activities;

import com.veldavio.R;
import com.veldavio.widget.dialog.ChoiceDialog;

class ClearLocalRecordsTask extends ConfirmableTask {
    ClearLocalRecordsTask(DataManagerActivity activity) {
        super(activity);
    }

    void startClear() {
        // Progress is shown before the worker starts. ClearLocalRecordsResultRunnable hides it
        // when the result arrives.
        activity.showProgress(R.string.progress_clear_local_records);
        new Thread(new ClearLocalRecordsRunnable(this)).start();
    }

    public void start() {
        activity.showWarningDialog(R.string.clear_all_dlg_title, R.string.warning_clear_local_records);
        step = 1;
    }

    public void onConfirm(ChoiceDialog dialog) {
        switch (step) {
            case 1:
                activity.showWarningDialog(R.string.dlg_title_confirm_again, R.string.warning_clear_local_records);
                step = 2;
                break;
            case 2:
                startClear();
                break;
        }
        dialog.dismiss();
    }
}
