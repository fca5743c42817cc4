/*
 * Starts activities with a push-left transition and opens URLs in whatever app handles them.
 * startActivity and startActivityWithFinish both narrow down to startActivityWithBundle, which
 * adds optional extras, starts the target, applies the animation and can finish the caller.
 */
package com.lanvaria.musicdownloader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanvaria.musicdownloader.R;

public class ActivityUtils {

    public static void applyPushLeftAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void startActivity(Context from, Class<?> to) {
        startActivityWithFinish(from, to, false);
    }

    public static void startActivityWithFinish(Context from, Class<?> to, boolean needFinish) {
        startActivityWithBundle(from, null, to, needFinish);
    }

    /**
     * from must be an Activity, because the animation and finish steps cast it. If it is not, the
     * target has already started when the cast throws, and the catch only prints the stack trace.
     */
    public static void startActivityWithBundle(Context from, Bundle bundle, Class<?> to, boolean needFinish) {
        try {
            Intent intent = new Intent(from, to);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            from.startActivity(intent);
            // overridePendingTransition has to follow startActivity to affect that transition.
            applyPushLeftAnimation((Activity) from);
            if (needFinish) {
                ((Activity) from).finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openUrl(Context from, String url) {
        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If no app can handle the URI, the exception is swallowed and nothing happens.
        try {
            from.startActivity(intent);
        } catch (Exception ignored) {

        }
    }
}
