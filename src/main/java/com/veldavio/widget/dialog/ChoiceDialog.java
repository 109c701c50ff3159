/*
 * Wraps the AlertDialog given to listeners; dismiss does nothing while no dialog has been
 * attached.
 */
package com.veldavio.widget.dialog;

import android.app.AlertDialog;

/**
 * The dialog handed to the listeners: they close it with dismiss().
 */
public class ChoiceDialog {
    AlertDialog dialog;

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void close() {
        dismiss();
    }
}
