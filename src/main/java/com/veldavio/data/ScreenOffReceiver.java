/*
 * Holds the application it was built with and forwards only the screen-off broadcast to it.
 */
package com.veldavio.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Locks the app again when the screen goes off (registered by MyApplication).
 */
public class ScreenOffReceiver extends BroadcastReceiver {
    private final MyApplication app;

    public ScreenOffReceiver(MyApplication app) {
        this.app = app;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action that reaches this receiver is ignored.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            // Always passes true to requestLock.
            app.requestLock(true);
        }
    }
}
