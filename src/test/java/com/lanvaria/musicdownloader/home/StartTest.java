/*
 * Launches whichever activity the manifest names as launcher and walks through its storage
 * permission flow. launchAndAnswer advances the looper clock to just before and just after 2.5 s
 * to show the request comes only when the wait ends, then answers with a grant or a denial, with
 * the rationale flag deciding whether a denial counts as ordinary or permanent. The tests then
 * read the started activities in order to see what followed each answer.
 */
package com.lanvaria.musicdownloader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.lanvaria.musicdownloader.ui.activity.MainActivity;
import com.lanvaria.musicdownloader.ui.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

/** The launcher splash, its 2.5 s wait and the storage-permission branches. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Launches the manifest's launcher, waits 2.5 s and answers the permission dialog. */
    private Activity launchAndAnswer(boolean allow, boolean askAgain) throws Exception {
        // Starting from the launch intent follows the manifest instead of a fixed class; the first
        // test checks that it is SplashActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // At 2.4 s nothing has been requested; 100 ms more reaches 2.5 s and the request appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(shadowOf(splash).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);
        if (allow) {
            shadowOf(app).grantPermissions(STORAGE);
        }
        // The rationale flag separates the denial kinds: a denial with the flag on is a plain
        // refusal that ends the splash, and with it off it is handled as permanent and leads to
        // app settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, askAgain);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void launchWithPermissionOpensHome() throws Exception {
        Activity splash = launchAndAnswer(true, false);
        assertTrue(splash instanceof SplashActivity);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Home opened once: next comes the permission dialog, then nothing.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedFinishesSplash() throws Exception {
        Activity splash = launchAndAnswer(false, true);
        assertTrue(splash.isFinishing());
        // Only the system's permission dialog was started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void permanentDenialOpensAppSettingsAndReturnDecides() throws Exception {
        // The permanent-denial path runs twice, once without and once with a grant made in
        // settings.
        for (boolean grantedInSettings : new boolean[]{false, true}) {
            Activity splash = launchAndAnswer(false, false);
            assertFalse(splash.isFinishing());
            ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
            // The settings screen is started for a result with this request code, and the result
            // below is delivered back with it.
            assertEquals(1003, settings.requestCode);
            assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.intent.getComponent().getClassName());
            // Building the holder activity from the recorded intent shows the settings dialog.
            Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, settings.intent).setup();
            assertNotNull(ShadowAlertDialog.getLatestDialog());
            if (grantedInSettings) {
                shadowOf(app).grantPermissions(STORAGE);
            }
            // Even a cancelled result makes the splash check again: home opens only if the
            // permission was granted in the meantime, and the splash finishes either way.
            shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(grantedInSettings, next != null && next.getComponent().getClassName().equals(MainActivity.class.getName()));
            assertTrue(splash.isFinishing());
        }
    }
}
