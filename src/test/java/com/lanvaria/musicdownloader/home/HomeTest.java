/*
 * Opens MainActivity fresh for each test and checks its entry cards, the ad menu item, the bottom
 * play bar and the double-Back exit. Taps go through tap(), which sleeps past the click throttle,
 * while the toast throttle is reset by reflection before each test. The play bar test feeds
 * playback state straight into the application's PlaylistManager while home is paused, so the bar
 * must be rebuilt from the manager on resume. The exit test installs a SecurityManager that turns
 * System.exit into an exception, so the JVM running the tests survives.
 */
package com.lanvaria.musicdownloader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvaria.musicdownloader.R;
import com.lanvaria.musicdownloader.base.APP;
import com.lanvaria.musicdownloader.bean.model.MediaItem;
import com.lanvaria.musicdownloader.bean.model.SongInfo;
import com.lanvaria.musicdownloader.manager.PlaylistManager;
import com.lanvaria.musicdownloader.service.MediaService;
import com.lanvaria.musicdownloader.ui.activity.DownloadActivity;
import com.lanvaria.musicdownloader.ui.activity.MainActivity;
import com.lanvaria.musicdownloader.ui.activity.PlayerActivity;
import com.lanvaria.musicdownloader.ui.activity.SearchActivity;
import com.lanvaria.musicdownloader.ui.activity.SettingsActivity;
import com.lanvaria.musicdownloader.ui.dialog.AdMenuDialog;
import com.lanvaria.musicdownloader.util.ProgressDialogUtils;
import com.lanvaria.musicdownloader.util.ToastUtils;
import com.mymusic.playlistcore.data.MediaProgress;
import com.mymusic.playlistcore.data.PlaybackState;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's entries, ad menu item, bottom play bar and double Back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Kept so a test can pause and resume the activity around changes made elsewhere.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity home;

    @Before
    public void openHome() throws Exception {
        // The toast throttle is a static clock; start each test with it open.
        Field lastShow = ToastUtils.class.getDeclaredField("lastShowTime");
        lastShow.setAccessible(true);
        lastShow.setLong(null, 0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
    }

    /** A tap 0.5 s after the last, as ClickUtils lets through. */
    private static void tap(View view) throws InterruptedException {
        // The sleep is real time, since the click throttle reads the wall clock and not
        // Robolectric's looper clock.
        Thread.sleep(510);
        view.performClick();
    }

    private String nextStarted() {
        Intent next = shadowOf(home).getNextStartedActivity();
        // Returns null when nothing was started, which lets a test show that a throttled tap
        // opened nothing.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeEntriesAndAdMenu() throws Exception {
        tap(home.findViewById(R.id.ll_home_search));
        assertEquals(SearchActivity.class.getName(), nextStarted());
        tap(home.findViewById(R.id.cv_download));
        assertEquals(DownloadActivity.class.getName(), nextStarted());
        tap(home.findViewById(R.id.cv_settings));
        assertEquals(SettingsActivity.class.getName(), nextStarted());

        shadowOf(home).clickMenuItem(R.id.action_ad);
        // The ad item shows a progress dialog and then an AdMenuDialog, so the progress dialog is
        // second to last in the shown list.
        Dialog progress = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        Dialog adDialog = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialogUtils && progress.isShowing());
        assertTrue(adDialog instanceof AdMenuDialog && adDialog.isShowing());
        // Once the main looper has run, both dialogs have closed and the "No Ad" toast has been
        // shown.
        idle();
        assertFalse(progress.isShowing());
        assertFalse(adDialog.isShowing());
        assertEquals("No Ad", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondTapWithinHalfSecondAndOfflineAdTapOpenNothing() throws Exception {
        tap(home.findViewById(R.id.cv_settings));
        // A second tap right away falls inside the half-second window and is dropped, so only one
        // start is recorded.
        home.findViewById(R.id.cv_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted());
        assertNull(nextStarted());

        // Offline, the ad item must show no dialog at all, so the number of shown dialogs stays
        // the same.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int dialogs = ShadowDialog.getShownDialogs().size();
        shadowOf(home).clickMenuItem(R.id.action_ad);
        idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void bottomBarFollowsThePlaylist() throws Exception {
        View bar = home.findViewById(R.id.ll_bottom_play);
        View playButton = home.findViewById(R.id.iv_bottom_play);
        SeekBar progress = home.findViewById(R.id.sb_bottom_progress);
        // Nothing has played yet, so the bar is hidden.
        assertEquals(View.GONE, bar.getVisibility());

        // The user plays a song elsewhere while home is paused, as the playback service reports it.
        controller.pause();
        Robolectric.buildService(MediaService.class).create();
        PlaylistManager manager = ((APP) home.getApplication()).getPlaylistManager();
        SongInfo song = new SongInfo();
        song.setSongName("Blue Night");
        song.setAlbumArtist("The Lanterns");
        MediaItem item = new MediaItem(song);
        // These calls stand in for the service's callbacks: a one-item playlist, the current item,
        // a playing state, and progress at 61.5 s of 215 s.
        manager.setPlaylist(Collections.singletonList(item), 0);
        manager.onItemChanged(item);
        manager.onStateChanged(PlaybackState.PLAYING);
        manager.onProgressUpdated(new MediaProgress(61500, 215000, 40));
        // On resume the bar reads the manager: visible, title and artist filled in, play button
        // selected, seek bar max 215000 and progress 61500.
        controller.resume();

        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Blue Night", ((TextView) home.findViewById(R.id.tv_bottom_title)).getText().toString());
        assertEquals("The Lanterns", ((TextView) home.findViewById(R.id.tv_bottom_artist)).getText().toString());
        assertTrue(playButton.isSelected());
        assertEquals(215000, progress.getMax());
        assertEquals(61500, progress.getProgress());

        // Tapping play pauses through the manager, yet later progress updates still move the seek
        // bar.
        playButton.performClick();
        assertEquals(PlaybackState.PAUSED, manager.getPlaybackState());
        assertFalse(playButton.isSelected());
        manager.onProgressUpdated(new MediaProgress(90000, 215000, 60));
        assertEquals(90000, progress.getProgress());

        // Tapping the bar itself opens the player and tags the start with "home_page".
        bar.performClick();
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("home_page", player.getStringExtra("source_from"));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.dispatchKeyEvent(back);
        // The first Back only shows the exit toast and leaves the activity running.
        assertEquals(home.getString(R.string.str_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // Waiting 2.1 s lets the first press expire, so this Back starts a new window and shows a
        // second toast instead of exiting.
        Thread.sleep(2100);
        home.dispatchKeyEvent(back);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());

        // The second Back ends the process; catch that exit instead of letting it end the tests.
        SecurityManager exitTrap = new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(exitTrap);
        try {
            // This Back comes within two seconds of the previous one, so the app exits with status
            // 0 and finishes the activity.
            home.dispatchKeyEvent(back);
            fail("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Removing the manager in finally restores normal exits for the tests that follow.
            System.setSecurityManager(null);
        }
        assertTrue(home.isFinishing());
    }
}
