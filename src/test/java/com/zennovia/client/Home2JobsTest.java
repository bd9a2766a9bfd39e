package com.zennovia.client;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennovia.client.home.view.HomeContainerFragment;
import com.zennovia.client.home.view.HomeFragment;
import com.zennovia.client.home.view.HomeRecommendFragment;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.ui.activity.EssaysActivity;
import com.zennovia.client.ui.activity.FeedDetailActivity;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Reading and acting on a content item reached from the home feed. */
@RunWith(RobolectricTestRunner.class)
public class Home2JobsTest {
    private Store store;
    /**
     * The signed-in reader's user row, null until the first start().
     */
    private Map<String, Object> me;

    /**
     * Sets the preference flags before any activity reads them; with secret_timeline_feed off, the
     * secret-room popup is not asked for.
     */
    @Before
    public void server() {
        store = AppRun.server().store;
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
        PreferenceUtils.putBoolean("com.zennovia.client.guide_home", true);
        PreferenceUtils.putBoolean("com.zennovia.client.secret_timeline_feed", false);
    }

    // ---- the jobs ----

    /** Each kind of item on the feed opens its detail page with the author, the body and what belongs to its kind. */
    @Test
    public void readEachKindOfItemFromTheFeed() {
        MainActivity main = start();
        ListView feed = loadAll(main);

        FeedDetailActivity article = detail(main, feed, "article", "A walk by the river");
        assertEquals("Lin Qiu", text(article, R.id.header_feed_detail_name_textView));
        assertTrue(body(article).contains("The path follows the bank for three miles."));
        assertEquals("Hangzhou", text(article, R.id.header_feed_detail_location_textView));
        // Comments load after the page itself, so this waits for more than three rows before the
        // like count is checked.
        until(() -> ((ListView) article.findViewById(R.id.activity_feed_comment_listView)).getCount() > 3);
        assertEquals("1", text(article, R.id.activity_feed_detail_thumb_up_textView));

        // An empty title matches any title, so this takes the first timeline row in the list.
        FeedDetailActivity timeline = detail(main, feed, "timeline", "");
        assertTrue(body(timeline).contains("Rain on the roof all afternoon."));
        assertEquals("Suzhou", text(timeline, R.id.header_feed_detail_location_textView));

        FeedDetailActivity topic = detail(main, feed, "topic", "What book changed your mind?");
        assertTrue(body(topic).contains("One book, one reason."));

        FeedDetailActivity ting = detail(main, feed, "ting", "Night radio: letters");
        assertEquals(View.VISIBLE, ting.findViewById(R.id.include_music_view).getVisibility());
        assertEquals("Night radio: letters", text(ting, R.id.include_music_name_textView));
        assertEquals("Mo Bai", text(ting, R.id.include_music_author_textView));

        FeedDetailActivity music = detail(main, feed, "music", "");
        assertEquals("Slow Tide", text(music, R.id.include_music_name_textView));
        assertTrue(body(music).contains("On repeat this week."));
    }

    /** Like (once, kept on reopening), forward, follow the author and report, then delete one's own post. */
    @Test
    public void actOnAnItem() {
        MainActivity main = start();
        ListView feed = loadAll(main);
        FeedDetailActivity page = detail(main, feed, "article", "Notes from a tea farm");
        // The detail page carries the content id as extra_id; the content's store row gives the
        // author's uid.
        String id = page.getIntent().getStringExtra("extra_id");
        Object author = store.find("contents", "id", id).get("uid");

        page.findViewById(R.id.activity_feed_detail_thumb_up_view).performClick();
        // The like is sent asynchronously, so the likes table is polled until the row appears.
        until(() -> row("likes", "contentid", id, "uid", me.get("uid")) != null);
        FeedDetailActivity again = AppRun.open(new Intent(page.getIntent()));
        until(() -> "1".equals(text(again, R.id.activity_feed_detail_thumb_up_textView)));
        assertEquals(R.drawable.ic_feed_thumb_up_already, thumb(again));

        page.findViewById(R.id.activity_feed_detail_forward_view).performClick();
        // Forwarding asks for confirmation in a dialog before anything is sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_textView).performClick();
        until(() -> "转发成功".equals(ShadowToast.getTextOfLatestToast()));
        // A forward is stored as a new feed row for this reader that points at the same content.
        assertNotNull(row("feed", "contentid", id, "uid", me.get("uid")));

        page.findViewById(R.id.header_feed_detail_follow_imageView).performClick();
        // The follow button hides once the follow has gone through.
        until(() -> page.findViewById(R.id.header_feed_detail_follow_imageView).getVisibility() == View.GONE);
        assertNotNull(row("follows", "uid", me.get("uid"), "touid", author));

        page.findViewById(R.id.activity_feed_detail_more_imageView).performClick();
        PopupWindow more = popup();
        more.getContentView().findViewById(R.id.popup_more_report_view).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(row("reports", "contentid", id, "uid", me.get("uid")));

        // My own post: its page offers delete instead of report, and once deleted it leaves the feed.
        String mine = post("My first note from the mountains");
        MainActivity home = start();
        ListView myFeed = loadAll(home);
        // The first timeline row in the list should be the new post, which the next line checks.
        FeedDetailActivity own = detail(home, myFeed, "timeline", "");
        assertEquals(mine, own.getIntent().getStringExtra("extra_id"));
        own.findViewById(R.id.activity_feed_detail_more_imageView).performClick();
        View menu = popup().getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.popup_more_report_view).getVisibility());
        menu.findViewById(R.id.popup_more_delete_view).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        ListView after = loadAll(start());
        for (NewFeedItemInfo i : items(after)) assertFalse(mine.equals(i.getContent().getContentId()));
    }

    /** A reviewer opens an author's collection from the feed and sends it to the home page. */
    @Test
    public void reviewerRecommendsACollection() {
        MainActivity main = start();
        // The reviewer flag is set after start() has signed the reader in, so me is filled.
        store.find("users", "uid", me.get("uid")).put("reviewer", true);
        Map<String, Object> coll = store.table("collections").get(0);
        EssaysActivity essays = collection(main, coll);

        View recommend = essays.findViewById(R.id.title_bar_recommend_img);
        // The button appears only once the page has loaded the reader's reviewer status.
        until(() -> recommend.getVisibility() == View.VISIBLE);
        recommend.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure_tx).performClick();
        until(() -> row("recommends", "contentid", coll.get("id"), "uid", me.get("uid")) != null);
        // The recommendation is stored with the type collection.
        assertEquals("collection", row("recommends", "contentid", coll.get("id"), "uid", me.get("uid")).get("type"));

        // the home tab's recommended list now leads with the collection, which links to its page
        MainActivity again = start();
        again.getHomeTabLayout().getTabAt(0).select();
        HomeRecommendFragment recommended = HomeJobsTest.fragment(again, HomeRecommendFragment.class);
        until(() -> recommended.getView() != null && !HomeJobsTest.items(recommended.getView().findViewById(R.id.swipe_target)).isEmpty());
        NewFeedItemInfo first = HomeJobsTest.items(recommended.getView().findViewById(R.id.swipe_target)).get(0);
        assertEquals(coll.get("name"), first.getContent().getTitle());
        assertEquals("zennovia://collection/" + coll.get("id"), first.getContent().getDetailUrl());
    }

    /** The detail page's more menu shares the item's text and link, and the share is reported back. */
    @Test
    public void shareAnItem() {
        MainActivity main = start();
        ListView feed = loadAll(main);
        FeedDetailActivity page = detail(main, feed, "article", "A walk by the river");
        String id = page.getIntent().getStringExtra("extra_id");
        // The count before sharing is also the index the new share row will get.
        int shares = store.table("shares").size();

        page.findViewById(R.id.activity_feed_detail_more_imageView).performClick();
        View menu = popup().getContentView();
        menu.findViewById(R.id.popup_more_share_weixin_img).performClick();
        // The share leaves the app as a chooser intent that wraps the intent carrying the text.
        Intent chooser = AppRun.nextStarted(page);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String sent = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the item's description followed by its web link built from the
        // content id.
        assertEquals("Morning fog over the water and the first boats. http://web.example/article/" + id, sent);
        until(() -> store.table("shares").size() == shares + 1);
        assertEquals(id, store.table("shares").get(shares).get("shareId"));
    }

    // ---- rules and error paths ----

    /** A second tap on the thumb takes the like back: the stand-in counts it once, and the page shows it gone on reopening. */
    @Test
    public void aLikeIsTakenBackByTheSecondTap() {
        MainActivity main = start();
        FeedDetailActivity page = detail(main, loadAll(main), "topic", "What book changed your mind?");
        String id = page.getIntent().getStringExtra("extra_id");
        page.findViewById(R.id.activity_feed_detail_thumb_up_view).performClick();
        // Each tap is checked through the icon first, then through the likes table, because the
        // page and the store change at different times.
        until(() -> thumb(page) == R.drawable.ic_feed_thumb_up_already);
        assertNotNull(row("likes", "contentid", id, "uid", me.get("uid")));
        page.findViewById(R.id.activity_feed_detail_thumb_up_view).performClick();
        until(() -> thumb(page) == R.drawable.ic_feed_thumb_up);
        until(() -> row("likes", "contentid", id, "uid", me.get("uid")) == null);
        FeedDetailActivity again = AppRun.open(new Intent(page.getIntent()));
        // With no like left the reopened page shows its label instead of a count.
        until(() -> "点赞".equals(text(again, R.id.activity_feed_detail_thumb_up_textView)));
    }

    /** Harmless mistake: sending an empty comment only says so; nothing reaches the stand-in. */
    @Test
    public void anEmptyCommentIsNotSent() {
        MainActivity main = start();
        FeedDetailActivity page = detail(main, loadAll(main), "timeline", "");
        int comments = store.table("comments").size();
        // Opens the comment input, then taps send with the box left empty.
        page.findViewById(R.id.activity_feed_detail_commend_view).performClick();
        page.findViewById(R.id.include_send_home_send_imageView).performClick();
        // The toast is checked right away because it is shown synchronously by the tap.
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        // Lets any queued work run before the count is compared, so a late write would still be
        // seen.
        idle();
        assertEquals(comments, store.table("comments").size());
    }

    /**
     * Logged out, the detail page's menu offers report (not delete); follow and report ask the user to log in and change
     * nothing; the author's picture opens the author's posts.
     */
    @Test
    public void loggedOutFollowAndReportAskForLogin() {
        MainActivity main = start();
        // The feed is loaded while signed in; clearing userinfo afterwards signs out for the pages
        // opened from here on.
        ListView feed = loadAll(main);
        PreferenceUtils.putString("com.zennovia.client.userinfo", "");
        FeedDetailActivity page = detail(main, feed, "article", "Notes from a tea farm");
        int follows = store.table("follows").size(), reports = store.table("reports").size();

        page.findViewById(R.id.header_feed_detail_follow_imageView).performClick();
        // A login prompt is recognised by the login button inside the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.fragment_login_btn) != null);
        // Dismissed so the next dialog checked is the one from the report tap.
        ShadowDialog.getLatestDialog().dismiss();
        page.findViewById(R.id.activity_feed_detail_more_imageView).performClick();
        View menu = popup().getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.popup_more_delete_view).getVisibility());
        menu.findViewById(R.id.popup_more_report_view).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.fragment_login_btn) != null);
        // Lets queued work settle before the tables are checked for unchanged sizes.
        idle();
        assertEquals(follows, store.table("follows").size());
        assertEquals(reports, store.table("reports").size());

        Object author = store.find("contents", "id", page.getIntent().getStringExtra("extra_id")).get("uid");
        page.findViewById(R.id.header_feed_detail_header_imageView).performClick();
        // The author's picture starts MyCafeActivity, which this opens.
        MyCafeActivity cafe = AppRun.open(AppRun.nextStarted(page, MyCafeActivity.class));
        assertEquals("TA的片刊", text(cafe, R.id.fragment_persional_essays_tx));
        ListView posts = cafe.findViewById(R.id.fragment_cafe_time_flow_list);
        until(() -> !items(posts).isEmpty());
        // Store uids may not be strings, so the author's uid is turned into one before comparing.
        for (NewFeedItemInfo i : items(posts)) assertEquals(String.valueOf(author), i.getUserInfo().getUid());
    }

    /** Only reviewers get the recommend button on a collection. */
    @Test
    public void noRecommendButtonForOrdinaryReaders() {
        MainActivity main = start();
        EssaysActivity essays = collection(main, store.table("collections").get(0));
        // Waits for the title bar, then idles so an asynchronous reviewer check would have
        // finished before visibility is read.
        until(() -> essays.findViewById(R.id.title_bar_comment_view) != null);
        idle();
        assertEquals(View.GONE, essays.findViewById(R.id.title_bar_recommend_img).getVisibility());
    }

    /** An item deleted meanwhile: its page says so and closes. */
    @Test
    public void aDeletedItemClosesItsPage() {
        MainActivity main = start();
        ListView feed = loadAll(main);
        NewFeedItemInfo item = find(feed, "article", "Notes from a tea farm");
        // The content is marked deleted after the feed has listed it, so the card is still there
        // to tap.
        store.find("contents", "id", item.getContent().getContentId()).put("deleted", 1);
        FeedDetailActivity page = open(main, feed, item);
        // open stops waiting once the page is finishing, which is how this page reacts to deleted
        // content.
        until(page::isFinishing);
        assertEquals("内容不存在或已被删除", ShadowToast.getTextOfLatestToast());
        // Takes the mark off again, leaving the row as it was.
        store.find("contents", "id", item.getContent().getContentId()).remove("deleted");
    }

    // ---- helpers ----

    private MainActivity start() {
        // Signs in only once per test, so later starts keep the same reader.
        if (me == null) {
            me = AppRun.signIn("Reader" + store.nextId());
        }
        // The intent from AppStartTest.skipSplash is opened as the main screen.
        return AppRun.open(AppStartTest.skipSplash());
    }

    /** A timeline post of mine, put in the stand-in as the write screen would. */
    private String post(String text) {
        String id = store.nextId();
        // Post times are whole seconds since the epoch.
        long now = System.currentTimeMillis() / 1000;
        // A contents row holds the post; the feed row inserted after it is what puts the post in
        // the feed.
        Map<String, Object> c = store.insert("contents", new java.util.LinkedHashMap<>());
        c.put("id", id);
        c.put("typeName", "timeline");
        c.put("uid", me.get("uid"));
        c.put("desc", text);
        c.put("time", now);
        c.put("detailUrl", "zennovia://timeline/" + id);
        Map<String, Object> f = store.insert("feed", new java.util.LinkedHashMap<>());
        f.put("id", store.nextId());
        f.put("contentid", id);
        f.put("uid", me.get("uid"));
        f.put("action", "");
        f.put("time", now);
        return id;
    }

    /** The feed row's card tapped, and the detail page it starts opened and loaded. */
    private FeedDetailActivity detail(MainActivity main, ListView feed, String type, String title) {
        return open(main, feed, find(feed, type, title));
    }

    private FeedDetailActivity open(MainActivity main, ListView feed, NewFeedItemInfo item) {
        // The card is located by identity, since the item was taken from this same list.
        int pos = -1;
        for (int i = 0; i < feed.getCount(); i++) if (feed.getItemAtPosition(i) == item) pos = i;
        // Builds a fresh row through the adapter rather than using on-screen children, so a card
        // scrolled out of view can still be tapped.
        View row = feed.getAdapter().getView(pos, null, feed);
        row.findViewById(R.id.adapter_home_feed_list_common_view).performClick();
        Intent next = AppRun.nextStarted(main, FeedDetailActivity.class);
        FeedDetailActivity page = AppRun.open(next);
        // Waits until the author's name is filled in, or until the page is closing, as it does for
        // deleted content.
        until(() -> page.isFinishing() || !text(page, R.id.header_feed_detail_name_textView).isEmpty());
        return page;
    }

    /** The newest feed row of that kind (and title, when given). */
    private NewFeedItemInfo find(ListView feed, String type, String title) {
        for (NewFeedItemInfo i : items(feed)) {
            // Returns the first match in list order; an empty title matches any title.
            if (type.equals(i.getContent().getTypeName()) && (title.isEmpty() || title.equals(i.getContent().getTitle()))) return i;
        }
        throw new AssertionError("no " + type + " on the feed");
    }

    /** The author's collection, reached from their name on the feed: their page, then the collection in its grid. */
    private EssaysActivity collection(MainActivity main, Map<String, Object> coll) {
        ListView feed = loadAll(main);
        // Looks for the first card by the collection's owner whose action is empty.
        int pos = -1;
        for (int i = 0; i < feed.getCount() && pos < 0; i++) {
            Object o = feed.getItemAtPosition(i);
            if (o instanceof NewFeedItemInfo && String.valueOf(coll.get("uid")).equals(((NewFeedItemInfo) o).getUserInfo().getUid())
                    && ((NewFeedItemInfo) o).getUserInfo().getAction().isEmpty()) pos = i;
        }
        // The author's picture on that card opens the author's page.
        feed.getAdapter().getView(pos, null, feed).findViewById(R.id.adapter_home_feed_list_header_imageView).performClick();
        MyCafeActivity cafe = AppRun.open(AppRun.nextStarted(main));
        GridView grid = cafe.findViewById(R.id.fragment_persional_essays_list);
        // The grid fills asynchronously, so this waits for at least one collection.
        until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        int at = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Collections are matched by id compared as strings; the last match wins.
            if (String.valueOf(coll.get("id")).equals(((com.zennovia.client.model.CollInfo) grid.getAdapter().getItem(i)).getId())) at = i;
        }
        View row = grid.getAdapter().getView(at, null, grid);
        assertNotNull("a cafe's collections use the cafe's row", row.findViewById(R.id.adapter_cafe_home_essay_img));
        // Tapping this view of the row starts EssaysActivity for that collection.
        row.findViewById(R.id.adapter_favorites_view).performClick();
        Intent next = AppRun.nextStarted(cafe, EssaysActivity.class);
        return AppRun.open(next);
    }

    /** The home feed with every page loaded (scrolled to its end). */
    private ListView loadAll(MainActivity main) {
        until(() -> main.getSupportFragmentManager().findFragmentByTag("Home") != null);
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("Home");
        // A one-element array lets the polling lambda hand out the fragment it finds.
        HomeFragment[] home = {null};
        until(() -> {
            for (Fragment f : page.getChildFragmentManager().getFragments()) {
                // The feed fragment sits under HomeContainerFragment with the tag homeFragment, so
                // this looks through the Home page's child fragments each poll.
                if (f instanceof HomeContainerFragment) home[0] = (HomeFragment) f.getChildFragmentManager().findFragmentByTag("homeFragment");
            }
            return home[0] != null && home[0].getView() != null;
        });
        ListView feed = home[0].getView().findViewById(R.id.swipe_target);
        // The target is taken from the store, so loading stops once every live row is listed.
        int rows = feedRows();
        until(() -> {
            // Each poll scrolls half a screen further; reaching the end of the list makes the feed
            // load its next page.
            feed.scrollListBy(feed.getHeight() / 2);
            return items(feed).size() >= rows;
        });
        return feed;
    }

    /** How many rows the stand-in's feed shows this user (not deleted). */
    private int feedRows() {
        // Counts feed rows whose content exists and is not marked deleted; for example, three rows
        // where one points at missing content and one at deleted content give 1.
        int n = 0;
        for (Map<String, Object> f : store.table("feed")) {
            Map<String, Object> c = store.find("contents", "id", f.get("contentid"));
            if (c != null && !Integer.valueOf(1).equals(c.get("deleted"))) n++;
        }
        return n;
    }

    /**
     * Keeps only feed items, so header views and other list entries are skipped.
     */
    private static List<NewFeedItemInfo> items(ListView list) {
        List<NewFeedItemInfo> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof NewFeedItemInfo) out.add((NewFeedItemInfo) o);
        }
        return out;
    }

    /**
     * Both sides are compared as strings, so a numeric 7 in the store matches "7"; returns the
     * first matching row, or null.
     */
    private Map<String, Object> row(String table, String f1, Object v1, String f2, Object v2) {
        for (Map<String, Object> r : store.table(table)) {
            if (String.valueOf(v1).equals(String.valueOf(r.get(f1))) && String.valueOf(v2).equals(String.valueOf(r.get(f2)))) return r;
        }
        return null;
    }

    private static String body(FeedDetailActivity page) {
        // The article body reaches a WebView through loadDataWithBaseURL, so it is read back from
        // the WebView shadow once something has been loaded.
        org.robolectric.shadows.ShadowWebView web = Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.header_feed_detail_article_view));
        until(() -> web.getLastLoadDataWithBaseURL() != null);
        return web.getLastLoadDataWithBaseURL().data;
    }

    /** The thumb icon the page shows (liked or not). */
    private static int thumb(FeedDetailActivity page) {
        android.widget.ImageView icon = page.findViewById(R.id.activity_feed_detail_thumb_up_imageView);
        // Gives the resource id the drawable was created from, for comparing with R.drawable
        // constants.
        return Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static PopupWindow popup() {
        // The latest popup window shown anywhere in the application.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Ten calls to until with a condition that holds at once; each moves the main looper on by
        // 50 ms, so queued work and short delays get to run.
        for (int i = 0; i < 10; i++) until(() -> true);
    }

    /** AppRun.until, with the app's clock moving on as well. */
    private static void until(java.util.function.BooleanSupplier condition) {
        AppRun.until(() -> {
            // The clock moves first on every poll, so delayed posts run before the condition is
            // checked.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }
}
