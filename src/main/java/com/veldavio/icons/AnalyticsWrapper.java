/*
 * Provides static tracking calls that only write debug log lines under one tag, so callers can
 * report pages and events without any setup.
 */
package com.veldavio.icons;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Page and event tracking. The analytics service is not part of this build: the calls are only
 * logged, and nothing is sent anywhere.
 */
public final class AnalyticsWrapper {
    private static final String TAG = "VeldaVioTag/Analytics";

    private AnalyticsWrapper() {
    }

    public static void pageEnter(Object page) {
        // Only the simple class name is logged; a null page logs "null".
        Log.d(TAG, "enter " + (page == null ? null : page.getClass().getSimpleName()));
    }

    public static void pageLeave(Object page) {
        Log.d(TAG, "leave " + (page == null ? null : page.getClass().getSimpleName()));
    }

    public static void reportEvent(Context context, String event, Map properties) {
        // The properties appear through the map's toString; a null map prints as "null".
        Log.d(TAG, "event " + event + " " + properties);
    }
}
