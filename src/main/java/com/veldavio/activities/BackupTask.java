/*
 * Drives the backup flow with the inherited step field. start opens a FileChooserDialog with the
 * activity as its callback and sets step 0. A confirm at step 0 checks the chosen name and, if
 * that file already exists, asks before overwriting and sets step 1. Otherwise, or on a confirm at
 * step 1, the backup runs on a new thread.
 */
package com.veldavio.activities;

import android.widget.Toast;

import com.veldavio.R;
import com.veldavio.widget.dialog.ChoiceDialog;

import java.io.File;

class BackupTask extends ConfirmableTask {
    private FileChooserDialog fileDialog;
    String backupFileName;
    String backupDir;

    BackupTask(DataManagerActivity activity) {
        super(activity);
    }

    private void checkBackupFile() {
        backupFileName = fileDialog.getSelectedName();
        backupDir = fileDialog.getSelectedPath();
        // An empty name only shows a toast, and step stays 0.
        if (backupFileName.length() == 0) {
            Toast.makeText(activity, R.string.empty_file_name, Toast.LENGTH_LONG).show();
        } else {
            // Folder and name are joined with File here, but BackupRunnable joins them by plain
            // string concatenation.
            File file = new File(backupDir, backupFileName);
            if (file.exists()) {
                CharSequence title = activity.getText(R.string.file_existed_warning_title);
                CharSequence msg = String.format(activity.getText(R.string.file_existed_warning).toString(), backupFileName);
                activity.showConfirmDialog(title.toString(), msg.toString());
                // Step 1 makes the next confirmation overwrite the existing file.
                step = 1;
            } else {
                performBackup();
            }
        }
    }

    private void performBackup() {
        activity.showProgress(R.string.progress_backup);
        new Thread(new BackupRunnable(this)).start();
    }

    public void start() {
        fileDialog = new FileChooserDialog(activity, false, activity);
        fileDialog.show();
        step = 0;
    }

    public void onConfirm(ChoiceDialog dialog) {
        switch (step) {
            case 0:
                checkBackupFile();
                break;
            case 1:
                performBackup();
                break;
        }
        // The dialog is dismissed whatever the step, including values no case handles.
        dialog.dismiss();
    }
}
