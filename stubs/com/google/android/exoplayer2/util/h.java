// Stand-in for the media player library's event logger under its shrunk name: writes player events to the log.
package com.google.android.exoplayer2.util;

import android.util.Log;

public class h {
    private final Object trackSelector;

    public h(Object trackSelector) {
        this.trackSelector = trackSelector;
    }

    public void a(String event) {
        Log.d("EventLogger", event + (trackSelector == null ? "" : " [" + trackSelector + "]"));
    }
}
