/*
 * Stand-in for the Umeng analytics SDK's AnalyticsConfig (an outside analytics service that is not
 * part of this build). Only the member the app calls; it does nothing.
 */
package com.umeng.analytics;

public class AnalyticsConfig {
    public static void enableEncrypt(boolean enabled) {
    }
}
