/*
 * Plays songs through PlayerActivity and MediaService using Robolectric's ShadowMediaPlayer, and
 * checks the on-screen controls, times, notification, next-song and end-of-list behaviour,
 * download queueing, and the home bottom bar that mirrors the same playback. A URL becomes
 * playable once its duration and preparation delay are registered, and every MediaPlayer created
 * is collected in players, so players.get(0) is the one the service plays with. Tests follow a
 * fixed order: put the list in SongListCache and open PlayerActivity, build the service from the
 * intent the app asked to start, then advance the paused looper clock with run() so positions and
 * screen updates happen at their own times. Only the first test starts a local MusicServicesServer
 * and points SERVICE_HOST at it; tearDown stops it.
 */
package com.lanvaria.musicdownloader.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.musicdownloader.R;
import com.lanvaria.musicdownloader.bean.model.SongInfo;
import com.lanvaria.musicdownloader.cache.SongListCache;
import com.lanvaria.musicdownloader.config.AppConstants;
import com.lanvaria.musicdownloader.service.MediaService;
import com.lanvaria.musicdownloader.ui.activity.MainActivity;
import com.lanvaria.musicdownloader.ui.activity.PlayerActivity;
import com.lanvaria.musicdownloader.ui.activity.SearchActivity;
import com.lanvaria.musicdownloader.util.AppSettings;
import com.lanvaria.musicdownloader.util.ClickUtils;
import com.lanvaria.musicdownloader.util.ToastUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localservices.MusicServicesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The player screen, the playback service behind it and the home screen's bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private Application app;
    private MusicServicesServer server;
    /**
     * Filled by the create listener set in setUp, in creation order.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Kept so a test can drive the player through pause, stop, restart and resume.
     */
    private ActivityController<PlayerActivity> playerController;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Animations must not move the clock: the song positions follow it.
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The app's click and toast throttles are static; Robolectric's clock starts again in each test.
        for (Class<?> type : new Class<?>[] {ClickUtils.class, ToastUtils.class}) {
            // The two classes name their timestamp fields differently, so the name is chosen per
            // class.
            Field last = type.getDeclaredField(type == ClickUtils.class ? "lastClickTime" : "lastShowTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        }
    }

    @After
    public void tearDown() {
        // The server exists only in the test that started it.
        if (server != null) server.stop();
    }

    @Test
    public void searchResultTappedPlaysInPlayerAndHomeBar() throws Exception {
        server = MusicServicesServer.start(0);
        // SERVICE_HOST is a static field, so pointing it at the local server sends the app's
        // search requests there.
        AppConstants.SERVICE_HOST = server.baseUrl();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        run(100); // the first layout adds the pages
        EditText input = search.findViewById(R.id.search_input);
        input.setText("Night Owls");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.xiami_search_list);
        // Polls up to 50 times, advancing the clock and sleeping 100 ms each time, until at least
        // three children are bound: the header and two songs.
        for (int i = 0; i < 50 && list.getChildCount() < 3; i++) {
            run(100);
            Thread.sleep(100);
        }
        list.getChildAt(2).performClick(); // the ad header, then the songs
        // Every song the search put in the cache becomes playable for 200 s with a 100 ms
        // preparation, which is why the total time reads 3:20.
        for (SongInfo song : SongListCache.getInstance().get("song_info_list")) playable(song.getSongUrl(), 200_000, 100);
        // Tapping the row opens a menu; its play item starts PlayerActivity, which is then built
        // from the recorded intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_menu_play).performClick();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        startService();
        // With 100 ms of preparation, 1.5 s of clock leaves about 1.4 s played, shown as 0:01
        // because seconds are truncated.
        run(1500);
        MediaPlayer mediaPlayer = players.get(0);
        assertEquals(source(server.baseUrl() + "/audio/1002.mp3"), shadowOf(mediaPlayer).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayer).getState());
        assertEquals("Paper Moon|Night Owls|0:01|3:20", texts(player, R.id.tv_play_title, R.id.tv_play_artist, R.id.tv_current_time, R.id.tv_total_time));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Paper Moon", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        player.findViewById(R.id.iv_play).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(mediaPlayer).getState());
        assertFalse(player.findViewById(R.id.iv_play).isSelected());
        // Dragging to 60 s while paused seeks there and playback starts again, shown as 1:00.
        drag(player, 60_000);
        run(500);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayer).getState());
        assertEquals("1:00", texts(player, R.id.tv_current_time));
        player.findViewById(R.id.iv_next).performClick();
        run(500);
        // Next reuses the same MediaPlayer with a new data source.
        assertEquals(source(server.baseUrl() + "/audio/1003.mp3"), shadowOf(mediaPlayer).getDataSource());
        assertEquals("Slow Motion", texts(player, R.id.tv_play_title));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bottomPlay = main.findViewById(R.id.iv_bottom_play);
        // A newly built home screen reads the current song and the playing state from the shared
        // playback.
        assertEquals("Slow Motion|Night Owls", texts(main, R.id.tv_bottom_title, R.id.tv_bottom_artist));
        assertTrue(bottomPlay.isSelected());
        bottomPlay.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(mediaPlayer).getState());
        assertFalse(bottomPlay.isSelected());
        bottomPlay.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayer).getState());
        assertTrue(bottomPlay.isSelected());
    }

    @Test
    public void loadingControlsUntilPreparedThenPlayState() {
        PlayerActivity player = openPlayer(0, "search_page", song(1, 60_000, 2000));
        startService();
        // With a 2000 ms preparation the song is still loading at 500 ms, so the spinner shows in
        // place of the play button; by 2500 ms it is prepared and playing.
        run(500);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.iv_play).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.loading_play).getVisibility());
        run(2000);
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_play).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.loading_play).getVisibility());
        assertTrue(player.findViewById(R.id.iv_play).isSelected());
        player.findViewById(R.id.iv_play).performClick();
        assertFalse(player.findViewById(R.id.iv_play).isSelected());
        assertFalse(players.get(0).isPlaying());
    }

    @Test
    public void progressFollowsEachSongAndStopsWhilePaused() {
        PlayerActivity player = openPlayer(0, "search_page", song(1, 90_000, 100), song(2, 200_000, 100));
        startService();
        run(2500);
        SeekBar bar = player.findViewById(R.id.sb_progress);
        // 100 ms of preparation in 2.5 s leaves about 2.4 s played, shown as 0:02, and 90000 ms
        // shows as 1:30 and sets the bar's max.
        assertEquals("0:02|1:30", texts(player, R.id.tv_current_time, R.id.tv_total_time));
        assertEquals(90_000, bar.getMax());
        assertEquals(2, bar.getProgress() / 1000);
        player.findViewById(R.id.iv_play).performClick();
        // While paused, three more seconds leave the time unchanged.
        run(3000);
        assertEquals("0:02", texts(player, R.id.tv_current_time));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SeekBar bottomBar = main.findViewById(R.id.sb_bottom_progress);
        assertEquals(90_000, bottomBar.getMax());
        // The home bar mirrors the player's max and progress.
        assertEquals(bar.getProgress(), bottomBar.getProgress());
        // Home's play button resumes the song, then tapping the bar opens the player again.
        main.findViewById(R.id.iv_bottom_play).performClick();
        main.findViewById(R.id.ll_bottom_play).performClick();
        player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Opened from home, the player keeps the song's position instead of starting it over.
        assertTrue(players.get(0).getCurrentPosition() >= 2000); // opened from home: the song plays on
        player.findViewById(R.id.iv_next).performClick();
        run(1500);
        // Next loads song 2: 1.5 s of clock shows 0:01, and 200000 ms shows as 3:20.
        assertEquals("0:01|3:20", texts(player, R.id.tv_current_time, R.id.tv_total_time));
        assertEquals(200_000, ((SeekBar) player.findViewById(R.id.sb_progress)).getMax());
    }

    @Test
    public void leavingThePlayerAndComingBackGoesOnWithTheSong() {
        openPlayer(0, "search_page", song(1, 90_000, 100));
        startService();
        run(2500);
        // A full background and foreground cycle keeps the same single player going without
        // creating another.
        playerController.pause().stop().restart().resume();
        run(500);
        assertTrue(players.get(0).getCurrentPosition() >= 2500);
        assertEquals(1, players.size());
    }

    @Test
    public void endOfListStopsAndClosesPlayer() {
        PlayerActivity player = openPlayer(0, "search_page", song(1, 5000, 100), song(2, 5000, 100));
        startService();
        // Songs last 5 s, so after 5.5 s song 1 has ended and song 2 plays on the same player; at
        // the last song next is disabled and previous enabled.
        run(5500);
        assertEquals("Song 2", texts(player, R.id.tv_play_title));
        assertEquals(source(song(2, 0, 0).getSongUrl()), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
        assertFalse(player.findViewById(R.id.iv_next).isEnabled());
        assertTrue(player.findViewById(R.id.iv_prev).isEnabled());
        // When the last song ends, playback stops, the player closes and the notification is
        // removed, yet home still shows that song and can start it again.
        run(5500);
        assertFalse(players.get(0).isPlaying());
        assertTrue(player.isFinishing());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Song 2", texts(main, R.id.tv_bottom_title));
        main.findViewById(R.id.iv_bottom_play).performClick();
        run(500);
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void unplayableSongEndsInPlayError() {
        SongInfo song = song(1, 0, 0);
        // No media info is registered for this URL, so preparing it fails and the player shows the
        // play error and closes.
        song.setSongUrl("http://127.0.0.1:9/missing.mp3");
        PlayerActivity player = openPlayer(0, "search_page", song);
        startService();
        run(500);
        assertEquals(app.getString(R.string.play_error), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void downloadButtonQueuesCurrentSong() {
        // Index 1 makes song 2 current, so the download queues its download URL, its title and
        // "Song 2.mp3" in the download path.
        PlayerActivity player = openPlayer(1, "search_page", song(1, 60_000, 100), song(2, 60_000, 100));
        player.findViewById(R.id.iv_download).performClick();
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        ShadowDownloadManager.ShadowRequest recorded = shadowOf(request);
        assertEquals(Uri.parse(song(2, 0, 0).getDownloadUrl()), recorded.getUri());
        assertEquals("Song 2", recorded.getTitle().toString());
        assertEquals(new File(AppSettings.getDownloadPath(), "Song 2.mp3").getPath(), recorded.getDestination().getPath());
        // Opened from the download page, the player hides its download button; no songs are
        // passed, so the cached list stays as it was.
        assertEquals(View.INVISIBLE, openPlayer(1, "download_page").findViewById(R.id.iv_download).getVisibility());
    }

    // A song the fragments would list: a name, an artist and an address MediaPlayer can play.
    private SongInfo song(int number, int duration, int preparationDelay) {
        SongInfo song = new SongInfo();
        song.setSongName("Song " + number);
        song.setAlbumArtist("Artist " + number);
        song.setSongUrl("http://127.0.0.1:9/audio/" + number + ".mp3");
        song.setDownloadUrl(song.getSongUrl());
        // A duration of 0 leaves the URL unregistered, which the unplayable-song test relies on.
        if (duration > 0) playable(song.getSongUrl(), duration, preparationDelay);
        return song;
    }

    // As the search pages do: the list in the cache, then PlayerActivity with the tapped index.
    private PlayerActivity openPlayer(int index, String source, SongInfo... songs) {
        // With no songs given the cache keeps whatever list it already holds.
        if (songs.length > 0) SongListCache.getInstance().put("song_info_list", java.util.Arrays.asList(songs));
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("EXTRA_INDEX", index).putExtra("source_from", source);
        playerController = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        return playerController.get();
    }

    private void playable(String url, int duration, int preparationDelay) {
        ShadowMediaPlayer.addMediaInfo(source(url), new ShadowMediaPlayer.MediaInfo(duration, preparationDelay));
    }

    private DataSource source(String url) {
        return DataSource.toDataSource(app, Uri.parse(url));
    }

    // The manager starts the service; Robolectric only records that, so it is created here as Android would.
    private void startService() {
        // getNextStartedService returns the intent the app asked to start; create then
        // startCommand with flags 0 and start id 1 delivers it as Android would.
        Robolectric.buildService(MediaService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private void drag(Activity player, int position) {
        SeekBar bar = player.findViewById(R.id.sb_progress);
        // The listener gets the same sequence as a real touch: start tracking, a change flagged as
        // from the user, stop tracking.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(position);
        listener.onProgressChanged(bar, position, true);
        listener.onStopTrackingTouch(bar);
    }

    // Lets time pass in small steps, so each event runs at its own time.
    private static void run(int millis) {
        // Steps are 50 ms each, so 1500 ms takes 30 steps, and a value that is not a multiple of
        // 50 is rounded up to the next step.
        for (int passed = 0; passed < millis; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static String texts(Activity activity, int... ids) {
        StringBuilder joined = new StringBuilder();
        // A "|" goes between texts but never before the first, so one id yields just its text.
        for (int id : ids) joined.append(joined.length() > 0 ? "|" : "").append(((TextView) activity.findViewById(id)).getText());
        return joined.toString();
    }
}
