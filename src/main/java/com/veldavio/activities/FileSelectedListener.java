/*
 * Copies a FileChooser pick into the file dialog. The folder part goes to the path view and, for
 * restore only, the file name part goes to the name field.
 */
package com.veldavio.activities;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class FileSelectedListener implements DialogListener {
    final FileChooserDialog dialog;

    FileSelectedListener(FileChooserDialog dialog) {
        this.dialog = dialog;
    }

    public void onItemSelected(ChoiceDialog choiceDialog, int result) {
        String path = dialog.fileChooser.getPath();
        if (path != null) {
            // For example, /sdcard/a/b.db gives the folder /sdcard/a/ (slash kept) and the name
            // b.db. With no slash, pos is -1, the folder is empty and the name is the whole path.
            int pos = path.lastIndexOf("/");
            String folder = path.substring(0, pos + 1);
            dialog.filePathView.setText(folder);
            if (dialog.isRestore) {
                pos += 1;
                String fileName = path.substring(pos);
                dialog.fileNameEdit.setText(fileName);
            }
        }
        choiceDialog.dismiss();
    }
}
