/*
 * These Robolectric tests drive the app's download flow from the player's download entry to a file
 * on disk, a database row and the "me" tab's download list. Each test first rebinds the download
 * database manager and the global download manager to the current application, and sets Wi-Fi as
 * the active network. A request must be tapped before runDownloads, because runDownloads polls the
 * application's started-service queue for DownloadService intents the app queues from another
 * thread. Tests then poll the global manager's tasks until they reach a terminal status, and check
 * toasts, files, rows and list items.
 */
package com.zennovia.client;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.db.DownLoadDbManager;
import com.zennovia.client.download.DownloadManagerImpl;
import com.zennovia.client.download.DownloadService;
import com.zennovia.client.download.DownloadTask;
import com.zennovia.client.http.ApiUrls;
import com.zennovia.client.model.DownLoadBean;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.model.TodayInfo;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.MyDownloadActivity;
import com.zennovia.client.ui.activity.PlayerActivity;
import com.zennovia.client.ui.activity.SetActivity;
import com.zennovia.client.ui.fragment.FeedFragment;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.view.MyFragmentTabHost;
import com.zennovia.standin.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Downloads: a programme saved from the player plays offline; the settings switch caches today's programmes. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    private Store store;
    private Map<String, Object> ting;
    private String tingid;

    @Before
    public void server() {
        // The store supplies the content rows the tests pick from and, in its files map, the audio
        // bytes a download is expected to write.
        store = AppRun.players();
        // The download table's manager is one per process and outlives a test's app and database: the one an earlier
        // test left is released and the app's download manager is built again on this test's database, as at a start.
        DownLoadDbManager.getInstance(app()).release();
        GlobalApp.mDownloadManager = new DownloadManagerImpl(app());
        // The ting found here fixes the id that every test pushes, downloads and looks up in the
        // database.
        ting = store.find("contents", "typeName", "ting");
        tingid = String.valueOf(ting.get("tingid"));
        // Wi-Fi is the default so downloads are not refused; the mobile-data test overrides it
        // before any tap.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void closeDownloads() {
        // Releasing after each test as well as before means no test leaves the shared manager
        // bound to its own application.
        DownLoadDbManager.getInstance(app()).release();
    }

    // ---- download a programme and play it offline ----

    @Test
    public void downloadedTingIsListedPlaysFromItsFileAndIsDeleted() throws Exception {
        MainActivity main = MusicJobsTest.pushTing(tingid);
        PlayerService player = MusicJobsTest.startPlayer(main);
        tapDownload(MusicJobsTest.openPlayer(main));
        // One tap queues exactly one request, so n is 1 and the service gets start id 1.
        runDownloads(1);
        DownloadTask task = onlyTask();
        AppRun.until(() -> task.getStatus() == DownloadTask.STATUS_COMPLETE);
        assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
        // The saved file carries the ting id with no extension, while the store keys the same
        // audio with ".wav"; the bytes must match exactly.
        File file = new File(AppConstants.MP3_DIR + "ting_" + tingid);
        assertArrayEquals(store.files.get("ting_" + tingid + ".wav"), Files.readAllBytes(file.toPath()));
        DownLoadBean row = DownLoadDbManager.getInstance(app()).getById(tingid);
        assertEquals(2, row.getIsDownLoad());

        // Start id 2 marks this as a later command to the already running player, sent the way the
        // notification's stop button sends it.
        player.onStartCommand(new Intent(PlayerService.ACTION_PLAYER_STOP), 0, 2);   // the notification's stop
        assertTrue(Shadows.shadowOf(player).isStoppedBySelf());
        // The shadow only records the self-stop, so onDestroy is called by hand to end the first
        // player before the offline one is built.
        player.onDestroy();
        MyDownloadActivity downloads = downloads(main);
        ListView list = downloads.findViewById(R.id.my_download_list);
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        assertEquals(ting.get("title"), ((TextView) item.findViewById(R.id.adapter_my_download_title_tx)).getText().toString());
        item.performClick();
        // Clicking the list item asks for PlayerService; the test builds it from that queued
        // intent, as the system would, with start id 1.
        PlayerService offline = Robolectric.buildService(PlayerService.class, nextService(PlayerService.class)).create().startCommand(0, 1).get();
        MediaPlayer media = ReflectionHelpers.getField(offline, "player");
        // A data source equal to the local file path, not a remote address, shows playback comes
        // from the downloaded file.
        assertEquals(DataSource.toDataSource(file.getPath()), Shadows.shadowOf(media).getDataSource());
        AppRun.until(offline::isPlaying);

        downloads.findViewById(R.id.title_bar_right_tx).performClick();     // edit
        list.getAdapter().getView(0, null, list).performClick();            // select
        downloads.findViewById(R.id.my_download_delete_tx).performClick();
        // Deleting may finish after the click returns, so the test waits for the adapter to empty
        // before checking disk and database.
        AppRun.until(() -> list.getAdapter().getCount() == 0);
        assertFalse(file.exists());
        assertNull(DownLoadDbManager.getInstance(app()).getById(tingid));
    }

    // ---- auto-cache today's programmes ----

    @Test
    public void offlineSwitchOnWifiCachesTodaysTings() throws Exception {
        // Today's tings come from the first page of the same list the settings screen loads, so
        // their count sets how many requests to expect.
        List<String> today = todaysTings();
        assertFalse(today.isEmpty());
        MainActivity main = AppRun.open(AppStartTest.skipSplash());
        main.findViewById(R.id.main_set_view).performClick();
        SetActivity set = AppRun.open(AppRun.nextStarted(main));
        set.findViewById(R.id.fragment_set_auto_cache_switch_img).performClick();
        assertTrue(PreferenceUtils.getBoolean("com.zennovia.client.off.line"));
        // The switch queues one request per ting of today; with three tings the service gets start
        // ids 1, 2 and 3.
        runDownloads(today.size());
        DownLoadDbManager db = DownLoadDbManager.getInstance(app());
        AppRun.until(() -> today.stream().allMatch(db::hasDownloads));
        // Cached, not downloaded: the download list holds them as cache entries, and the offline cache keeps the newest two.
        for (DownloadTask t : GlobalApp.mDownloadManager.getAllDownloads()) assertEquals(1, t.getBean().getIsCache());
        List<TingInfo> cached = JSON.parseArray(PreferenceUtils.getString("cache_data_today_ting"), TingInfo.class);
        // With one ting of today the cache holds one entry; with three or more it holds two.
        assertEquals(Math.min(2, today.size()), cached.size());
        assertTrue(today.contains(cached.get(0).getTingid()));
    }

    // ---- rules and error paths ----

    @Test
    public void aSecondDownloadOfTheSameTingIsNotQueuedAgain() {
        MainActivity main = MusicJobsTest.pushTing(tingid);
        MusicJobsTest.startPlayer(main);
        PlayerActivity screen = MusicJobsTest.openPlayer(main);
        tapDownload(screen);
        DownloadService service = runDownloads(1);
        AppRun.until(() -> onlyTask().getStatus() == DownloadTask.STATUS_COMPLETE);
        tapDownload(screen);
        // The second request goes to the running service with start id 2; it must answer with the
        // toast and leave the single completed task alone.
        service.onStartCommand(nextService(DownloadService.class), 0, 2);
        assertEquals("已经下载过了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, GlobalApp.mDownloadManager.getAllDownloads().size());
    }

    @Test
    public void onMobileDataDownloadIsRefusedWhileTheSettingIsOff() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        MainActivity main = MusicJobsTest.pushTing(tingid);
        MusicJobsTest.startPlayer(main);
        tapDownload(MusicJobsTest.openPlayer(main));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("非WiFi环境下下载电台"));
        // A refused request would still be started from another thread, so the test waits briefly
        // before checking that no service was queued, since an absence can't be polled for.
        Thread.sleep(200);
        assertNull(Shadows.shadowOf(app()).getNextStartedService());
        assertTrue(GlobalApp.mDownloadManager.getAllDownloads().isEmpty());
    }

    @Test
    public void aDownloadThatIsNotFoundIsMarkedFailed() {
        MainActivity main = MusicJobsTest.pushTing(tingid);
        MusicJobsTest.startPlayer(main);
        PlayerActivity screen = MusicJobsTest.openPlayer(main);
        // Removing the audio makes the download find nothing; the finally block puts it back so
        // the shared store stays whole for later tests.
        byte[] audio = store.files.remove("ting_" + tingid + ".wav");
        try {
            tapDownload(screen);
            runDownloads(1);
            AppRun.until(() -> onlyTask().getStatus() == DownloadTask.STATUS_FAILED);
        } finally {
            store.files.put("ting_" + tingid + ".wav", audio);
        }
        // A failed task leaves no downloaded row for the id, yet the list below still shows it,
        // with its failure marker visible.
        assertFalse(DownLoadDbManager.getInstance(app()).hasDownloads(tingid));
        ListView list = downloads(main).findViewById(R.id.my_download_list);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.adapter_my_download_fail_view).getVisibility());
    }

    // ---- helpers ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** The player's "more" dialog, then its download entry. */
    private static void tapDownload(PlayerActivity screen) {
        screen.findViewById(R.id.play_more_img).performClick();
        // The latest dialog is the "more" dialog the previous click opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_player_more_download_view).performClick();
    }

    /** Runs DownloadService as the system does for the first of n requests, and gives it the others. */
    private static DownloadService runDownloads(int n) {
        DownloadService service = Robolectric.buildService(DownloadService.class, nextService(DownloadService.class)).create().startCommand(0, 1).get();
        // The first request goes through create and startCommand with start id 1; each later one
        // is handed over directly, so for n of 3, i 1 and 2 give start ids 2 and 3.
        for (int i = 1; i < n; i++) service.onStartCommand(nextService(DownloadService.class), 0, i + 1);
        return service;
    }

    /** The tings of today's list, as the stand-in serves it to the settings screen. */
    private static List<String> todaysTings() throws Exception {
        List<String> ids = new java.util.ArrayList<>();
        try (java.io.InputStream in = new java.net.URL(ApiUrls.todayUrl.replace("https:", "http:") + "?pageNum=1").openStream()) {
            for (TodayInfo t : JSON.parseArray(JSON.parseObject(new String(in.readAllBytes(), "UTF-8")).getString("data"), TodayInfo.class)) {
                // Only entries of type 2 carry a ting; other entries are skipped.
                if (t.getType() == 2) ids.add(t.getTingInfo().getTingid());
            }
        }
        return ids;
    }

    /** The next service of the class the app asked for (its download requests start from a thread). */
    private static Intent nextService(Class<?> c) {
        Intent[] found = new Intent[1];
        // Polling takes intents off the queue, so a started service of any other class met on the
        // way is dropped and cannot be read afterwards.
        AppRun.until(() -> {
            Intent i = Shadows.shadowOf(app()).getNextStartedService();
            if (i != null && c.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    private static DownloadTask onlyTask() {
        List<DownloadTask> all = GlobalApp.mDownloadManager.getAllDownloads();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** The "me" tab's downloads row. */
    private static MyDownloadActivity downloads(MainActivity main) {
        main.findViewById(R.id.main_my_rb).performClick();
        MyFragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // The tab switch commits its fragment later, so the fragment is looked up only once it is
        // resumed and has a view.
        AppRun.until(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
            return f instanceof FeedFragment && f.isResumed() && f.getView() != null;
        });
        FeedFragment tab = (FeedFragment) main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
        ListView header = tab.getView().findViewById(R.id.fragment_feed_list);
        // Position 0 of the feed list is its header, which holds the downloads row.
        header.getAdapter().getView(0, null, header).findViewById(R.id.header_feed_download_view).performClick();
        Intent next = AppRun.nextStarted(main, MyDownloadActivity.class);
        return AppRun.open(next);
    }
}
