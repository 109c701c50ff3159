/*
 * Shows the backup or restore file dialog. It has a path view that starts at the SD card root, a
 * name field, and a browse button that opens a FileChooser. For backup the name field is
 * pre-filled with a generated name; for restore it is disabled. A positive press snapshots the
 * path and name for getSelectedPath and getSelectedName, and every result is then forwarded to the
 * callback. Before the first positive press, both getters return null.
 */
package com.veldavio.activities;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.R;
import com.veldavio.data.VeldaVioUtils;
import com.veldavio.widget.FileChooser;
import com.veldavio.widget.dialog.AlertDialogBuilder;
import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class FileChooserDialog implements DialogListener {
    private String selectedPath;
    private String selectedName;
    final DataManagerActivity activity;
    final boolean isRestore;
    private DialogListener callback;
    /**
     * Passed to each FileChooser so that its picks flow back into filePathView and fileNameEdit.
     */
    DialogListener listener;
    /**
     * These views are package-visible so the browse and selection listeners can reach them. They
     * stay null until show inflates the layout.
     */
    EditText fileNameEdit;
    TextView filePathView;
    FileChooser fileChooser;

    public FileChooserDialog(DataManagerActivity activity, boolean isRestore, DialogListener callback) {
        this.activity = activity;
        this.listener = new FileSelectedListener(this);
        this.isRestore = isRestore;
        this.callback = callback;
    }

    public void show() {
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        int title = isRestore ? R.string.restore_file_dlg_title : R.string.backup_file_dlg_title;
        builder.setTitle(title);
        builder.setNegativeListener(null);
        // The dialog handles the positive button itself so it can capture the fields before the
        // callback runs.
        builder.setPositiveListener(this);
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.sdcard_file_dlg, null);
        filePathView = (TextView) layout.findViewById(R.id.tv_file_path);
        filePathView.setText(VeldaVioUtils.getSdcardRootPath());
        fileNameEdit = (EditText) layout.findViewById(R.id.edt_file_name);
        if (isRestore) {
            // For restore, the name can be set only through the chooser, so typing is disabled.
            fileNameEdit.setEnabled(false);
        } else {
            fileNameEdit.setText(VeldaVioUtils.generateBackupFileName());
        }
        layout.findViewById(R.id.btn_file_chooser).setOnClickListener(new FileBrowseClickListener(this));
        builder.setView(layout);
        builder.create().show();
    }

    @Override
    public void onItemSelected(ChoiceDialog choiceDialog, int result) {
        // Fields are captured only for the positive button. Any other result keeps the previous
        // selection but is still forwarded.
        if (result == DialogInterface.BUTTON_POSITIVE) {
            selectedPath = filePathView.getText().toString();
            selectedName = fileNameEdit.getText().toString();
        }
        if (callback != null) {
            callback.onItemSelected(choiceDialog, result);
        }
    }

    public String getSelectedPath() {
        return selectedPath;
    }

    public String getSelectedName() {
        return selectedName;
    }
}
