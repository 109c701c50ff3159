/*
 * Callback receiving the wrapper of a dialog that has closed.
 */
package com.veldavio.widget.dialog;

/**
 * Hears that a dialog has closed, however it closed.
 */
public interface DialogDismissListener {
    void onDismiss(ChoiceDialog dialog);
}
