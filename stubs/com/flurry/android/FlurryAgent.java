// Stand-in for the analytics SDK's event logger under its shrunk name: a(event) writes the event to the log.
package com.flurry.android;

import android.util.Log;

public final class b {
    public static void a(String event) {
        Log.i("Analytics", "event: " + event);
    }
}
