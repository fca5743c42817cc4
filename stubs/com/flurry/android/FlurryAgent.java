// Stand-in for the analytics SDK's FlurryAgent: logEvent(event) writes the event to the log.
package com.flurry.android;

import android.util.Log;

public final class FlurryAgent {
    public static void logEvent(String event) {
        Log.i("Analytics", "event: " + event);
    }
}
