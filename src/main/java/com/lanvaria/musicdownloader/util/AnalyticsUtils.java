package com.lanvaria.musicdownloader.util;

import com.flurry.android.b;

public class AnalyticsUtils {

    /**
     * type is passed unchanged to com.flurry.android.b.a with no null check.
     */
    public static void logEvent(String type) {
        b.a(type);
    }
}
