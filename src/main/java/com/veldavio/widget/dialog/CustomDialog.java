/*
 * Stores button listeners in three slots indexed from the platform button constants. In show(), it
 * replaces each present button's click handling with its own rule.
 */
package com.veldavio.widget.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * A built dialog. Its buttons are wired after show(): a positive button with a listener leaves the
 * closing to that listener (so a listener that checks input can keep the dialog open); a negative or
 * neutral button calls its listener and then closes; a button without a listener just closes.
 */
public class CustomDialog extends ChoiceDialog {
    /**
     * Slot = -which - 1: BUTTON_POSITIVE (-1) is slot 0, BUTTON_NEGATIVE (-2) is slot 1 and
     * BUTTON_NEUTRAL (-3) is slot 2.
     */
    private final DialogListener[] buttonListeners = new DialogListener[3];
    private final boolean[] hasButton = new boolean[3];

    CustomDialog() {
    }

    void setButton(int which, DialogListener listener) {
        hasButton[-which - 1] = true;
        buttonListeners[-which - 1] = listener;
    }

    public void show() {
        // The dialog is shown first because the buttons are fetched after it; dialog must already
        // have been set by AlertDialogBuilder.create().
        dialog.show();
        for (int i = 0; i < 3; i++) {
            Button button = hasButton[i] ? dialog.getButton(-i - 1) : null;
            if (button != null) {
                // Setting the View listener replaces the platform handler, so the platform's own
                // dismiss after a click no longer runs.
                button.setOnClickListener(new ButtonClick(-i - 1, buttonListeners[i]));
            }
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    private final class ButtonClick implements View.OnClickListener {
        private final int which;
        private final DialogListener listener;

        ButtonClick(int which, DialogListener listener) {
            this.which = which;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemSelected(CustomDialog.this, which);
            }
            if (listener == null || which != DialogInterface.BUTTON_POSITIVE) {
                dismiss();
            }
        }
    }
}
