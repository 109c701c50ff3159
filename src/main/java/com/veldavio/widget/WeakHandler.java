/*
 * Delivers MSG_NEARBY_ADDRESS to LocationInfoDialog.applyNearbyResults on this handler's thread
 * and holds the dialog through a WeakReference. Once the dialog is collected, messages are
 * dropped, and other message codes are ignored.
 */
package com.veldavio.widget;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class WeakHandler extends Handler {
    private final WeakReference weakOwner;

    WeakHandler(final LocationInfoDialog owner) {
        this.weakOwner = new WeakReference(owner);
    }

    @Override
    public void handleMessage(final Message msg) {
        final LocationInfoDialog owner = (LocationInfoDialog)this.weakOwner.get();
        if (owner != null) {
            switch (msg.what) {
                case LocationInfoDialog.MSG_NEARBY_ADDRESS:
                    owner.applyNearbyResults();
                    break;
            }
        }
    }
}
