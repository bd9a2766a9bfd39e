/*
 * Robolectric tests that start the app, sign users in through AppRun and seed rows straight into
 * the shared Store. They then drive the "me" tab and the screens it opens, and check what those
 * screens' adapters hold. Most tests follow one path: insert rows, open MainActivity through
 * meTab(), tap a header entry with tap(), and poll with AppRun.until until the loaded list reaches
 * the expected size before asserting ids and order. The store and main fields are shared with the
 * helpers: server() sets store before every test, and each meTab() call replaces main, so tap()
 * reads intents started from the main screen opened most recently.
 */
package com.zennovia.client;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennovia.client.model.JoinTopicInfo;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.model.OtherUser;
import com.zennovia.client.ui.activity.FavActivity;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.activity.MyContentActivity;
import com.zennovia.client.ui.activity.MyDownloadActivity;
import com.zennovia.client.ui.activity.MyFansActivity;
import com.zennovia.client.ui.activity.MyFavActivity;
import com.zennovia.client.ui.activity.MyFollowActivity;
import com.zennovia.client.ui.activity.MyLikeActivity;
import com.zennovia.client.ui.activity.MyTopicActivity;
import com.zennovia.client.ui.activity.MyVisitorActivity;
import com.zennovia.client.ui.activity.MyWebViewActivity;
import com.zennovia.client.ui.fragment.FeedFragment;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.MyFragmentTabHost;
import com.zennovia.standin.Store;
import com.zennovia.standin.UserRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The "me" tab, a user's space and the personal lists, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {
    /**
     * Set from AppRun.server() before each test; tests write rows into its named tables and read
     * them back to check what the screens stored.
     */
    private Store store;
    /**
     * Reassigned by every meTab() call; tap() and the logged-out test read started intents from
     * it.
     */
    private MainActivity main;

    @Before
    public void server() {
        // Runs before every test, so each test takes the store from AppRun.server() and sets the
        // new-version preference to false before any screen opens.
        store = AppRun.server().store;
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
    }

    // ---- the jobs ----

    @Test
    public void meTabListsWhatIPostedAndForwarded() {
        Map<String, Object> me = AppRun.signIn("poster");
        // My own timeline post, written by content() together with its feed row.
        Object mine = content(store, "timeline", me, "My rainy day");
        Object other = store.find("contents", "typeName", "article").get("id");
        // A forward is a second feed row of mine that points at someone else's article with the
        // forward action, so my feed should hold exactly two rows.
        store.insert("feed", row("id", store.nextId(), "contentid", other, "uid", me.get("uid"), "action", "转发", "time", 2L));
        ListView list = meTab().getView().findViewById(R.id.fragment_feed_list);
        // The list fills after an asynchronous reply; indexes are read only once both rows have
        // arrived.
        AppRun.until(() -> items(list).size() == 2);
        assertEquals(other, items(list).get(0).getContent().getContentId()); // the forward is newest
        assertEquals(mine, items(list).get(1).getContent().getContentId());
    }

    @Test
    public void followersShowInMySpaceAndAFollowBackShowsInBothLists() {
        Map<String, Object> me = AppRun.signIn("owner");
        Map<String, Object> fan = UserRoutes.newUser(store, "fan", "secret");
        // A follows row runs from uid (follower) to touid (followed), so this makes fan follow me
        // without going through the app.
        store.insert("follows", row("id", store.nextId(), "uid", fan.get("uid"), "touid", me.get("uid"), "time", 1L));
        MyCafeActivity cafe = tap(meTab(), R.id.header_feed_user_view);
        TextView fans = head(cafe).findViewById(R.id.fragment_personal_fans_count_tx);
        // The count text is set when the space's reply arrives, so the test waits for the text
        // instead of reading it at once.
        AppRun.until(() -> "1".equals(fans.getText().toString()));
        head(cafe).findViewById(R.id.fragment_personal_fans_layout).performClick();
        MyFansActivity fansScreen = AppRun.open(AppRun.nextStarted(cafe));
        ListView fanList = fansScreen.findViewById(R.id.message_list);
        AppRun.until(() -> users(fanList).size() == 1);
        OtherUser f = users(fanList).get(0);
        assertEquals(fan.get("uid"), f.getUid());
        assertEquals(3, f.getStatus()); // follows me, not followed back
        // getView builds the first row from the wrapped adapter; clicking its follow-state image
        // follows the fan back.
        rows(fanList).getView(0, null, fanList).findViewById(R.id.adapter_user_info_follow_state_img).performClick();
        // The wait polls the same OtherUser object the adapter holds, so it ends only if the
        // screen updates that item in place.
        AppRun.until(() -> f.getStatus() == 2);

        head(cafe).findViewById(R.id.fragment_personal_follow_layout).performClick();
        MyFollowActivity follows = AppRun.open(AppRun.nextStarted(cafe));
        ListView followList = follows.findViewById(R.id.message_list);
        AppRun.until(() -> users(followList).size() == 1);
        assertEquals(fan.get("uid"), users(followList).get(0).getUid());
        // The follow list, opened from the same space, reports the fan with status 2, the value
        // the fans list reached after the follow-back.
        assertEquals(2, users(followList).get(0).getStatus());
    }

    @Test
    public void aVisitToMySpaceShowsInMyVisitors() {
        Map<String, Object> me = UserRoutes.newUser(store, "host", "secret");
        Map<String, Object> guest = AppRun.signIn("guest");
        // The host follows the guest, so the guest's fans list has one entry, which is the route
        // the guest takes to the host's space.
        store.insert("follows", row("id", store.nextId(), "uid", me.get("uid"), "touid", guest.get("uid"), "time", 1L));
        // The guest opens their own space, their fans, and from there my space.
        MyCafeActivity guestSpace = tap(meTab(), R.id.header_feed_user_view);
        // cafeInfo is a private field read by reflection; once it is non-null the space's info
        // reply has been handled and the header is filled.
        AppRun.until(() -> ReflectionHelpers.getField(guestSpace, "cafeInfo") != null);
        head(guestSpace).findViewById(R.id.fragment_personal_fans_layout).performClick();
        MyFansActivity fans = AppRun.open(AppRun.nextStarted(guestSpace));
        ListView fanList = fans.findViewById(R.id.message_list);
        AppRun.until(() -> users(fanList).size() == 1);
        // Tapping the fan's row opens that user's space, here the host's.
        rows(fanList).getView(0, null, fanList).performClick();
        MyCafeActivity hostSpace = AppRun.open(AppRun.nextStarted(fans));
        // The host's space must finish loading before the test switches users.
        AppRun.until(() -> ReflectionHelpers.getField(hostSpace, "cafeInfo") != null);

        // Writes the host's map as JSON under the user-info preference key, so the main screen
        // opened next treats the host as the signed-in user.
        PreferenceUtils.putString("com.zennovia.client.userinfo", JSON.toJSONString(me));
        MyCafeActivity mySpace = tap(meTab(), R.id.header_feed_user_view);
        TextView visitors = head(mySpace).findViewById(R.id.fragment_personal_visitor_count_tx);
        // Only one visit was made, the guest's, so the count must read 1.
        AppRun.until(() -> "1".equals(visitors.getText().toString()));
        head(mySpace).findViewById(R.id.fragment_personal_visitor_layout).performClick();
        MyVisitorActivity visitorScreen = AppRun.open(AppRun.nextStarted(mySpace));
        // The visitors screen uses paged_list, not the message_list id of the fans and follows
        // screens.
        ListView list = visitorScreen.findViewById(R.id.paged_list);
        AppRun.until(() -> users(list).size() == 1);
        assertEquals(guest.get("uid"), users(list).get(0).getUid());
    }

    @Test
    public void myArticlesPageByTheLastOne() {
        Map<String, Object> me = AppRun.signIn("writer");
        List<Object> ids = new ArrayList<>();
        // Twelve articles need two pages: the test expects 10 rows first and the other 2 after
        // loading more.
        for (int i = 0; i < 12; i++) ids.add(content(store, "article", me, "Article " + i));
        MyContentActivity articles = tap(meTab(), R.id.header_feed_article_view);
        assertEquals("文章", title(articles));
        ListView list = articles.findViewById(R.id.my_article_list);
        AppRun.until(() -> items(list).size() == 10);
        // ids.get(11), written last, leads the first page.
        assertEquals(ids.get(11), items(list).get(0).getContent().getContentId()); // newest first
        ((LoadMore) articles).loadMore();
        // loadMore() was called straight on the activity through the LoadMore interface instead of
        // by scrolling; afterwards the oldest article, ids.get(0), sits at index 11.
        AppRun.until(() -> items(list).size() == 12);
        assertEquals(ids.get(0), items(list).get(11).getContent().getContentId());
    }

    @Test
    public void myTimelineHoldsOnlyMyFragments() {
        Map<String, Object> me = AppRun.signIn("noter");
        Object mine = content(store, "timeline", me, "Only mine");
        MyContentActivity timeline = tap(meTab(), R.id.header_feed_timeline_view);
        assertEquals("碎片", title(timeline));
        ListView list = timeline.findViewById(R.id.my_article_list);
        // The store also holds content by other users, so exactly one row shows the list is
        // limited to my fragments.
        AppRun.until(() -> items(list).size() == 1);
        assertEquals(mine, items(list).get(0).getContent().getContentId());
    }

    @Test
    public void whatILikedLatestLikeFirst() {
        AppRun.signIn("liker");
        Object article = store.find("contents", "typeName", "article").get("id");
        Object music = store.find("contents", "typeName", "music").get("id");
        // Likes rows have no time field; only the order of insertion can make music the later
        // like, and it is expected first.
        like(article);
        like(music);
        MyLikeActivity likes = tap(meTab(), R.id.header_feed_like_view);
        ListView list = likes.findViewById(R.id.my_like_list);
        AppRun.until(() -> items(list).size() == 2);
        assertEquals(music, items(list).get(0).getContent().getContentId());
        assertEquals(article, items(list).get(1).getContent().getContentId());
    }

    @Test
    public void someoneElsesLikesAreTheirsNotMine() {
        AppRun.signIn("viewer");
        Map<String, Object> other = UserRoutes.newUser(store, "other", "secret");
        Object article = store.find("contents", "typeName", "article").get("id");
        Object music = store.find("contents", "typeName", "music").get("id");
        like(article);
        // The other user's like is inserted directly, while the viewer's own like goes through
        // like().
        store.insert("likes", row("id", store.nextId(), "contentid", music, "uid", other.get("uid")));
        // Nothing shown starts this screen for another user (only the old PersonalFragment did): opened as it would be.
        MyLikeActivity likes = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MyLikeActivity.class)
                .putExtra(MyLikeActivity.EXTRA_ID, (String) other.get("uid")));
        ListView list = likes.findViewById(R.id.my_like_list);
        // The wait accepts any rows; the size check then fails if the viewer's article like was
        // mixed in.
        AppRun.until(() -> items(list).size() > 0);
        assertEquals(music, items(list).get(0).getContent().getContentId());
        assertEquals(1, items(list).size());
    }

    @Test
    public void myMusicAndTingListsOfOneType() {
        Map<String, Object> me = AppRun.signIn("singer");
        Object song = content(store, "music", me, "My song");
        Object ting = content(store, "ting", me, "My ting");
        // One tab serves both taps; main is not replaced between them.
        FeedFragment tab = meTab();
        MyContentActivity music = tap(tab, R.id.header_feed_music_view);
        assertEquals("音乐", title(music));
        ListView list = music.findViewById(R.id.my_article_list);
        AppRun.until(() -> items(list).size() == 1);
        assertEquals(song, items(list).get(0).getContent().getContentId());
        MyContentActivity tings = tap(tab, R.id.header_feed_ting_view);
        // Each content type opens the same activity class, told apart by its title.
        assertEquals("TING", title(tings));
        ListView tingList = tings.findViewById(R.id.my_article_list);
        AppRun.until(() -> items(tingList).size() == 1);
        assertEquals(ting, items(tingList).get(0).getContent().getContentId());
    }

    @Test
    public void myCollectedItemsByType() {
        Map<String, Object> me = AppRun.signIn("collector");
        Object article = content(store, "article", me, "Kept article");
        Object timeline = content(store, "timeline", me, "Kept note");
        String coll = store.nextId();
        store.insert("collections", row("id", coll, "name", "Mine", "uid", me.get("uid"), "password", "", "time", 1L));
        store.insert("contains", row("id", store.nextId(), "collid", coll, "contentid", article, "time", 1L));
        // One collection holds one article and one timeline row, so the article type's count
        // should be 1.
        store.insert("contains", row("id", store.nextId(), "collid", coll, "contentid", timeline, "time", 2L));
        MyFavActivity fav = tap(meTab(), R.id.header_feed_fav_view);
        RecyclerView rv = fav.findViewById(R.id.fav_recyclerView);
        AppRun.until(() -> rv.getAdapter() != null);
        // The unchecked cast lets the test create and bind holders by hand.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        // A view-type-0 holder is bound straight to position 1, so no layout pass is needed to
        // read its count text.
        RecyclerView.ViewHolder h = a.createViewHolder(rv, 0);
        a.bindViewHolder(h, 1); // 收录的文章
        assertEquals("1", ((TextView) h.itemView.findViewById(R.id.adapter_my_fav_count_tx)).getText().toString());
        // If the row layout has no root view with this id, the click falls on itemView.
        View root = h.itemView.findViewById(R.id.adapter_my_fav_root_view);
        (root != null ? root : h.itemView).performClick();
        // The local nextStarted also checks the application's shadow when the activity recorded no
        // start.
        FavActivity articles = AppRun.open(nextStarted(fav));
        assertEquals("收录的文章", title(articles));
        ListView list = articles.findViewById(R.id.fav_list);
        AppRun.until(() -> items(list).size() == 1);
        assertEquals(article, items(list).get(0).getContent().getContentId());
    }

    @Test
    public void myTopicsAndTheOnesIJoined() {
        Map<String, Object> me = AppRun.signIn("debater");
        Object topic = content(store, "topic", me, "My question");
        Map<String, Object> theirs = store.find("contents", "typeName", "topic");
        store.insert("comments", row("id", store.nextId(), "contentid", theirs.get("id"), "uid", me.get("uid"), "content", "Mine is a novel", "reid", "", "addtime", 5L));
        MyTopicActivity topics = tap(meTab(), R.id.header_feed_topic_view);
        ViewPager pager = topics.findViewById(R.id.my_topic_viewpager);
        // Fragment 0 is the own-topics page; its view may not exist yet, so the wait checks
        // getView() before reading the list.
        Fragment own = topics.getSupportFragmentManager().getFragments().get(0);
        AppRun.until(() -> own.getView() != null && items(own.getView().findViewById(R.id.my_topic_list)).size() == 1);
        assertEquals(topic, items(own.getView().findViewById(R.id.my_topic_list)).get(0).getContent().getContentId());
        pager.setCurrentItem(1);
        // Paging to item 1 adds the second fragment, so the test waits until the manager holds
        // more than one before reading index 1.
        AppRun.until(() -> topics.getSupportFragmentManager().getFragments().size() > 1);
        Fragment joined = topics.getSupportFragmentManager().getFragments().get(1);
        AppRun.until(() -> joined.getView() != null && rows(joined.getView().findViewById(R.id.my_topic_list)) != null);
        // The joined list holds JoinTopicInfo items, not NewFeedItemInfo, so items() cannot read
        // it.
        JoinTopicInfo j = (JoinTopicInfo) rows(joined.getView().findViewById(R.id.my_topic_list)).getItem(0);
        assertEquals(theirs.get("id"), j.getTopicid());
        assertEquals("Mine is a novel", j.getContent());
    }

    @Test
    public void aDownloadedTingIsListedAndDeleted() throws Exception {
        // The player's "download" hands the ting to DownloadService; run here as the system runs it.
        Map<String, Object> ting = store.find("contents", "typeName", "ting");
        String reply;
        // The reply's data field holds the ting's info as JSON, which is parsed into TingInfo
        // below.
        try (java.io.InputStream in = new java.net.URL("http://api.example/version5.0/ting/info.php?tingid=" + ting.get("tingid")).openStream()) {
            reply = new String(in.readAllBytes(), "UTF-8");
        }
        com.zennovia.client.model.TingInfo info = JSON.parseObject(JSON.parseObject(reply).getString("data"), com.zennovia.client.model.TingInfo.class);
        Intent add = new Intent(RuntimeEnvironment.getApplication(), com.zennovia.client.download.DownloadService.class)
                .setAction(com.zennovia.client.download.DownloadService.ACTION_ADD_TO_DOWNLOAD)
                .putExtra(com.zennovia.client.download.DownloadService.EXTRA_PLAYLIST_ENTRY, com.zennovia.client.player.TingInfoUtils.toDownLoadBean(info));
        // Robolectric builds and creates the service; onStart is then called by hand with start id
        // 1 so it handles the add action.
        org.robolectric.Robolectric.buildService(com.zennovia.client.download.DownloadService.class, add).create().get().onStart(add, 1);
        java.util.ArrayList<com.zennovia.client.download.DownloadTask> all = com.zennovia.client.app.GlobalApp.mDownloadManager.getAllDownloads();
        // The wait ends when exactly one task exists and its bean reports STATUS_COMPLETE.
        AppRun.until(() -> all.size() == 1 && all.get(0).getBean().getIsDownLoad() == com.zennovia.client.download.DownloadTask.STATUS_COMPLETE);

        MyDownloadActivity downloads = tap(meTab(), R.id.header_feed_download_view);
        ListView list = downloads.findViewById(R.id.my_download_list);
        // Counted without waiting, so the downloads screen must list the finished task as soon as
        // it opens.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(ting.get("title"), ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.adapter_my_download_title_tx)).getText().toString());
        downloads.findViewById(R.id.title_bar_right_tx).performClick(); // edit
        list.getAdapter().getView(0, null, list).performClick();          // select
        downloads.findViewById(R.id.my_download_delete_tx).performClick();
        // Edit mode, selecting the row and deleting must leave the adapter empty.
        AppRun.until(() -> list.getAdapter().getCount() == 0);
    }

    /** My space shows three of my collections (the newest), and its ring opens the page of my points. */
    @Test
    public void mySpaceShowsThreeCollectionsAndItsRingMyPoints() throws Exception {
        Map<String, Object> me = AppRun.signIn("keeper");
        // The points value is set on my user row and is later looked for in the points page text.
        store.find("users", "uid", me.get("uid")).put("points", 80);
        Object vote = content(store, "topic", me, "Tea or coffee?");
        // The vote carries two items at count 0.
        store.find("contents", "id", vote).put("votes", JSON.parseArray("[{\"item\":1,\"count\":0},{\"item\":2,\"count\":0}]"));
        // Four collections share time 1; the space must show three, led by Shelf 4, the last
        // inserted.
        for (int i = 1; i <= 4; i++) store.insert("collections", row("id", store.nextId(), "name", "Shelf " + i, "uid", me.get("uid"), "password", "", "time", 1L));
        MyCafeActivity cafe = tap(meTab(), R.id.header_feed_user_view);
        // essayGridView is a private field of the space, read by reflection.
        android.widget.GridView essays = ReflectionHelpers.getField(cafe, "essayGridView");
        AppRun.until(() -> essays.getAdapter() != null);
        assertEquals(3, essays.getAdapter().getCount());
        assertEquals("Shelf 4", ((com.zennovia.client.model.CollInfo) essays.getAdapter().getItem(0)).getName());

        cafe.findViewById(R.id.include_cafe_user_ring_view).performClick();
        MyWebViewActivity points = AppRun.open(nextStarted(cafe));
        // The shadow records the URL the WebView was asked to load.
        String url = Shadows.shadowOf((android.webkit.WebView) points.findViewById(R.id.my_webview)).getLastLoadedUrl();
        // The test fetches that URL itself to read the page text.
        String page = new String(new java.net.URL(url).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(page.contains("积分: 80"));
        // The page must list the vote started above by its title with -20 next to it.
        assertTrue(page.contains("发起投票 Tea or coffee? -20"));
    }

    // ---- rules and error paths ----

    @Test
    public void loggedOutTheMeTabAsksToLogInButDownloadsOpen() {
        // No sign-in happens here, so the tab is opened logged out.
        FeedFragment tab = meTab();
        header(tab).findViewById(R.id.header_feed_article_view).performClick();
        // A dialog appears instead of the article list.
        assertNotNull(ShadowDialog.getLatestDialog());
        // Nothing is started; the local nextStarted returns null when neither source holds an
        // intent.
        assertNull(nextStarted(main));
        header(tab).findViewById(R.id.header_feed_download_view).performClick();
        // The downloads entry opens its screen even when logged out.
        assertEquals(MyDownloadActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void anEmptyListOfMineShowsMyEmptyHint() {
        // A new user has no content, so the timeline list is empty.
        AppRun.signIn("newcomer");
        MyContentActivity timeline = tap(meTab(), R.id.header_feed_timeline_view);
        View empty = timeline.findViewById(R.id.fragment_cafe_no_content_other);
        AppRun.until(() -> empty.getVisibility() == View.VISIBLE);
        // The empty view shows the hint text for one's own list.
        assertEquals("不要让这里像大脑一样空白", ((TextView) timeline.findViewById(R.id.fragment_cafe_no_content_tx)).getText().toString());
    }

    @Test
    public void myOwnSpaceIsNoVisitAndUnfollowLeavesTheirFans() {
        Map<String, Object> me = AppRun.signIn("self");
        Map<String, Object> star = UserRoutes.newUser(store, "star", "secret");
        store.insert("follows", row("id", store.nextId(), "uid", me.get("uid"), "touid", star.get("uid"), "time", 1L));
        MyCafeActivity cafe = tap(meTab(), R.id.header_feed_user_view);
        TextView follows = head(cafe).findViewById(R.id.fragment_personal_follow_count_tx);
        AppRun.until(() -> "1".equals(follows.getText().toString()));
        // Opening my own space must not count as a visit, so the count stays 0.
        assertEquals("0", ((TextView) head(cafe).findViewById(R.id.fragment_personal_visitor_count_tx)).getText().toString());
        head(cafe).findViewById(R.id.fragment_personal_follow_layout).performClick();
        MyFollowActivity screen = AppRun.open(AppRun.nextStarted(cafe));
        ListView list = screen.findViewById(R.id.message_list);
        AppRun.until(() -> users(list).size() == 1);
        OtherUser u = users(list).get(0);
        assertEquals(1, u.getStatus());
        rows(list).getView(0, null, list).findViewById(R.id.adapter_user_info_follow_state_img).performClick();
        // The unfollow tap updates the adapter's item in place to status 0.
        AppRun.until(() -> u.getStatus() == 0);
        // The star had only me as a follower, so after the unfollow no follows row may point at
        // the star.
        for (Map<String, Object> f : store.table("follows")) assertFalse(star.get("uid").equals(f.get("touid")));
    }

    // ---- helpers ----

    /** The app started (splash skipped) with the "me" tab chosen. */
    private FeedFragment meTab() {
        // Each call opens a new MainActivity and replaces main, so intents started from earlier
        // main screens are no longer read.
        main = AppRun.open(AppStartTest.skipSplash());
        main.findViewById(R.id.main_my_rb).performClick();
        MyFragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // The current tab's tag names its fragment; the wait needs it resumed with a view, because
        // header() reads the list from getView().
        AppRun.until(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
            return f instanceof FeedFragment && f.isResumed() && f.getView() != null;
        });
        return (FeedFragment) main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
    }

    private static View header(FeedFragment tab) {
        ListView list = tab.getView().findViewById(R.id.fragment_feed_list);
        // Position 0 of the feed list's adapter is the header that holds the entries tap() clicks.
        return list.getAdapter().getView(0, null, list);
    }

    /** Taps an entry of the "me" tab's header and opens the screen it starts. */
    private <T extends Activity> T tap(FeedFragment tab, int id) {
        header(tab).findViewById(id).performClick();
        // Reads the intent from the main field, so this must follow the meTab() call that produced
        // the tab.
        return AppRun.open(nextStarted(main));
    }

    private static Intent nextStarted(Activity from) {
        Intent i = AppRun.nextStarted(from);
        // When AppRun.nextStarted has nothing, the next activity recorded on the application's
        // shadow is used instead.
        return i != null ? i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The header of a space (the list's head view). */
    private static View head(MyCafeActivity cafe) {
        // listViewHead is a private field of the space, read by reflection.
        return ReflectionHelpers.getField(cafe, "listViewHead");
    }

    /** A content row by the author, with its feed row, as the stand-in keeps what was posted. */
    static Object content(Store store, String type, Map<String, Object> author, String title) {
        String id = store.nextId();
        // The new id also serves as both the content time and the feed time, so Long.parseLong
        // needs nextId() to return digits.
        JSONObject c = row("id", id, "typeName", type, "uid", author.get("uid"), "title", title, "desc", title, "time", Long.parseLong(id), "views", 0,
                "detailUrl", "zennovia://" + type + "/" + id);
        // Only tings get a separate tingid, which the player's info request uses to look them up.
        if (type.equals("ting")) c.put("tingid", store.nextId());
        store.insert("contents", c);
        // The feed row's action is empty, unlike the forward row that the first test writes.
        store.insert("feed", row("id", store.nextId(), "contentid", id, "uid", author.get("uid"), "action", "", "time", Long.parseLong(id)));
        return id;
    }

    private void like(Object contentId) {
        // Reads the app's signed-in user, so it holds only after a sign-in.
        String uid = com.zennovia.client.app.GlobalApp.mApp.getUserInfo().getUid();
        store.insert("likes", row("id", store.nextId(), "contentid", contentId, "uid", uid));
    }

    static JSONObject row(Object... kv) {
        // JSONObject(true) keeps keys in insertion order.
        JSONObject o = new JSONObject(true);
        // Arguments are read as key/value pairs with keys cast to String; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title_bar_title_tx)).getText().toString();
    }

    /** The list's own adapter (without header and footer), or null before one is set. */
    private static Adapter rows(ListView list) {
        Adapter a = list.getAdapter();
        // A ListView with headers or footers wraps its adapter, so the wrapper is removed before
        // items are read.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static List<NewFeedItemInfo> items(ListView list) {
        List<NewFeedItemInfo> out = new ArrayList<>();
        Adapter a = rows(list);
        // A null adapter yields an empty list, so waits on size keep polling instead of failing.
        for (int i = 0; a != null && i < a.getCount(); i++) out.add((NewFeedItemInfo) a.getItem(i));
        return out;
    }

    private static List<OtherUser> users(ListView list) {
        List<OtherUser> out = new ArrayList<>();
        Adapter a = rows(list);
        // Casts each item to OtherUser, so this is meant only for user lists.
        for (int i = 0; a != null && i < a.getCount(); i++) out.add((OtherUser) a.getItem(i));
        return out;
    }
}
