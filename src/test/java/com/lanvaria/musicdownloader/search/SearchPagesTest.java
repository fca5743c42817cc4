/*
 * Runs the search screen against a local music-services server started fresh for each test, with
 * the app's service host pointed at it in setUp and the server stopped in tearDown. Each test
 * types a keyword through search, waits with await until the four lists' adapters hold the
 * expected rows, then taps a row and a menu item through choose and checks the started Intent or
 * the DownloadManager request. await interleaves real sleeps with main-looper idling, so work from
 * the server's replies can arrive and then run. pause zeroes the app's click and toast throttles
 * before every search and tap, so back-to-back actions in a test are not dropped.
 */
package com.lanvaria.musicdownloader.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvaria.musicdownloader.R;
import com.lanvaria.musicdownloader.bean.model.SongInfo;
import com.lanvaria.musicdownloader.cache.SongListCache;
import com.lanvaria.musicdownloader.config.AppConstants;
import com.lanvaria.musicdownloader.ui.activity.PlayerActivity;
import com.lanvaria.musicdownloader.ui.activity.SearchActivity;
import com.lanvaria.musicdownloader.util.ClickUtils;
import com.lanvaria.musicdownloader.util.PrefsHelper;
import com.lanvaria.musicdownloader.util.ProgressDialogUtils;
import com.lanvaria.musicdownloader.util.ToastUtils;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import localservices.MusicServicesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The four search pages of SearchActivity, driven as a user would against the stand-in services. */
@RunWith(RobolectricTestRunner.class)
public class SearchPagesTest {
    /**
     * Resource ids of the four RecyclerViews; every helper takes one as its list key and looks the
     * view up by it.
     */
    private static final int XM = R.id.xiami_search_list, JD = R.id.search_list, SC = R.id.sc_search_list, TX = R.id.tx_search_list;
    /**
     * The order used whenever a test checks all four pages in turn.
     */
    private static final int[] PAGES = {XM, JD, SC, TX};
    /** The catalogue's songs matching "love", in its order. */
    private static final String[] LOVE = {"Love in the Rain", "Love Is a Shadow", "Sunday Love", "Winter Love", "Radio Love"};

    /**
     * Tests that stop this server and start another must also reassign SERVICE_HOST before the
     * next request.
     */
    private MusicServicesServer server;
    /**
     * Rebuilt in one test after changing network state; the helpers always read this field, so
     * they follow the newest activity.
     */
    private SearchActivity activity;

    @Before
    public void setUp() throws Exception {
        server = MusicServicesServer.start(0);
        // baseUrl also builds the expected download URLs, so assertions match whatever address
        // this server got.
        AppConstants.SERVICE_HOST = server.baseUrl();
        activity = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        // Mobile data: with network play on (the default) the pages play over it.
        network(ConnectivityManager.TYPE_MOBILE);
    }

    @After
    public void tearDown() {
        server.stop();
        AppConstants.SERVICE_HOST = null;
        // PrefsHelper.getInstance is shared across tests in this JVM, so the network-play switch
        // set by one test is put back to 0 here.
        PrefsHelper.getInstance().putInt("status_network_play", 0);
    }

    @Test
    public void xiamiPageSearchesPlaysAndDownloads() throws Exception {
        search("love");
        // Five rows, one per LOVE title, in that order.
        await(() -> rows(XM).size() == 5);
        assertEquals("Love in the Rain", song(XM, 0).getSongName());
        assertEquals("Night Garden", song(XM, 0).getAlbumName());

        // Row index 1 is the second song; choose adds this list's header offset itself.
        choose(XM, 1, R.id.tv_menu_play);
        Intent play = shadowOf(activity).getNextStartedActivity();
        // source_from tells the player which page launched it; only the SC page passes a different
        // value.
        assertPlayer(play, 1, "search_page");
        assertTrue(play.getBooleanExtra("isNeedDialog", false));

        choose(XM, 1, R.id.tv_menu_download);
        // Request 0 is this test's first enqueue; the file name is the song title plus .mp3.
        assertDownload(0, server.baseUrl() + "/audio/1014.mp3", "Love Is a Shadow.mp3");
    }

    @Test
    public void jamendoPageSearchesPlaysDownloadsAndOpensTheLicence() throws Exception {
        search("love");
        await(() -> rows(JD).size() == 5);

        choose(JD, 1, R.id.tv_menu_play);
        assertPlayer(shadowOf(activity).getNextStartedActivity(), 1, "search_page");

        choose(JD, 1, R.id.tv_menu_download);
        assertDownload(0, server.baseUrl() + "/audio/1014.mp3", "Love Is a Shadow.mp3");

        // The licence item opens the song's licence page with a VIEW intent rather than a screen
        // of the app.
        choose(JD, 1, R.id.tv_menu_cc);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("http://creativecommons.org/licenses/by-nc-sa/3.0/"), page.getData());
    }

    @Test
    public void soundCloudPageSearchesPlaysAndDownloadsTheTrackFetchedById() throws Exception {
        search("love");
        await(() -> rows(SC).size() == 5);

        choose(SC, 1, R.id.tv_menu_play);
        assertPlayer(shadowOf(activity).getNextStartedActivity(), 1, "sound_cloud_page");

        choose(SC, 1, R.id.tv_menu_download);
        // This page enqueues only after a further request fetches the track, so the enqueue must
        // be awaited.
        await(() -> downloads().getRequestCount() == 1);
        // The enqueued URL keeps the client_id query parameter, unlike the other pages' URLs.
        assertDownload(0, server.baseUrl() + "/audio/1014.mp3?client_id=YOUR_CLIENT_ID", "Love Is a Shadow.mp3");

        // With the service gone the track can't be fetched: nothing is enqueued, the user is told.
        server.stop();
        // A different row, so the fetch goes to the stopped server and fails.
        choose(SC, 2, R.id.tv_menu_download);
        await(() -> activity.getString(R.string.download_fail).equals(ShadowToast.getTextOfLatestToast()));
        // Still just the one request from row 1.
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void qqPageSearchesPlaysAndDownloads() throws Exception {
        search("love");
        await(() -> rows(TX).size() == 5);

        choose(TX, 1, R.id.tv_menu_play);
        assertPlayer(shadowOf(activity).getNextStartedActivity(), 1, "search_page");

        choose(TX, 1, R.id.tv_menu_download);
        DownloadManager.Request request = downloads().getRequest(0);
        // Only the path is compared, so the host of this URL is left unchecked; the file is saved
        // as .m4a, not .mp3.
        assertEquals("/C20000000000001014.m4a", shadowOf(request).getUri().getPath());
        assertEquals("Love Is a Shadow.m4a", shadowOf(request).getDestination().getLastPathSegment());
    }

    @Test
    public void playSkipsSongsWithoutAPlayUrlAndOpensTheTappedOne() throws Exception {
        search("love");
        await(() -> rows(XM).size() == 5 && rows(JD).size() == 5);
        for (int list : new int[]{XM, JD}) {
            song(list, 0).setSongUrl(""); // as a reply without the first song's audio
            choose(list, 2, R.id.tv_menu_play);
            Intent play = shadowOf(activity).getNextStartedActivity();
            // The player's list leaves out the song whose play URL was emptied, so five become
            // four.
            List<SongInfo> cached = SongListCache.getInstance().get("song_info_list");
            assertEquals(4, cached.size());
            // EXTRA_INDEX must still land on the tapped song, LOVE[2], inside the shortened list.
            assertEquals(LOVE[2], cached.get(play.getIntExtra("EXTRA_INDEX", -1)).getSongName());
        }
    }

    @Test
    public void aSongWithoutADownloadUrlShowsDownloadFail() throws Exception {
        search("Sol y Sombra");
        // A single match, shown on the JD list; it is a song with no download URL.
        await(() -> rows(JD).size() == 1);
        choose(JD, 0, R.id.tv_menu_download);
        await(() -> activity.getString(R.string.download_fail).equals(ShadowToast.getTextOfLatestToast()));
        // No request is enqueued at all for it.
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheTotalAndANewSearchPagesAgain() throws Exception {
        search("night");
        // 'night' has 24 matches: XM, JD and TX show a first page of 20, while SC gets all 24 at
        // once.
        await(() -> rows(XM).size() == 20 && rows(JD).size() == 20 && rows(TX).size() == 20 && rows(SC).size() == 24);
        for (int list : new int[]{XM, JD, TX}) {
            // The second page brings the last 4 (20 + 4 = 24), ending with "Good Night, Goodbye".
            scrollToEnd(list);
            await(() -> rows(list).size() == 24);
            assertEquals("Good Night, Goodbye", song(list, 23).getSongName());
            // Scrolling again at the total must request nothing; settle waits 500 ms for any stray
            // page.
            scrollToEnd(list);
            settle();
            assertEquals(24, rows(list).size());
        }

        // From the top, so the new first page fills the screen without reaching the end.
        for (int list : new int[]{XM, JD, TX}) list(list).scrollToPosition(0);
        // 'a' has more matches, so the second page adds 11: 20 + 11 = 31.
        search("a");
        for (int list : new int[]{XM, JD, TX}) {
            await(() -> rows(list).size() == 20);
            scrollToEnd(list);
            await(() -> rows(list).size() == 31);
        }
    }

    @Test
    public void jamendoStopsPagingAtItsLimitAndANewSearchPagesAgain() throws Exception {
        // 250 songs titled Night 0 to Night 249, all matching 'night', so paging can run far past
        // a few pages.
        File catalogue = File.createTempFile("catalogue", ".json");
        catalogue.deleteOnExit();
        try (FileWriter out = new FileWriter(catalogue)) {
            out.write("[");
            for (int i = 0; i < 250; i++) {
                out.write((i == 0 ? "" : ",") + "{\"id\":" + (5000 + i) + ",\"title\":\"Night " + i + "\",\"artist\":\"A\",\"album\":\"B\",\"genre\":\"G\",\"released\":\"2020\",\"duration\":60}");
            }
            out.write("]");
        }
        // The server is restarted on this catalogue and the host reassigned, as its address may
        // change.
        server.stop();
        server = MusicServicesServer.start(0, catalogue.getPath());
        AppConstants.SERVICE_HOST = server.baseUrl();
        search("night");
        await(() -> rows(JD).size() == 20);
        // Keeps scrolling while the last scroll added rows: after a 2 s wait with no growth, size
        // equals the row count and the loop stops.
        for (int size = 0; size != rows(JD).size(); ) {
            size = rows(JD).size();
            scrollToEnd(JD);
            int before = size;
            // This two-argument await does not assert, so a timeout just ends the loop.
            await(() -> rows(JD).size() > before, 2000);
        }
        int loaded = rows(JD).size();
        // Paging stops between 180 and 200 rows, short of all 250.
        assertTrue("loaded " + loaded, loaded >= 180 && loaded <= 200);

        // 'Night 1' matches Night 1, Night 10 to 19 and Night 100 to 199, 111 titles, so a new
        // search pages again to 40.
        search("Night 1");
        await(() -> rows(JD).size() == 20);
        scrollToEnd(JD);
        await(() -> rows(JD).size() == 40);
    }

    @Test
    public void everyThirdDownloadGoesThroughTheInterstitialAndStillDownloads() throws Exception {
        search("love");
        await(() -> rows(JD).size() == 5 && rows(XM).size() == 5);
        // Requests expected so far across both lists.
        int enqueued = 0;
        for (int list : new int[]{JD, XM}) {
            // Rows 1 to 3 of each list; in each, the third click is the gated one (third and sixth
            // download overall).
            for (int click = 1; click <= 3; click++) {
                choose(list, click, R.id.tv_menu_download);
                // The third click waits on the ad behind a progress dialog; no ad fills, so it downloads.
                Dialog shown = ShadowDialog.getLatestDialog();
                assertEquals(click == 3, shown instanceof ProgressDialogUtils && shown.isShowing());
                // On the third click nothing is enqueued yet; the first two enqueue at once.
                assertEquals(click == 3 ? enqueued : enqueued + 1, downloads().getRequestCount());
                // Idling lets the ad wait end unfilled, which enqueues the download and dismisses
                // the dialog.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(++enqueued, downloads().getRequestCount());
                assertFalse(shown.isShowing());
            }
        }
    }

    @Test
    public void openedOfflineTheListsShowNoAdSpinnerOnceOnline() throws Exception {
        // With no active network the activity is rebuilt, so it starts up offline.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        network(ConnectivityManager.TYPE_MOBILE);
        search("love");
        await(() -> rows(XM).size() == 5 && rows(JD).size() == 5);
        for (int list : new int[]{XM, JD}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Position 0 is these lists' header row; its ad-loading group must be GONE once the
            // search is done online.
            assertEquals(View.GONE, list(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gp_ad_loading).getVisibility());
        }
    }

    @Test
    public void playNeedsWifiWhileNetworkPlayIsOff() throws Exception {
        search("love");
        await(() -> rows(XM).size() == 5 && rows(JD).size() == 5 && rows(SC).size() == 5 && rows(TX).size() == 5);
        // 1 turns network play off; tearDown puts 0 back.
        PrefsHelper.getInstance().putInt("status_network_play", 1);
        for (int list : PAGES) {
            choose(list, 0, R.id.tv_menu_play);
            // On mobile data, play is refused with a toast and no activity starts.
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(activity.getString(R.string.str_play_only_wifi), ShadowToast.getTextOfLatestToast());
            // Cleared so each page's toast is checked on its own.
            ShadowToast.reset();
        }
        network(ConnectivityManager.TYPE_WIFI);
        for (int list : PAGES) {
            choose(list, 0, R.id.tv_menu_play);
            assertPlayer(shadowOf(activity).getNextStartedActivity(), 0, list == SC ? "sound_cloud_page" : "search_page");
        }
    }

    @Test
    public void emptyKeywordShowsTheTipAndNoMatchShowsTheEmptyView() throws Exception {
        // An empty keyword only shows the tip; settle then confirms no page loads anything.
        search("");
        assertEquals(activity.getString(R.string.search_not_empty_tip), ShadowToast.getTextOfLatestToast());
        settle();
        for (int list : PAGES) {
            assertEquals(0, rows(list).size());
        }

        // A search that finds nothing replaces the rows of the one before.
        search("love");
        await(() -> rows(XM).size() == 5 && rows(JD).size() == 5 && rows(SC).size() == 5 && rows(TX).size() == 5);
        search("zzz");
        // shownMessage stays null until a list is emptied and shows its empty view.
        await(() -> shownMessage(XM) != null && shownMessage(JD) != null && shownMessage(SC) != null && shownMessage(TX) != null);
        for (int list : PAGES) {
            assertEquals(activity.getString(R.string.empty_view_empty), shownMessage(list));
        }
    }

    @Test
    public void serverDownShowsTheErrorViewAndTappingItRetries() throws Exception {
        // Stopped before searching, so every page's request fails.
        server.stop();
        search("love");
        await(() -> shownMessage(XM) != null && shownMessage(JD) != null && shownMessage(SC) != null && shownMessage(TX) != null);
        for (int list : PAGES) {
            assertEquals(activity.getString(R.string.empty_view_error), shownMessage(list));
        }

        server = MusicServicesServer.start(0);
        AppConstants.SERVICE_HOST = server.baseUrl();
        for (int list : PAGES) {
            ((BaseQuickAdapter<?, ?>) list(list).getAdapter()).getEmptyView().performClick();
            await(() -> rows(list).size() == 5);
        }
    }

    /** The app's click (500 ms) and toast (2 s) throttles read the wall clock: let them pass, as a user's pause would. */
    private static void pause() throws Exception {
        // Zeroing both timestamps makes the next click or toast count as long after the last,
        // whatever the wall clock reads.
        for (Field field : new Field[]{ClickUtils.class.getDeclaredField("lastClickTime"), ToastUtils.class.getDeclaredField("lastShowTime")}) {
            field.setAccessible(true);
            field.setLong(null, 0);
        }
    }

    private void search(String keyword) throws Exception {
        pause();
        EditText input = activity.findViewById(R.id.search_input);
        input.setText(keyword);
        // The IME search action starts the search as the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private RecyclerView list(int list) {
        return activity.findViewById(list);
    }

    private List<?> rows(int list) {
        return ((BaseQuickAdapter<?, ?>) list(list).getAdapter()).getData();
    }

    private SongInfo song(int list, int index) {
        return (SongInfo) rows(list).get(index);
    }

    /** The message of the empty/error view while the list shows it, else null. */
    private String shownMessage(int list) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list(list).getAdapter();
        // Null while rows exist or no empty view is set, which keeps await polling.
        if (adapter.getEmptyView() == null || !adapter.getData().isEmpty()) return null;
        // The message is the first child of the empty view's group.
        return ((TextView) ((ViewGroup) adapter.getEmptyView()).getChildAt(0)).getText().toString();
    }

    /** Taps the song's row, then the menu item. */
    private void choose(int list, int index, int item) throws Exception {
        pause();
        // Idling 100 ms lets the list lay out, so a holder exists at the position looked up next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // XM and JD carry one header row, so song i sits at adapter position i + 1.
        int header = list == XM || list == JD ? 1 : 0;
        list(list).findViewHolderForAdapterPosition(index + header).itemView.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The row tap must open the menu, and picking an item must close it.
        assertTrue(menu.isShowing());
        menu.findViewById(item).performClick();
        assertFalse(menu.isShowing());
    }

    private void scrollToEnd(int list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Scrolling up by 1 first ensures the long scroll really moves to the end, even when the
        // list already sits there.
        list(list).scrollBy(0, -1);
        list(list).scrollBy(0, 1_000_000);
    }

    private void assertPlayer(Intent intent, int index, String source) {
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(index, intent.getIntExtra("EXTRA_INDEX", -1));
        assertEquals(source, intent.getStringExtra("source_from"));
        // The player reads its songs from SongListCache: all five LOVE songs, in catalogue order.
        List<SongInfo> cached = SongListCache.getInstance().get("song_info_list");
        assertEquals(5, cached.size());
        assertEquals(LOVE[index], cached.get(index).getSongName());
    }

    private void assertDownload(int id, String url, String fileName) {
        DownloadManager.Request request = downloads().getRequest(id);
        assertEquals(url, shadowOf(request).getUri().toString());
        assertEquals(fileName, shadowOf(request).getDestination().getLastPathSegment());
    }

    private ShadowDownloadManager downloads() {
        return shadowOf(activity.getSystemService(DownloadManager.class));
    }

    private void network(int type) {
        // A connected NetworkInfo of the given type; the app's wifi-only play check reads it.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        await(done, 10000);
        // Only this overload fails the test on a timeout.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void await(BooleanSupplier done, long millis) throws InterruptedException {
        // Polls every 20 ms, idling the main looper each time, until done holds or millis pass; on
        // timeout it returns without failing.
        for (long waited = 0; waited < millis && !done.getAsBoolean(); waited += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Gives a request that should not happen time to arrive. */
    private static void settle() throws InterruptedException {
        // A condition that never holds, so this always waits the full 500 ms.
        await(() -> false, 500);
    }
}
