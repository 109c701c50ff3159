/*
 * Runs the restore flow with the inherited step field. start opens a FileChooserDialog in restore
 * mode with the activity as its callback and sets step 0. The first confirm checks the name and
 * asks for confirmation, setting step 1. The next confirm restores on a new thread. showError maps
 * a failed BackupResult to a toast, inserting the file name for SD card and damaged-file errors.
 */
package com.veldavio.activities;

import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.data.BackupResult;
import com.veldavio.widget.dialog.ChoiceDialog;

class RestoreTask extends ConfirmableTask {
    private FileChooserDialog fileDialog;
    String restoreFileName;
    String restoreDir;

    RestoreTask(DataManagerActivity activity) {
        super(activity);
    }

    /**
     * Only the four failure values are handled. SUCCEED, or any other value, reaches default and
     * throws RuntimeException, so call this only after ruling out success.
     */
    void showError(BackupResult result) {
        String msg;
        switch (result) {
            case DB_ERROR:
                msg = activity.getText(R.string.g_err_database).toString();
                break;
            case SDCARD_ERROR:
                // The SD card and damaged-file messages are format patterns filled with
                // restoreFileName, which validateRestore set earlier.
                msg = String.format(activity.getText(R.string.restore_err_sdcard).toString(), restoreFileName);
                break;
            case FILE_DAMAGED:
                msg = String.format(activity.getText(R.string.restore_err_damaged_file).toString(), restoreFileName);
                break;
            case HIGHER_DB_VERSION:
                msg = activity.getText(R.string.restore_err_higher_ver).toString();
                break;
            default:
                throw new RuntimeException("Invalid result value");
        }
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    private void validateRestore() {
        // Both values come from the snapshot the file dialog takes when its positive button is
        // pressed.
        restoreDir = fileDialog.getSelectedPath();
        restoreFileName = fileDialog.getSelectedName();
        // An empty name only shows a toast and leaves step at 0.
        if (restoreFileName.length() == 0) {
            Toast.makeText(activity, R.string.empty_file_name, Toast.LENGTH_LONG).show();
        } else {
            CharSequence title = activity.getText(R.string.restore_dlg_title);
            CharSequence msg = String.format(activity.getText(R.string.restore_dlg_msg).toString(), restoreFileName);
            activity.showConfirmDialog(title.toString(), msg.toString());
            // Step 1 makes the next confirmation start the restore.
            step = 1;
        }
    }

    private void startRestore() {
        // Progress is shown before the worker starts. RestoreResultRunnable hides it when the
        // result arrives.
        activity.showProgress(R.string.progress_restore);
        new Thread(new RestoreRunnable(this)).start();
    }

    public void start() {
        fileDialog = new FileChooserDialog(activity, true, activity);
        fileDialog.show();
        step = 0;
    }

    public void onConfirm(ChoiceDialog dialog) {
        switch (step) {
            case 0:
                validateRestore();
                break;
            case 1:
                startRestore();
                break;
        }
        dialog.dismiss();
    }
}
