/*
 * Callback for multi-choice toggles, receiving the dialog wrapper, the item index and the new
 * checked state.
 */
package com.veldavio.widget.dialog;

/**
 * Hears that an item of a multi-choice dialog was checked or unchecked.
 */
public interface DialogMultiChoiceListener {
    void onDialogItemChecked(ChoiceDialog dialog, int which, boolean checked);
}
