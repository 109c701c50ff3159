/*
 * Resets the system to defaults after two confirmations. start warns and sets step 1, and the
 * first confirm warns again and sets step 2. The second confirm clears the saved lock config,
 * resets the automatic backup type, then reinitializes the system on a new thread.
 */
package com.veldavio.activities;

import com.veldavio.R;
import com.veldavio.data.AppSession;
import com.veldavio.data.AutoBackupController;
import com.veldavio.data.MyApplication;
import com.veldavio.widget.dialog.ChoiceDialog;

class RestoreDefaultTask extends ConfirmableTask {
    RestoreDefaultTask(DataManagerActivity activity) {
        super(activity);
    }

    /**
     * The lock config and backup type are reset on the UI thread before the worker starts, so they
     * are cleared even if reinitialization then fails.
     */
    void startRestoreDefault() {
        activity.showProgress(R.string.progress_reset_system);

        // clear the saved lock config
        MyApplication application = (MyApplication) activity.getApplication();
        // The cast only selects the AppSession overload of saveLockConfig for the null argument.
        application.saveLockConfig((AppSession) null);

        // invalidate current backup task
        AutoBackupController.getInstance(activity).resetBackupType();

        // proceed Restoring System
        new Thread(new RestoreDefaultRunnable(this)).start();
    }

    public void start() {
        activity.showWarningDialog(R.string.restore_default_dlg_title, R.string.warning_restore_to_default);
        step = 1;
    }

    public void onConfirm(ChoiceDialog dialog) {
        switch (step) {
            case 1:
                activity.showWarningDialog(R.string.dlg_title_confirm_again, R.string.warning_restore_to_default);
                step = 2;
                break;
            case 2:
                startRestoreDefault();
                break;
        }
        dialog.dismiss();
    }
}
