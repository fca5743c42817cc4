/*
 * Starts the mobile ads SDK with the app's ID. Any exception during initialization is swallowed,
 * so callers never see a failure.
 */
package com.lanvaria.musicdownloader.util;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

public class AdsUtils {

    public static void initAds(Context context) {
        try {
            MobileAds.initialize(context,
                    "YOUR_ADMOB_APP_ID");
        } catch (Exception e) {
        }
    }
}
