package com.lanvaria.musicdownloader.util;

import java.util.Locale;

public class TimeFormatter {

    /**
     * Seconds as mm:ss, e.g. 215 gives "03:35"; minutes are not capped, so 3725 gives "62:05".
     */
    public static String format(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
