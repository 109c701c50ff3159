/*
 * Applies the outcome of a location dialog to its button once the dialog closes. SAVED copies the
 * coordinates and address, DELETED resets the button, and CANCEL leaves its values and text
 * untouched.
 */
package com.veldavio.widget;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogDismissListener;

class LocationButtonDismissListener implements DialogDismissListener {
    final LocationButton button;

    LocationButtonDismissListener(final LocationButton button) {
        this.button = button;
    }

    @Override
    public void onDismiss(final ChoiceDialog dialog) {
        if (this.button.locationDialog != null) {
            if (this.button.locationDialog.result != LocationDialogResult.CANCEL) {
                if (this.button.locationDialog.result == LocationDialogResult.SAVED) {
                    this.button.latitude = this.button.locationDialog.lat;
                    this.button.longitude = this.button.locationDialog.lon;
                    this.button.address = this.button.locationDialog.address;
                } else {
                    this.button.reset();
                }

                this.button.refreshText();
            }

            // The dialog reference is dropped after any outcome, so a later dismissal finds null
            // and does nothing.
            this.button.locationDialog = null;
        }
    }
}
