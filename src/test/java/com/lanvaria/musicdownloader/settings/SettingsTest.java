/*
 * Drives the settings activity and the privacy page under Robolectric, checking both what the
 * screen shows and what it saves. Saved values are read back through AppSettings, AudioTypeUtils,
 * a freshly opened activity or an enqueued download request. freshState and forgetPrefs null the
 * PrefsHelper singleton by reflection around each test, so every test starts from empty prefs.
 * Helpers open an activity and idle the main looper, tap views past the click throttle, and press
 * MaterialDialog buttons and list rows.
 */
package com.lanvaria.musicdownloader.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.kyleduo.switchbutton.SwitchButton;
import com.lanvaria.musicdownloader.R;
import com.lanvaria.musicdownloader.bean.model.SongInfo;
import com.lanvaria.musicdownloader.ui.activity.PrivacyActivity;
import com.lanvaria.musicdownloader.ui.activity.SettingsActivity;
import com.lanvaria.musicdownloader.util.AppSettings;
import com.lanvaria.musicdownloader.util.AudioTypeUtils;
import com.lanvaria.musicdownloader.util.ExtensionSongDownloader;
import com.lanvaria.musicdownloader.util.PrefsHelper;
import com.lanvaria.musicdownloader.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, what it saves and who reads it, and the privacy page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The same order as the arrays built by switchStates and appSettings, so the two can be
     * compared element by element.
     */
    private static final int[] SWITCHES = {R.id.sb_net_play, R.id.sb_net_download, R.id.sb_noti_clean, R.id.sb_noti_show, R.id.sb_delete_tip};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshState() throws Exception {
        // PrefsHelper and the toast throttle are statics kept from earlier tests in this JVM;
        // give each test this application's empty prefs, as a fresh install has.
        Field prefs = PrefsHelper.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // Calling init after clearing makes PrefsHelper bind to this test's application.
        PrefsHelper.init(app);
        Field lastShow = ToastUtils.class.getDeclaredField("lastShowTime");
        lastShow.setAccessible(true);
        // Zero lets this test's first toast show regardless of the toast throttle.
        lastShow.setLong(null, 0);
        // The storage permission the splash asked for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void forgetPrefs() throws Exception {
        // The next test's application then gives PrefsHelper its own empty prefs.
        Field prefs = PrefsHelper.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    private static SettingsActivity open() {
        // setup runs the activity through resume; idle then runs its posted main-thread work
        // before callers read views.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return settings;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap 0.5 s after the last, as ClickUtils lets through. */
    private static void tap(Activity activity, int id) throws InterruptedException {
        // The 510 ms sleep clears the 500 ms click window on the wall clock.
        Thread.sleep(510);
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean[] switchStates(Activity activity) {
        boolean[] states = new boolean[SWITCHES.length];
        for (int i = 0; i < SWITCHES.length; i++) {
            states[i] = ((SwitchButton) activity.findViewById(SWITCHES[i])).isChecked();
        }
        return states;
    }

    private static boolean[] appSettings() {
        return new boolean[]{AppSettings.isNetworkPlayEnabled(), AppSettings.isNetworkDownloadEnabled(),
                AppSettings.isDownloadFinishCleanNoti(), AppSettings.isNotiShown(), AppSettings.isDeleteTipEnabled()};
    }

    private static void choose(MaterialDialog dialog, WhichButton button) {
        DialogActionExtKt.getActionButton(dialog, button).performClick();
        idle();
    }

    private static String chooseQuality(Activity settings, int index) throws InterruptedException {
        tap(settings, R.id.ll_sound_quality);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = DialogListExtKt.getRecyclerView(dialog);
        // The dialog must open with the saved quality checked; getPlaySoundQuality is used
        // directly as the row index.
        assertTrue(((android.widget.CompoundButton) list.getChildAt(PrefsHelper.getInstance().getPlaySoundQuality())
                .findViewById(com.afollestad.materialdialogs.R.id.md_control)).isChecked());
        list.getChildAt(index).performClick();
        // The choice is saved only through the positive button.
        choose(dialog, WhichButton.POSITIVE);
        assertFalse(dialog.isShowing());
        return text(settings, R.id.tv_play_quality);
    }

    @Test
    public void settingsScreen() throws Exception {
        File cached = new File(app.getCacheDir(), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 3072 bytes, so the cache size reads 3.00KB (3072 / 1024).
            out.write(new byte[3072]);
        }
        SettingsActivity settings = open();
        // Fresh-install defaults: every switch on except sb_noti_clean.
        assertArrayEquals(new boolean[]{true, true, false, true, true}, switchStates(settings));
        assertEquals("Auto", text(settings, R.id.tv_play_quality));
        assertEquals(AppSettings.getDownloadPath(), text(settings, R.id.tv_download_path));
        assertTrue(text(settings, R.id.tv_download_path).endsWith("/MusicDownloader/"));
        assertEquals("1.0", text(settings, R.id.tv_version).trim());
        assertEquals("3.00KB", text(settings, R.id.tv_cache_size));

        // The switch saves at once; AppSettings reads the new value with no further step.
        settings.findViewById(R.id.sb_net_download).performClick();
        assertFalse(AppSettings.isNetworkDownloadEnabled());
        // Row 2 is High, which gives the ogg format.
        assertEquals("High", chooseQuality(settings, 2));
        assertEquals("ogg", AudioTypeUtils.getAudioFormat());

        tap(settings, R.id.ll_clean_cache);
        // Confirming the clean deletes the cached file, resets the size to 0.00KB and toasts.
        choose((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE);
        assertFalse(cached.exists());
        assertEquals("0.00KB", text(settings, R.id.tv_cache_size));
        assertEquals("Clean successfully!", ShadowToast.getTextOfLatestToast());

        tap(settings, R.id.ll_rate_us);
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
        tap(settings, R.id.ll_share);
        // Share opens a chooser; the ACTION_SEND intent travels inside it as EXTRA_INTENT.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
        tap(settings, R.id.ll_privacy);
        assertEquals(PrivacyActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyPageShowsTheBundledPolicy() throws Exception {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        String url = shadowOf((WebView) privacy.findViewById(R.id.privacy_webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy.html", url);
        // Opening the asset proves the page is bundled, since AssetManager.open throws when the
        // file is absent.
        app.getAssets().open(url.substring("file:///android_asset/".length())).close();
    }

    @Test
    public void switchesKeepTheirStateAndAppSettingsReadsIt() {
        SettingsActivity settings = open();
        // Each switch on screen agrees with what AppSettings returns.
        assertArrayEquals(switchStates(settings), appSettings());
        for (int id : SWITCHES) {
            settings.findViewById(id).performClick();
        }
        // Each switch flipped once from its default.
        boolean[] toggled = {false, false, true, false, false};
        assertArrayEquals(toggled, appSettings());
        // A new activity shows the same states, so they are saved, not just held in views.
        assertArrayEquals(toggled, switchStates(open()));
        // Turning net play back on in the first activity shows in the next one opened.
        settings.findViewById(R.id.sb_net_play).performClick();
        assertArrayEquals(new boolean[]{true, false, true, false, false}, switchStates(open()));
    }

    @Test
    public void qualityChoiceGivesTheJamendoFormat() throws Exception {
        SettingsActivity settings = open();
        String[] names = {"Auto", "Standard", "High"};
        String[] formats = {"mp31", "mp32", "ogg"};
        // The order 1, 2, 0 visits every choice and ends on the default, Auto.
        for (int index : new int[]{1, 2, 0}) {
            assertEquals(names[index], chooseQuality(settings, index));
            assertEquals(formats[index], AudioTypeUtils.getAudioFormat());
            // A newly opened screen shows the saved name.
            assertEquals(names[index], text(open(), R.id.tv_play_quality));
        }
    }

    @Test
    public void chosenFolderIsWhereSongsAreSaved() throws Exception {
        File songs = new File(app.getExternalFilesDir(null), "Songs");
        // A folder for the chooser to list under the app's external files directory.
        assertTrue(songs.mkdirs());
        SettingsActivity settings = open();
        tap(settings, R.id.ll_download_path);
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView folders = chooser.findViewById(com.afollestad.materialdialogs.files.R.id.list);
        // The folder list fills in asynchronously: wait up to 5 s (50 × 100 ms) for at least three
        // rows.
        for (int i = 0; i < 50 && folders.getChildCount() < 3; i++) {
            Thread.sleep(100);
            idle();
        }
        View songsRow = null;
        for (int i = 0; i < folders.getChildCount(); i++) {
            // The row whose name reads Songs.
            if ("Songs".contentEquals(((TextView) folders.getChildAt(i).findViewById(com.afollestad.materialdialogs.files.R.id.name)).getText())) {
                songsRow = folders.getChildAt(i);
            }
        }
        // Entering the folder makes it the choice that the positive button confirms.
        songsRow.performClick();
        idle();
        choose(chooser, WhichButton.POSITIVE);
        String path = songs.getAbsolutePath();
        assertEquals(path, text(settings, R.id.tv_download_path));
        assertEquals(path, text(open(), R.id.tv_download_path));

        SongInfo song = new SongInfo();
        song.setSongName("Blue Night");
        song.setDownloadUrl("https://music.example/tracks/7/mp31/");
        // Building the downloader enqueues at once, and the request lands in the chosen folder
        // under the song's name with .mp3.
        new ExtensionSongDownloader(settings, song);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.fromFile(new File(songs, "Blue Night.mp3")), shadowOf(shadowOf(downloads).getRequest(0)).getDestination());

        // The downloads list selects MediaStore rows under this same setting.
        assertEquals(path, AppSettings.getDownloadPath());
    }
}
