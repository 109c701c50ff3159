/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (an outside analytics service that is not
 * part of this build). Only the members the app calls; they record and send nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }

    public static void openActivityDurationTrack(boolean enabled) {
    }
}
