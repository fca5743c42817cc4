/*
 * Launches the app once under Robolectric and reports the result on standard output. The local
 * music services server runs before any activity is built and is stopped in finally, even when
 * launching throws. launch builds an activity from an intent, and printTexts walks that activity's
 * view tree.
 */
package com.lanvaria.musicdownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvaria.musicdownloader.config.AppConstants;

import java.time.Duration;
import java.util.Arrays;

import localservices.MusicServicesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start command (mvn -Pstart test): the host's part of launching the app in Robolectric. It
 * starts the stand-in web services, launches the manifest's launcher activity, lets 2.5 s pass,
 * answers the storage-permission dialog with Allow, then prints the activity on screen and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        MusicServicesServer server = MusicServicesServer.start(0);
        // SERVICE_HOST is set before the launcher activity exists, so every AppConstants.url call
        // made during launch is redirected to this server.
        AppConstants.SERVICE_HOST = server.baseUrl();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = launch(launch);
            // Advancing the main looper's clock by 2500 ms runs the posted and delayed work that
            // falls due in that time, before any permission request is looked at.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Each requested permission is both granted on the application and reported to the
            // activity as PERMISSION_GRANTED, so later permission checks agree with the callback.
            if (request != null) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Only one hop is followed: if the activity started another one, that activity is
            // launched and reported instead.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = launch(next);
            }
            System.out.println("On screen: " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The class is looked up from the intent's component, so the intent must name an Activity
        // explicitly; setup takes it to a resumed, visible state.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void printTexts(View view) {
        // A hidden view skips its whole subtree. A TextView prints its text, or its hint when the
        // text is empty, and prints nothing when both are empty.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
