/*
 * Keeps the application context given to setContext and uses it to look up the platform status bar
 * height in pixels, so setContext must run before getStatusBarHeight.
 */
package com.lanvaria.musicdownloader.util;

import android.content.Context;

public class DisplayUtils {

    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An identifier of 0 means the dimension is not defined, and the height stays 0.
        if (resourceId > 0) {
            statusBarHeight = appContext.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
}
