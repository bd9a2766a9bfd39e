/*
 * Runs the app under Robolectric to check two music flows: playing a post's song from the home
 * feed, and writing, previewing and publishing a music post. Each test signs in a fresh user,
 * opens MainActivity and drives views by clicks. The test then checks the screens, the shared
 * SongQueue and rows in the Store returned by AppRun.players(). Services are not started by the
 * framework here: startedPlayer builds XiamiPlayerService from the first Intent sent to it, and
 * ServiceRun.next hands it each later one. The queue is shared by the whole process, so it is
 * reset before every test.
 */
package com.zennovia.client;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennovia.client.home.view.HomeContainerFragment;
import com.zennovia.client.home.view.HomeFragment;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.model.OnlineSong;
import com.zennovia.client.player.SongQueue;
import com.zennovia.client.player.XiamiPlayerService;
import com.zennovia.client.ui.activity.AddCollInfoActivity;
import com.zennovia.client.ui.activity.FeedDetailActivity;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.MusicActivity;
import com.zennovia.client.ui.activity.WriteMusicActivity;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A song played from a music post, and a music post written, previewed and published. */
@RunWith(RobolectricTestRunner.class)
public class SongJobsTest {
    /**
     * Gives access to the tables the app reads and writes, such as songs and contents, so tests
     * can look up or change rows directly.
     */
    private Store store;

    @Before
    public void server() {
        store = AppRun.players();
        // These two flags are set before every test so each run starts from the same preference
        // state, whatever an earlier test left.
        PreferenceUtils.putBoolean("com.zennovia.client.guide_home", true);
        PreferenceUtils.putBoolean("com.zennovia.client.secret_timeline_feed", false);
        // The song queue is one per process.
        SongQueue.getInstance().setSongs(new ArrayList<OnlineSong>());
        // With an empty list and index -1 there is no current song, so a test cannot pick up a
        // song queued by an earlier test.
        SongQueue.getInstance().setCurrentIndex(-1);
    }

    // ---- play a song ----

    @Test
    public void musicPostFromTheFeedPlaysItsSongAndToggles() {
        // store.nextId() makes each user name unique, so tests sharing the store do not reuse an
        // account.
        AppRun.signIn("Listener" + store.nextId());
        MainActivity main = AppRun.open(AppStartTest.skipSplash());
        FeedDetailActivity page = openFromFeed(main, "1770409");
        assertEquals("Slow Tide", text(page, R.id.include_music_name_textView));

        // The page starts playback by sending an Intent to the player service, and this builds the
        // service from that Intent.
        ServiceRun player = startedPlayer();
        AppRun.until(() -> player.media().isPlaying());
        Map<String, Object> song = store.find("songs", "songId", 1770409L);
        // The shadow player records the source it was given, so this checks that the listenFile
        // URL stored for song 1770409 is the one being played.
        assertEquals(DataSource.toDataSource((String) song.get("listenFile")), Shadows.shadowOf(player.media()).getDataSource());
        // The queue's current song must carry the id of the post whose page is open, not just the
        // same song.
        assertEquals(page.getIntent().getStringExtra("extra_id"), SongQueue.getInstance().getCurrentSong().getContentId());

        // The cover on the page pauses and resumes the song.
        page.findViewById(R.id.include_music_cover_imageView).performClick();
        // The click sends a new Intent to the service, and next() delivers it; without this call
        // the pause would never reach the service.
        player.next();
        assertFalse(player.media().isPlaying());
        page.findViewById(R.id.include_music_cover_imageView).performClick();
        player.next();
        assertTrue(player.media().isPlaying());

        // While the song plays, MainActivity's player icon opens the post's music page.
        View icon = main.findViewById(R.id.main_global_music_img);
        AppRun.until(() -> icon.getVisibility() == View.VISIBLE);
        icon.performClick();
        Intent next = AppRun.nextStarted(main, MusicActivity.class);
        MusicActivity music = AppRun.open(next);
        AppRun.until(() -> "Slow Tide".equals(text(music, R.id.music_song_name_tx)));
        assertEquals("On repeat this week.", text(music, R.id.music_content_tx));
    }

    // ---- write and publish a music post ----

    @Test
    public void searchPickPreviewAndPublishAMusicPost() {
        Map<String, Object> me = AppRun.signIn("Writer" + store.nextId());
        MainActivity main = AppRun.open(AppStartTest.skipSplash());
        WriteMusicActivity write = newMusicPost(main);

        ListView results = search(write, "tide");
        // The word "tide" must match exactly two songs, in this order, so that position 1 in pick
        // below is Tide Pools.
        AppRun.until(() -> results.getAdapter() != null && results.getAdapter().getCount() == 2);
        assertEquals("Slow Tide", ((OnlineSong) results.getAdapter().getItem(0)).getSongName());
        assertEquals("Tide Pools", ((OnlineSong) results.getAdapter().getItem(1)).getSongName());
        pick(results, 1);
        // The write screen shows the picked song as its name and artist joined by "---".
        AppRun.until(() -> "Tide Pools---Grey Gulls".equals(text(write, R.id.write_music_song_name_tx)));

        write.findViewById(R.id.write_music_play_view).performClick();
        ServiceRun preview = startedPlayer();
        AppRun.until(() -> preview.media().isPlaying());
        // Song 1802233 is Tide Pools, and the preview must play its stored listenFile.
        assertEquals(DataSource.toDataSource((String) store.find("songs", "songId", 1802233L).get("listenFile")),
                Shadows.shadowOf(preview.media()).getDataSource());

        ((EditText) write.findViewById(R.id.write_music_title_edit)).setText("Tide tune");
        ((EditText) write.findViewById(R.id.write_music_content_edit)).setText("Low water, slow song.");
        // Publishing finishes the write screen and starts AddCollInfoActivity, whose extra_id is
        // the id of the new contents row.
        write.findViewById(R.id.title_bar_right_tx).performClick();
        AppRun.until(write::isFinishing);
        Intent coll = AppRun.nextStarted(write, AddCollInfoActivity.class);
        assertNotNull(coll);
        Map<String, Object> row = store.find("contents", "id", coll.getStringExtra("extra_id"));
        assertEquals("music", row.get("typeName"));
        assertEquals("1802233", row.get("songid"));
        assertEquals("Tide tune", row.get("title"));
        // Both sides go through String.valueOf because the user map and the row need not store uid
        // as the same type.
        assertEquals(String.valueOf(me.get("uid")), String.valueOf(row.get("uid")));

        // The post is on the home feed, and its page plays the song picked.
        MainActivity again = AppRun.open(AppStartTest.skipSplash());
        FeedDetailActivity page = openFromFeed(again, "1802233");
        assertEquals(row.get("id"), page.getIntent().getStringExtra("extra_id"));
        assertEquals("Tide Pools", text(page, R.id.include_music_name_textView));
    }

    // ---- rules and error paths ----

    /** The write screen's own checks: a title first, then a song; nothing reaches the stand-in. */
    @Test
    public void publishingWithoutTitleOrSongIsRefused() {
        AppRun.signIn("Writer" + store.nextId());
        WriteMusicActivity write = newMusicPost(AppRun.open(AppStartTest.skipSplash()));
        // The table size is saved so the test can prove at the end that neither refused publish
        // added a row.
        int posts = store.table("contents").size();
        ((EditText) write.findViewById(R.id.write_music_content_edit)).setText("No title yet.");
        write.findViewById(R.id.title_bar_right_tx).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.write_music_title_edit)).setText("A title");
        write.findViewById(R.id.title_bar_right_tx).performClick();
        assertEquals("请选择歌曲", ShadowToast.getTextOfLatestToast());
        // The condition holds at once, so AppRun.until adds no waiting of its own before the check
        // that the screen is still open.
        AppRun.until(() -> true);
        assertFalse(write.isFinishing());
        assertEquals(posts, store.table("contents").size());
    }

    /** A search that finds nothing says so; a song gone from the service when picked gives the not-found toast and no song. */
    @Test
    public void unknownSongsAreReported() {
        AppRun.signIn("Writer" + store.nextId());
        WriteMusicActivity write = newMusicPost(AppRun.open(AppStartTest.skipSplash()));
        search(write, "no such tune");
        AppRun.until(() -> "没有搜索到结果".equals(ShadowToast.getTextOfLatestToast()));

        ListView results = search(write, "ferry");
        AppRun.until(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        Map<String, Object> ferry = store.find("songs", "songName", "Night Ferry");
        // The song is removed only after the search has listed it, so the search still finds it
        // but the later lookup on pick does not.
        synchronized (store) { store.table("songs").remove(ferry); }
        try {
            pick(results, 0);
            AppRun.until(() -> "由于版权问题,歌曲信息无法获取".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, write.findViewById(R.id.write_music_play_view).getVisibility());
            // Drains every service start queued so far, so the check after the click below sees
            // only what that click started.
            while (Shadows.shadowOf(app()).getNextStartedService() != null) { }
            write.findViewById(R.id.write_music_play_view).performClick();
            assertNull(Shadows.shadowOf(app()).getNextStartedService());
        } finally {
            // The song row is put back even if an assertion fails, since later tests look it up by
            // name.
            synchronized (store) { store.table("songs").add(ferry); }
        }
    }

    // ---- helpers ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String text(android.app.Activity a, int id) {
        // Every id passed here must belong to a TextView, or the cast fails.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Long-press on the centre button, then the music choice of the write dialog. */
    private static WriteMusicActivity newMusicPost(MainActivity main) {
        main.findViewById(R.id.main_public_view).performLongClick();
        AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog write = ShadowDialog.getLatestDialog();
        write.findViewById(R.id.dialog_write_music_imageView).performClick();
        Intent next = AppRun.nextStarted(main);
        // nextStarted is called without a class here, so the target class is checked separately.
        assertEquals(WriteMusicActivity.class.getName(), next.getComponent().getClassName());
        return AppRun.open(next);
    }

    /** The add button opens the search popup; typing a word searches. */
    private static ListView search(WriteMusicActivity write, String word) {
        write.findViewById(R.id.write_music_add_img).performClick();
        // The add button shows a popup window, and the search field and results list are found in
        // its content view.
        View popup = Shadows.shadowOf(app()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.pop_music_edit)).setText(word);
        return popup.findViewById(R.id.pop_music_list);
    }

    private static void pick(ListView results, int position) {
        // A fresh row view is built from the adapter, so the item need not be on screen; its
        // position is also passed as the id.
        results.performItemClick(results.getAdapter().getView(position, null, results), position, position);
    }

    /** The home feed, scrolled until the music post of that song shows, and its card tapped. */
    private static FeedDetailActivity openFromFeed(MainActivity main, String songid) {
        // One-element arrays let the lambdas below store results, since lambdas cannot assign to
        // local variables.
        HomeFragment[] home = {null};
        AppRun.until(() -> {
            Fragment page = main.getSupportFragmentManager().findFragmentByTag("Home");
            if (page == null) return false;
            // The home fragment sits two levels down: the "Home" fragment holds a
            // HomeContainerFragment, which holds the fragment tagged homeFragment.
            for (Fragment f : page.getChildFragmentManager().getFragments()) {
                if (f instanceof HomeContainerFragment) home[0] = (HomeFragment) f.getChildFragmentManager().findFragmentByTag("homeFragment");
            }
            return home[0] != null && home[0].getView() != null;
        });
        ListView feed = home[0].getView().findViewById(R.id.swipe_target);
        int[] pos = {-1};
        AppRun.until(() -> {
            // The loop does not stop at a match, so if two posts share the song, pos keeps the
            // last one.
            for (int i = 0; i < feed.getCount(); i++) {
                Object o = feed.getItemAtPosition(i);
                if (o instanceof NewFeedItemInfo && "music".equals(((NewFeedItemInfo) o).getContent().getTypeName())
                        && songid.equals(((NewFeedItemInfo) o).getContent().getSong().getSongid())) pos[0] = i;
            }
            // The list is scrolled by half its height on every pass, even after a match was found.
            feed.scrollListBy(feed.getHeight() / 2);
            return pos[0] >= 0;
        });
        // The card is clicked in a row built straight from the adapter at pos, so it works whether
        // or not that row is visible.
        feed.getAdapter().getView(pos[0], null, feed).findViewById(R.id.adapter_home_feed_list_common_view).performClick();
        Intent next = AppRun.nextStarted(main, FeedDetailActivity.class);
        FeedDetailActivity page = AppRun.open(next);
        // The page counts as loaded once the header name is no longer empty.
        AppRun.until(() -> !text(page, R.id.header_feed_detail_name_textView).isEmpty());
        return page;
    }

    /** XiamiPlayerService, built from the Intent the app started it with, and fed each later Intent as the system does. */
    private static ServiceRun startedPlayer() {
        Intent started = nextPlayerIntent();
        assertEquals(XiamiPlayerService.ACTION_PLAYER_START, started.getAction());
        // The first command uses startId 1, which matches ServiceRun.startId, so next() continues
        // from 2.
        return new ServiceRun(Robolectric.buildService(XiamiPlayerService.class, started).create().startCommand(0, 1).get());
    }

    private static Intent nextPlayerIntent() {
        Intent[] found = {null};
        AppRun.until(() -> {
            Intent i;
            // Intents for other services are taken off the queue and dropped. The loop stops at
            // the first player Intent, so any later ones stay queued for the next call.
            while (found[0] == null && (i = Shadows.shadowOf(app()).getNextStartedService()) != null) {
                if (XiamiPlayerService.class.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Holds a service built by hand together with the last start id it was given.
     */
    private static final class ServiceRun {
        final XiamiPlayerService service;
        int startId = 1;

        ServiceRun(XiamiPlayerService service) {
            this.service = service;
        }

        /** The player the service plays through. */
        MediaPlayer media() {
            try {
                // The private musicPlayer field is read on every call, so callers always get the
                // player the service holds at that moment.
                java.lang.reflect.Field f = XiamiPlayerService.class.getDeclaredField("musicPlayer");
                f.setAccessible(true);
                return (MediaPlayer) f.get(service);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        void next() {
            // Each delivery raises startId by one, as repeated starts of a running service do, and
            // then lets queued work run.
            service.onStartCommand(nextPlayerIntent(), 0, ++startId);
            AppRun.until(() -> true);
        }
    }
}
