// Stand-in for ExoMedia's TimeFormatUtil: milliseconds as m:ss, or as h:mm:ss from an hour on.
package com.mymusic.android.exomedia.util;

import java.util.Locale;

public final class TimeFormatUtil {
    public static String formatMs(long milliseconds) {
        long seconds = milliseconds / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
