// Stand-in for the ad SDK's MobileAds: there is no ad network, so initializing only logs the app id.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
        Log.i("MobileAds", "initialize " + applicationId + " (no ad network)");
    }
}
