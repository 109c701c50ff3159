/*
 * Handles a pick in the nearby-address list by closing that list and copying the chosen entry into
 * the location dialog's address field; which indexes the owner's candidates list, whose order
 * matches the shown items.
 */
package com.veldavio.widget;

import com.veldavio.widget.dialog.ChoiceDialog;
import com.veldavio.widget.dialog.DialogListener;

class AddressChoiceListener implements DialogListener {
    final LocationInfoDialog owner;

    AddressChoiceListener(final LocationInfoDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(final ChoiceDialog dialog, final int which) {
        dialog.dismiss();
        this.owner.addressEdit.setText((CharSequence)this.owner.candidates.get(which));
    }
}
