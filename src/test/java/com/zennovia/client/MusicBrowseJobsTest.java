/*
 * Robolectric tests drive the app's music screens against the store behind AppRun.server(). Each
 * test signs a user in or stays logged out, reaches a screen by clicking, and waits with
 * AppRun.until for the asynchronous lists to fill. It then compares what the adapters hold, often
 * read from private fields through ReflectionHelpers, with lists computed from the store's tables.
 * The store carries rows across tests, so expectations are recomputed from it rather than fixed,
 * and helper scans and inserts lock on the store object.
 */
package com.zennovia.client;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.model.OtherUser;
import com.zennovia.client.model.TagInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.MusicListActivity;
import com.zennovia.client.ui.activity.MyMusicActivity;
import com.zennovia.client.ui.activity.ReadHomeActivity;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Music channel, all shared music, a user's music. */
@RunWith(RobolectricTestRunner.class)
public class MusicBrowseJobsTest {
    /**
     * Shared store that the app's requests read and write; tests seed rows into it and check its
     * tables after UI actions.
     */
    private Store store;

    /**
     * Runs before each test and resets preferences and the play list, so a sign-in or track from
     * an earlier test does not carry over.
     */
    @Before
    public void server() {
        store = AppRun.server().store;
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
        PreferenceUtils.putString("com.zennovia.client.userinfo", "");
        // Clearing the current track lets the wait after tapping a programme see only the track
        // that tap set.
        PlayList.getInstance().setCurrent(null);
    }

    // ---- the jobs ----

    @Test
    public void musicChannelShowsChannelsSharedMusicRadiosAndMusicians() {
        // The signed-in uid is kept so the follow row written later can be matched to this user.
        Object me = AppRun.signIn("music fan").get("uid");
        ReadHomeActivity home = musicChannel();
        RecyclerView channels = home.findViewById(R.id.fragment_music_home_channel_recycle_view);
        RecyclerView shared = home.findViewById(R.id.fragment_music_home_share_recycle_view);
        GridView original = home.findViewById(R.id.fragment_music_original_ting_grid);
        GridView cover = home.findViewById(R.id.fragment_music_cover_ting_grid);
        LinearListView musicians = home.findViewById(R.id.fragment_music_home_popular_list);
        // Each panel loads on its own, so nothing is read until all five adapters are set.
        AppRun.until(() -> channels.getAdapter() != null && shared.getAdapter() != null && original.getAdapter() != null
                && cover.getAdapter() != null && musicians.getAdapter() != null);
        // Channels: the tags of music posts, the most used first.
        TagInfo top = ReflectionHelpers.<List<TagInfo>>getField(channels.getAdapter(), "data").get(0);
        // The count shown on the first channel must equal the number of music posts in the store
        // carrying that tag.
        assertEquals(tagged(top.getTag()), top.getCount());
        assertTrue(top.getCount() > 0);
        // Shared music: the posts, most liked first.
        List<String> ids = new ArrayList<>();
        for (ContentInfo c : ReflectionHelpers.<List<ContentInfo>>getField(shared.getAdapter(), "data")) ids.add(c.getId());
        // The shared panel holds exactly the top six by likes, in the same order hot() computes.
        assertEquals(hot(6), ids);
        // "All" beside the original songs opens that radio.
        home.findViewById(R.id.fragment_music_home_all_original).performClick();
        TextView radio = AppRun.open(AppRun.nextStarted(home)).findViewById(R.id.title_bar_title_tx);
        AppRun.until(() -> "Original songs".equals(radio.getText().toString()));
        // The original and cover radios' programmes, newest first; tapping one plays it.
        assertEquals("Paper boats (original)", ((TingInfo) original.getAdapter().getItem(0)).getTitle());
        // Only two original programmes are listed; the cover grid is checked by its first title
        // alone.
        assertEquals(2, original.getAdapter().getCount());
        assertEquals("Moon river (cover)", ((TingInfo) cover.getAdapter().getItem(0)).getTitle());
        // Builds the row view for the second original and taps it, which should make that
        // programme current and start the player service.
        original.getAdapter().getView(1, null, original).performClick();
        AppRun.until(() -> PlayList.getInstance().getCurrent() != null);
        assertEquals("Lake at night (original)", PlayList.getInstance().getCurrent().getTitle());
        // The service start may lag the play-list change, so the test waits for it before taking
        // the intent.
        AppRun.until(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent play = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
        // Musicians with their programmes; follow one.
        int at = musician(musicians, "Wen Hu");
        OtherUser wen = (OtherUser) musicians.getAdapter().getItem(at);
        assertEquals(3, wen.getTings().size());
        // LinearListView children line up with adapter positions, so the child at the musician's
        // index holds that row's follow button.
        musicians.getChildAt(at).findViewById(R.id.adapter_music_popular_status_img).performClick();
        // The adapter's own OtherUser object is polled, so the follow must update it in place to
        // status 1.
        AppRun.until(() -> wen.getStatus() == 1);
        assertTrue(follows(me, wen.getUid()));
    }

    @Test
    public void allSharedMusicListsHotAndNew() {
        Map<String, Object> boat = store.find("contents", "title", "Boat song");
        // New listeners like it until it leads, whatever the other tests liked before.
        int top = likes(hot(1).get(0));
        synchronized (store) {
            // Adds likes from new users until this post has one more than the current leader; with
            // the leader at 5 and this post at 2, i runs 2 to 5, inserting 4 likes for a total of
            // 6.
            for (int i = likes(String.valueOf(boat.get("id"))); i <= top; i++) {
                store.insert("likes", row("id", store.nextId(), "contentid", boat.get("id"), "uid", AppRun.signIn("liker " + i).get("uid")));
            }
        }
        // Clears the stored user info again, as the setup does, after the sign-ins in the loop.
        PreferenceUtils.putString("com.zennovia.client.userinfo", "");
        ReadHomeActivity home = musicChannel();
        home.findViewById(R.id.fragment_music_home_all_share_view).performClick();
        Intent next = AppRun.nextStarted(home);
        assertEquals(MusicListActivity.class.getName(), next.getComponent().getClassName());
        MusicListActivity all = AppRun.open(next);
        ListView hotList = page(all, 0);
        AppRun.until(() -> hotList.getAdapter() instanceof HeaderViewListAdapter);
        assertEquals(hot(10), ids(hotList));
        // Confirms the seeded post really leads, so the hot list's first row is a known post.
        assertEquals(boat.get("id"), hot(1).get(0));
        // The new tab must be selected before its fragment creates a view.
        ListView newList = page(all, 1);
        AppRun.until(() -> newList.getAdapter() instanceof HeaderViewListAdapter);
        assertEquals(newest(10), ids(newList));
    }

    @Test
    public void myMusicListsAUsersPostsAndLikes() {
        Object me = AppRun.signIn("listener").get("uid");
        Map<String, Object> wen = store.find("users", "uname", "Wen Hu");
        // Nothing in the program starts this screen (only the old PersonalFragment did): opened as it would be.
        MyMusicActivity mine = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MyMusicActivity.class).putExtra("extra_id", String.valueOf(wen.get("uid"))));
        ListView list = mine.findViewById(R.id.my_music_list);
        AppRun.until(() -> list.getAdapter() instanceof HeaderViewListAdapter);
        List<String> expected = new ArrayList<>();
        // Expected rows are this user's music posts in newest-first order, taken from the first
        // 100 live posts.
        for (String id : newest(100)) if (wen.get("uid").equals(store.find("contents", "id", id).get("uid"))) expected.add(id);
        List<String> shown = new ArrayList<>();
        Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) shown.add(((ContentInfo) rows.getItem(i)).getId());
        assertEquals(expected, shown);
        ContentInfo first = (ContentInfo) rows.getItem(0);
        // Taps the like control on a freshly built view of the first row; the ContentInfo it
        // updates is the same object held in first.
        rows.getView(0, null, list).findViewById(R.id.adapter_common_footer_like_view).performClick();
        AppRun.until(() -> first.getIsLike() == 1);
        assertTrue(liked(me, first.getId()));
    }

    // ---- rules and error paths ----

    @Test
    public void followingAMusicianWhenLoggedOutIsRefused() {
        ReadHomeActivity home = musicChannel();
        LinearListView musicians = home.findViewById(R.id.fragment_music_home_popular_list);
        AppRun.until(() -> musicians.getAdapter() != null);
        int at = musician(musicians, "Wen Hu");
        musicians.getChildAt(at).findViewById(R.id.adapter_music_popular_status_img).performClick();
        AppRun.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // The refused follow leaves the musician's status at 0.
        assertEquals(0, ((OtherUser) musicians.getAdapter().getItem(at)).getStatus());
    }

    @Test
    public void newTabPagesOnAfterTheLastShownPost() {
        Object uid = store.find("users", "uname", "Wen Hu").get("uid");
        synchronized (store) {
            for (int i = 0; i < 10; i++) {
                // Ten new music posts get the highest ids, so newest(10) is exactly these and the
                // first page shows only them; the next page must then bring the ten posts that
                // come before them.
                store.insert("contents", row("id", store.nextId(), "typeName", "music", "uid", uid, "title", "Demo " + i, "desc", "",
                        "songid", "17700" + i, "time", 1L, "views", 0));
            }
        }
        ReadHomeActivity home = musicChannel();
        home.findViewById(R.id.fragment_music_home_all_share_view).performClick();
        MusicListActivity all = AppRun.open(AppRun.nextStarted(home));
        ListView newList = page(all, 1);
        AppRun.until(() -> newList.getAdapter() instanceof HeaderViewListAdapter);
        assertEquals(newest(10), ids(newList));
        // The tab fragments sit in a private list of the container fragment; index 1 is the new
        // tab, which implements LoadMore.
        Fragment newTab = ReflectionHelpers.<List<Fragment>>getField(all.getSupportFragmentManager().findFragmentById(R.id.music_list_content), "fragmentArrayList").get(1);
        ((LoadMore) newTab).loadMore();
        AppRun.until(() -> ids(newList).size() > 10);
        // After one more page the list holds the newest twenty in order, with no gap or repeat at
        // the page boundary.
        assertEquals(newest(20), ids(newList));
    }

    @Test
    public void myMusicOfAUserWithoutMusicShowsTheEmptyView() {
        Object me = AppRun.signIn("quiet").get("uid");
        MyMusicActivity mine = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MyMusicActivity.class).putExtra("extra_id", String.valueOf(me)));
        View empty = mine.findViewById(R.id.fragment_cafe_no_content_other);
        AppRun.until(() -> empty.getVisibility() == View.VISIBLE);
        // A user with no music gets the empty view, and the list is never given an adapter.
        assertNull(((ListView) mine.findViewById(R.id.my_music_list)).getAdapter());
    }

    // ---- helpers ----

    /** The app's start, then the Music channel of the home tab's channel panel. */
    private ReadHomeActivity musicChannel() {
        // Starts the main screen from the intent AppStartTest.skipSplash returns, then opens the
        // channel panel holding the music entry.
        MainActivity main = AppRun.open(AppStartTest.skipSplash());
        main.showOtherChannel();
        main.findViewById(R.id.home_channel_music_layout).performClick();
        return AppRun.open(AppRun.nextStarted(main));
    }

    /** Tab i (0 hot, 1 new) of all shared music, selected, and its list. */
    private ListView page(MusicListActivity all, int i) {
        ((TabLayout) all.findViewById(R.id.fragment_music_tab)).getTabAt(i).select();
        // The fragment in music_list_content keeps one fragment per tab, in tab order.
        Fragment list = all.getSupportFragmentManager().findFragmentById(R.id.music_list_content);
        Fragment tab = ReflectionHelpers.<List<Fragment>>getField(list, "fragmentArrayList").get(i);
        // A tab's view is null until its fragment is created after selection.
        AppRun.until(() -> tab.getView() != null);
        return tab.getView().findViewById(R.id.fragment_music_list);
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Rows are unwrapped from the header adapter and identified by their content's id, not the
        // row object.
        for (int i = 0; i < rows.getCount(); i++) ids.add(((NewFeedItemInfo) rows.getItem(i)).getContent().getContentId());
        return ids;
    }

    /** The stand-in's live music posts, newest first (the first n). */
    private List<String> newest(int n) {
        List<String> ids = new ArrayList<>();
        synchronized (store) {
            for (Map<String, Object> c : store.table("contents")) {
                // Both checks go through String.valueOf, so a deleted flag stored as the string or
                // the number 1 counts as deleted, and a missing flag counts as live.
                if ("music".equals(c.get("typeName")) && !"1".equals(String.valueOf(c.get("deleted")))) ids.add(String.valueOf(c.get("id")));
            }
        }
        // Ids compare as longs, so 10 sorts before 9, which string order would reverse; "newest"
        // here means highest id, not the time column.
        ids.sort((a, b) -> Long.compare(Long.parseLong(b), Long.parseLong(a)));
        // The sublist is copied so callers get an independent list; an n above the size returns
        // every live post.
        return new ArrayList<>(ids.subList(0, Math.min(n, ids.size())));
    }

    /** The same, most liked first (equal ones newest first). */
    private List<String> hot(int n) {
        // Starts from the full newest-first order so that ties keep it.
        List<String> ids = newest(Integer.MAX_VALUE);
        // List.sort is stable, so posts with equal likes stay newest first; ids 9, 8, 7 with 1, 3,
        // 1 likes sort to 8, 9, 7.
        ids.sort((a, b) -> likes(b) - likes(a));
        return new ArrayList<>(ids.subList(0, Math.min(n, ids.size())));
    }

    /**
     * Counts like rows for the post, matching its id as text so numeric and string ids compare
     * equal.
     */
    private int likes(String contentid) {
        int n = 0;
        synchronized (store) {
            for (Map<String, Object> l : store.table("likes")) if (contentid.equals(String.valueOf(l.get("contentid")))) n++;
        }
        return n;
    }

    /**
     * Counts music posts whose tag equals the given one exactly.
     */
    private int tagged(String tag) {
        int n = 0;
        synchronized (store) {
            for (Map<String, Object> c : store.table("contents")) if ("music".equals(c.get("typeName")) && tag.equals(c.get("tag"))) n++;
        }
        return n;
    }

    /**
     * Finds the adapter position of the musician whose name matches.
     */
    private static int musician(LinearListView musicians, String name) {
        for (int i = 0; i < musicians.getAdapter().getCount(); i++) {
            if (name.equals(((OtherUser) musicians.getAdapter().getItem(i)).getUname())) return i;
        }
        // An AssertionError fails the test with the missing name instead of returning a bad index.
        throw new AssertionError(name + " is not listed");
    }

    private boolean follows(Object uid, Object touid) {
        synchronized (store) {
            for (Map<String, Object> f : store.table("follows")) {
                // Both ids are turned into text, so a follow row with numeric ids matches uids
                // given as strings.
                if (String.valueOf(uid).equals(String.valueOf(f.get("uid"))) && String.valueOf(touid).equals(String.valueOf(f.get("touid")))) return true;
            }
        }
        return false;
    }

    /**
     * True once any like row links this user to this post, compared as text like follows.
     */
    private boolean liked(Object uid, Object contentid) {
        synchronized (store) {
            for (Map<String, Object> l : store.table("likes")) {
                if (String.valueOf(uid).equals(String.valueOf(l.get("uid"))) && String.valueOf(contentid).equals(String.valueOf(l.get("contentid")))) return true;
            }
        }
        return false;
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> r = new java.util.LinkedHashMap<>();
        // Arguments alternate key and value, and insertion order is kept; an odd count would throw
        // on the missing value, and a key that is not a String would fail its cast.
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }
}
