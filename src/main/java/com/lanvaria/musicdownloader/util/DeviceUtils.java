/*
 * Lowercases the device model and manufacturer once when the class loads, and starts the other
 * static flags and caches empty. Screen width is read from the default display on each call.
 */
package com.lanvaria.musicdownloader.util;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

public class DeviceUtils {
    private static final String deviceModel;
    private static final String deviceManufacturer;
    private static boolean initialized;
    private static boolean checked;
    private static int cachedWidth;
    private static String cachedDirectory;
    private static boolean hasDownloadDirectory;
    private static boolean hasPermission;

    static {
        // Lowercasing once here lets later comparisons ignore case.
        deviceModel = Build.MODEL.toLowerCase();
        deviceManufacturer = Build.MANUFACTURER.toLowerCase();
        initialized = false;
        checked = false;
        cachedWidth = 0;
        cachedDirectory = null;
        hasDownloadDirectory = false;
        hasPermission = false;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The width is in pixels and follows the current rotation, so it changes when the device
        // turns.
        return wm.getDefaultDisplay().getWidth();
    }
}
