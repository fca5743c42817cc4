/*
 * Debounces taps through one shared timestamp. Only calls that are allowed reset it.
 */
package com.lanvaria.musicdownloader.util;

public class ClickUtils {
    private static long lastClickTime;

    public static boolean isClickAllowed() {
        long time = System.currentTimeMillis();
        // Example: allowed clicks at 1000 ms, then 1400 ms is refused (400 is not over 500), then
        // 1600 ms is allowed.
        if (time - lastClickTime > 500) {
            lastClickTime = time;
            return true;
        }
        return false;
    }
}
