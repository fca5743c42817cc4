/*
 * Drives DownloadActivity under Robolectric against an in-memory media provider registered for the
 * "media" authority, and checks which audio rows it lists, how it formats them, and what its
 * per-song menu does for play, share, ringtone and delete. Each test seeds songs through song(),
 * which creates an empty file on disk and adds a matching provider row, then calls open() and
 * reads the visible row texts back through rows(). setUp points the "download_path" preference at
 * a fresh temporary folder and zeroes the static click and toast throttles. Tests that tap more
 * than once call newSession() again in between, and settle() pumps the main looper until
 * background work has reported through toasts.
 */
package com.lanvaria.musicdownloader.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.lanvaria.musicdownloader.R;
import com.lanvaria.musicdownloader.cache.SongListCache;
import com.lanvaria.musicdownloader.constant.AppConstants;
import com.lanvaria.musicdownloader.ui.activity.DownloadActivity;
import com.lanvaria.musicdownloader.ui.activity.PlayerActivity;
import com.lanvaria.musicdownloader.util.ClickUtils;
import com.lanvaria.musicdownloader.util.PrefsHelper;
import com.lanvaria.musicdownloader.util.ToastUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** DownloadActivity lists the MediaStore songs under the download path; its song menu. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPageTest {
    /**
     * JUnit gives each test a fresh root and removes it afterward, so files from one test never
     * show up in another test's listing.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The provider instance Robolectric registered; tests read its rows directly to check that a
     * delete reached the media index and not only the disk.
     */
    private Media media;
    private File dir;
    private DownloadActivity activity;
    private RecyclerView list;

    /** The device's media provider: audio rows (by "_data like ?" or "_data=?"), album art, deletes. */
    public static class Media extends ContentProvider {
        /**
         * Each row holds the twelve values in the order of query()'s column names; index 0 is the
         * id and index 1 is the _data path that matches() compares.
         */
        final List<Object[]> rows = new ArrayList<>();

        void add(String path, String artist, long durationMs) {
            // The id is the row count plus one at insertion time, so the second song added gets id
            // 2, which the ringtone check expects in its content URI.
            long id = rows.size() + 1;
            // Column order: _id, _data, _display_name (the file name), artist, album, album_id
            // (same as the id), mime_type, year, duration, _size, date_added, date_modified.
            rows.add(new Object[]{id, path, new File(path).getName(), artist, "Album", id, "audio/mpeg", 2020, durationMs, 1000, 1, 2});
        }

        /**
         * Only two selection forms are told apart: any selection containing "like" is treated as a
         * SQL pattern, and every other selection is exact equality with args[0].
         */
        static boolean matches(Object[] row, String selection, String[] args) {
            String data = (String) row[1];
            // The pattern is quoted with \Q...\E and each SQL wildcard closes and reopens the
            // quote, so % becomes .* and _ becomes any one character; "/tmp/Music/%" turns into
            // \Q/tmp/Music/\E.*\Q\E. String.matches needs the whole path to match.
            return selection.contains("like")
                    ? data.matches(("\\Q" + args[0] + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"))
                    : data.equals(args[0]);
        }

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // An album-art request gets one row with a null album_art, so the activity always
            // takes its no-artwork path.
            if (uri.getPath().startsWith("/external/audio/albums/")) {
                MatrixCursor art = new MatrixCursor(new String[]{"album_art"});
                art.addRow(new Object[]{null}); // as since Android 10
                return art;
            }
            // Every other URI is treated as the audio table filtered by matches(); the sort
            // argument is ignored, so any ordering on screen comes from the activity itself.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "_display_name", "artist", "album",
                    "album_id", "mime_type", "year", "duration", "_size", "date_added", "date_modified"});
            for (Object[] row : rows) if (matches(row, selection, args)) cursor.addRow(row);
            return cursor;
        }

        /**
         * Removes every matching row and returns how many went, zero when nothing matches.
         */
        @Override public int delete(Uri uri, String selection, String[] args) {
            int count = 0;
            for (Iterator<Object[]> it = rows.iterator(); it.hasNext(); ) {
                if (matches(it.next(), selection, args)) { it.remove(); count++; }
            }
            return count;
        }

        @Override public String getType(Uri uri) { return "audio/mpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        media = Robolectric.setupContentProvider(Media.class, "media");
        dir = tmp.newFolder("Music");
        // As the settings' folder chooser stores it.
        PrefsHelper.getInstance().putString("download_path", dir.getAbsolutePath());
        // A value of 2 makes delete ask for confirmation first, as deleteAsksFirstWhileTheTipIsOn
        // relies on; the other delete test sets 1 to skip the question.
        PrefsHelper.getInstance().putInt("status_delete_tip", 2);
        newSession();
    }

    /** The click and toast throttles are wall-clock statics; a new session of the user's. */
    private static void newSession() throws Exception {
        // Setting both static timestamps to 0 makes the next tap and the next toast count as the
        // first, whatever the wall clock says; setAccessible lets the write through regardless of
        // the fields' access.
        for (Field last : new Field[]{ClickUtils.class.getDeclaredField("lastClickTime"),
                ToastUtils.class.getDeclaredField("lastShowTime")}) {
            last.setAccessible(true);
            last.setLong(null, 0);
        }
    }

    /**
     * Creates the file, with any missing parent folders, and a provider row carrying the same
     * path, so disk and media index agree; the file is returned for later existence checks.
     */
    private File song(File folder, String name, String artist, long durationMs) throws Exception {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        media.add(file.getPath(), artist, durationMs);
        return file;
    }

    /** Runs the main looper until the I/O work is done: that many toasts shown, no dialog up (at most 5 s). */
    private static void settle(int toasts) throws InterruptedException {
        // At most 250 rounds with a 20 ms sleep each, about 5 s; the loop stops once the expected
        // number of toasts has been shown and the latest dialog is no longer showing.
        for (int i = 0; i < 250 && (ShadowToast.shownToastCount() < toasts || ShadowDialog.getLatestDialog().isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The real sleep gives background threads time to finish, since idling the looper only
            // runs what has already been posted.
            Thread.sleep(20);
        }
        // One last idle runs whatever the background work posted after the final check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open() throws Exception {
        // setup() takes the activity through create, start, resume and visible, which starts the
        // first load; settle(0) then waits for it.
        activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        list = activity.findViewById(R.id.download_list_view);
        settle(0);
    }

    /** The rows on screen, each as its shown texts joined by "|" (a song: title|artist|duration). */
    private List<String> rows() {
        // Measuring and laying out at a fixed 480x1600 makes the RecyclerView bind its rows as
        // children before they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String texts = texts(list.getChildAt(i));
            // substring(1) drops the leading "|" of the first text; children that show no text are
            // skipped entirely.
            if (!texts.isEmpty()) rows.add(texts.substring(1));
        }
        return rows;
    }

    private static String texts(View view) {
        // A hidden view contributes nothing, including its children, so views that are not shown
        // never appear in the row strings.
        if (!view.isShown()) return "";
        if (view instanceof TextView) return "|" + ((TextView) view).getText();
        StringBuilder texts = new StringBuilder();
        // The loop condition doubles as the ViewGroup check, so a view that is neither text nor
        // group yields "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Taps the song row at index (0 = first song) and then the menu item. */
    private void tapMenu(int index, int item) throws Exception {
        // Laying out first makes sure the children exist before one is tapped.
        rows();
        // The first child is not a song row, so song index 0 is child 1.
        list.getChildAt(index + 1).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu must be closed once its item has been handled.
        assertFalse(menu.isShowing());
    }

    @Test
    public void listsTheSongsInTheDownloadFolderSortedAndPlaysTheTappedOne() throws Exception {
        song(dir, "b.mp3", "Bob", 215999);
        File first = song(dir, "a.mp3", "Ann", 61000);
        song(dir, "c.mp3", "Cid", 3000);
        // This song sits in a sibling folder outside the download path and must not be listed.
        song(tmp.newFolder("Other"), "0.mp3", "Zed", 1000);
        open();
        // Durations are shown as mm:ss with seconds truncated: 61000 ms gives 01:01, 215999 ms
        // gives 03:35, not 03:36, and 3000 ms gives 00:03. The rows come out sorted by name
        // although b.mp3 was added first and the provider ignores sorting.
        assertEquals(List.of("a.mp3|Ann|01:01", "b.mp3|Bob|03:35", "c.mp3|Cid|00:03"), rows());

        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.audioviewer";
        viewer.activityInfo.name = "com.example.audioviewer.View";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(first), "audio/*"), viewer);
        shadowOf(activity.getApplication()).checkActivities(true);
        tapMenu(0, R.id.tv_more_play);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(first), view.getData());
        assertEquals("audio/*", view.getType());
        // Playing also stores the whole listed folder, three songs in the order shown, under
        // "song_info_list".
        assertEquals(3, SongListCache.getInstance().get("song_info_list").size());
        assertEquals(first.getPath(), SongListCache.getInstance().get("song_info_list").get(0).getSongUrl());
    }

    @Test
    public void showsTheEmptyViewAndRefreshReloads() throws Exception {
        open();
        // With no songs, the empty view's text is the only visible text in the list.
        assertEquals(List.of("Nothing found"), rows());
        song(dir, "a.mp3", "Ann", 61000);
        // Refresh queries again without reopening the activity, so the newly added song appears.
        activity.findViewById(R.id.refresh_btn).performClick();
        settle(0);
        assertEquals(List.of("a.mp3|Ann|01:01"), rows());
    }

    @Test
    public void openedOfflineTheListShowsNoAdSpinner() throws Exception {
        song(dir, "a.mp3", "Ann", 1000);
        // A null active network makes the device look offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open();
        assertEquals(List.of("a.mp3|Ann|00:01"), rows());
        // Offline, the list still loads and the ad loading spinner stays GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.gp_ad_loading).getVisibility());
    }

    @Test
    public void listsTheFolderAndItsSubfoldersOnly() throws Exception {
        song(new File(dir, "Rock"), "r.mp3", "Rob", 1000);
        song(dir, "a.mp3", "Ann", 1000);
        // dir.getPath() + "Extra" is a sibling folder sharing the download path's prefix; leaving
        // it out shows that the query matches the folder and its subfolders, not any path that
        // merely starts with the same text.
        song(new File(dir.getPath() + "Extra"), "x.mp3", "Xan", 1000);
        song(tmp.getRoot(), "t.mp3", "Tom", 1000);
        open();
        assertEquals(List.of("a.mp3|Ann|00:01", "r.mp3|Rob|00:01"), rows());

        // With no saved path, the activity falls back to AppConstants.Default.DOWNLOAD_PATH, and
        // the earlier folder's songs disappear.
        PrefsHelper.getInstance().putString("download_path", null);
        song(new File(AppConstants.Default.DOWNLOAD_PATH), "d.mp3", "Dee", 1000);
        activity.findViewById(R.id.refresh_btn).performClick();
        settle(0);
        assertEquals(List.of("d.mp3|Dee|00:01"), rows());
    }

    @Test
    public void playFallsBackToThePlayerWhenNoAppViewsAudio() throws Exception {
        song(dir, "a.mp3", "Ann", 1000);
        File b = song(dir, "b.mp3", "Bob", 1000);
        open();
        // Nothing is registered for ACTION_VIEW here and checkActivities(true) makes such starts
        // fail, so play falls back to PlayerActivity.
        shadowOf(activity.getApplication()).checkActivities(true);
        tapMenu(1, R.id.tv_more_play);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The index extra is the tapped song's position in the cached list, 1 for b.mp3.
        assertEquals(1, player.getIntExtra("EXTRA_INDEX", -1));
        assertEquals("download_page", player.getStringExtra("source_from"));
        assertEquals(b.getPath(), SongListCache.getInstance().get("song_info_list").get(1).getSongUrl());
    }

    @Test
    public void sharesTheFileAndSetsItAsRingtone() throws Exception {
        song(dir, "a.mp3", "Ann", 1000);
        File b = song(dir, "b.mp3", "Bob", 1000);
        open();
        tapMenu(1, R.id.tv_more_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share item starts a chooser whose EXTRA_INTENT wraps the ACTION_SEND that carries
        // the file URI as its stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(b), send.getParcelableExtra(Intent.EXTRA_STREAM));

        Application app = activity.getApplication();
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // With WRITE_SETTINGS errored the app may not change system settings, so the ringtone item
        // sends the user to the write-settings screen and leaves the ringtone unset.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Clears the click throttle so the next tap is not dropped as coming too soon after the
        // previous one.
        newSession();
        tapMenu(1, R.id.tv_more_ringtone);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        newSession();
        tapMenu(1, R.id.tv_more_ringtone);
        // With the op allowed, the ringtone becomes the media URI of b.mp3, whose provider id is
        // 2.
        assertEquals(Uri.parse("content://media/external/audio/media/2"),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals("Ringtone set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksFirstWhileTheTipIsOn() throws Exception {
        File a = song(dir, "a.mp3", "Ann", 1000);
        song(dir, "b.mp3", "Bob", 1000);
        open();
        tapMenu(0, R.id.tv_more_delete);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertTrue(a.exists());
        // The delete runs in the background after confirmation, so settle(1) waits for its result
        // toast before checking the file and the provider row.
        DialogActionExtKt.getActionButton(confirm, WhichButton.POSITIVE).performClick();
        settle(1);
        assertFalse(a.exists());
        assertEquals(1, media.rows.size());
        assertEquals(List.of("b.mp3|Bob|00:01"), rows());
        assertEquals("Song deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesAtOnceWhileTheTipIsOffAndReportsAFileItCannotDelete() throws Exception {
        // A value of 1 turns the confirmation off, so the menu deletes at once.
        PrefsHelper.getInstance().putInt("status_delete_tip", 1);
        song(dir, "a.mp3", "Ann", 1000);
        File b = song(dir, "b.mp3", "Bob", 1000);
        open();
        tapMenu(0, R.id.tv_more_delete);
        settle(1);
        assertEquals(List.of("b.mp3|Bob|00:01"), rows());
        assertEquals("Song deleted", ShadowToast.getTextOfLatestToast());

        // Removing the file behind the remaining row makes the next delete fail; the row stays
        // both on screen and in the provider.
        b.delete();
        newSession();
        tapMenu(0, R.id.tv_more_delete);
        settle(2);
        assertEquals("Could not delete the song", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("b.mp3|Bob|00:01"), rows());
        assertEquals(1, media.rows.size());
    }
}
