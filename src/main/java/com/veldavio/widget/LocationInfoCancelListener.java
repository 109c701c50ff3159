/*
 * Clears the dialog's progressDialog when the search spinner is cancelled, so a later search can
 * start and the pending results are dropped.
 */
package com.veldavio.widget;

import android.content.DialogInterface;

class LocationInfoCancelListener implements DialogInterface.OnCancelListener {
    final LocationInfoDialog owner;

    LocationInfoCancelListener(final LocationInfoDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        this.owner.progressDialog = null;
    }
}
