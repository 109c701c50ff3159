/*
 * A single callback serves both list picks and button presses, so which must be read according to
 * where it came from.
 */
package com.veldavio.widget.dialog;

/**
 * Hears a list item pick or a button press of a dialog. For a list, which is the item index; for a
 * button it is DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
 */
public interface DialogListener {
    void onItemSelected(ChoiceDialog dialog, int which);
}
