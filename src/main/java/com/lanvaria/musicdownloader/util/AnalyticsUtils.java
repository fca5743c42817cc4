package com.lanvaria.musicdownloader.util;

import com.flurry.android.FlurryAgent;

public class AnalyticsUtils {

    /**
     * type is passed unchanged to com.flurry.android.FlurryAgent.logEvent with no null check.
     */
    public static void logEvent(String type) {
        FlurryAgent.logEvent(type);
    }
}
