/*
 * Opens a FileChooser from the file dialog's browse button. The chooser starts at the path
 * currently shown and is titled for either restore or backup.
 */
package com.veldavio.activities;

import android.view.View;

import com.veldavio.R;
import com.veldavio.data.VeldaVioUtils;
import com.veldavio.widget.FileChooser;

class FileBrowseClickListener implements View.OnClickListener {
    final FileChooserDialog dialog;

    FileBrowseClickListener(FileChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Clicks that VeldaVioUtils.isFastClick reports as too quick are ignored.
        if (!VeldaVioUtils.isFastClick()) {
            // Any earlier chooser is hidden before it is replaced, so only one chooser stays on
            // screen.
            if (dialog.fileChooser != null) {
                dialog.fileChooser.hide();
            }
            int title = dialog.isRestore ? R.string.dlg_title_select_restore_file : R.string.dlg_title_select_backup_folder;
            String caption = dialog.activity.getText(title).toString();
            String rootPath = dialog.filePathView.getText().toString();
            // The chooser reports through the dialog's FileSelectedListener, which copies the pick
            // back into the path and name fields.
            dialog.fileChooser = new FileChooser(dialog.activity, dialog.isRestore, caption, dialog.listener, rootPath);
            dialog.fileChooser.show();
        }
    }
}
