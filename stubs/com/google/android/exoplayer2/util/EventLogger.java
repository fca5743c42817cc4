// Stand-in for ExoPlayer's EventLogger: writes player events to the log.
package com.google.android.exoplayer2.util;

import android.util.Log;

public class EventLogger {
    private final Object trackSelector;

    public EventLogger(Object trackSelector) {
        this.trackSelector = trackSelector;
    }

    public void logd(String event) {
        Log.d("EventLogger", event + (trackSelector == null ? "" : " [" + trackSelector + "]"));
    }
}
