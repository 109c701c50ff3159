/*
 * Finishes the fragment's activity once the dialog is dismissed, so closing that dialog also
 * closes the screen.
 */
package com.veldavio.activities;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogDismissListener;

class RecordFinishListener
        implements DialogDismissListener {
    final RecordFragmentBase fragment;
    RecordFinishListener(final RecordFragmentBase fragment) {
        this.fragment=fragment;
    }
    @Override
    public void onDismiss(ChoiceDialog dialog) {
        // finish current activity
        fragment.activity.finish();
    }
}
