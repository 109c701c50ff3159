/*
 * Stand-in for the Umeng update SDK's UmengUpdateAgent (an outside update service that is not part
 * of this build). Only the members the app calls. No server is asked: every check answers "no
 * update" (status 1) to the listener, if one is set.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener listener;

    public static void setDeltaUpdate(boolean delta) {
    }

    public static void setUpdateListener(UmengUpdateListener l) {
        listener = l;
    }

    public static void update(Context context) {
        check();
    }

    public static void forceUpdate(Context context) {
        check();
    }

    private static void check() {
        if (listener != null) {
            // Answers synchronously here; the real agent answers after a server round trip.
            listener.onUpdateReturned(STATUS_NO_UPDATE, null);
        }
    }
}
