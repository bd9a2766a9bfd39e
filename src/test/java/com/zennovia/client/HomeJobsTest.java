package com.zennovia.client;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.zennovia.client.home.view.HomeContainerFragment;
import com.zennovia.client.home.view.HomeFragment;
import com.zennovia.client.home.view.HomeRecommendFragment;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.ui.activity.ChatRoomListActivity;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.TimelineChatRoomActivity;
import com.zennovia.client.ui.activity.WriteTimeLineActivity;
import com.zennovia.client.ui.dialog.WriteDialog;
import com.zennovia.client.ui.dialog.SecretTimeLineDialog;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.standin.Store;
import com.zennovia.standin.UserRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home feed and what a user does with its items, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private Store store;

    /**
     * Unlike Home2JobsTest, this leaves secret_timeline_feed alone, so the secret-room popup can
     * appear.
     */
    @Before
    public void server() {
        store = AppRun.server().store;
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
        PreferenceUtils.putBoolean("com.zennovia.client.guide_home", true);
    }

    // ---- the jobs ----

    /** The feed's first page, the next page on scrolling to its end, and a pull that brings a new post to the top. */
    @Test
    public void browseTheHomeFeedWithRefreshAndLoadMore() {
        MainActivity main = start();
        ListView feed = feed(main);
        // The first page shows five items.
        until(() -> items(feed).size() == 5);
        // The first page must be the five feed rows with the highest ids, compared through each
        // item's sort id.
        assertEquals(feedRows().subList(0, 5), ids(items(feed)));

        // Half a screen per poll until the end of the list makes the feed load the remaining
        // pages.
        until(() -> {
            feed.scrollListBy(feed.getHeight() / 2);
            return items(feed).size() == feedRows().size();
        });
        try { until(() -> items(feed).size() == feedRows().size()); } catch (Throwable t) {
        System.out.println("DBG h=" + feed.getHeight() + " count=" + feed.getCount() + " first=" + feed.getFirstVisiblePosition() + " last=" + feed.getLastVisiblePosition() + " childs=" + feed.getChildCount() + " loading=" + org.robolectric.util.ReflectionHelpers.getField(fragment(main, HomeFragment.class), "isLoading") + " feedrows=" + feedRows() + " items=" + ids(items(feed)));
        throw t; }
        assertEquals(feedRows(), ids(items(feed)));

        // A new post by the first user, inserted with the newest ids so a refresh puts it on top.
        Map<String, Object> author = store.table("users").get(0);
        String id = store.nextId();
        Map<String, Object> post = store.insert("contents", new java.util.LinkedHashMap<>());
        post.put("id", id);
        post.put("typeName", "timeline");
        post.put("uid", author.get("uid"));
        post.put("desc", "Fresh snow this morning");
        post.put("time", System.currentTimeMillis() / 1000);
        post.put("detailUrl", "zennovia://timeline/" + id);
        Map<String, Object> row = store.insert("feed", new java.util.LinkedHashMap<>());
        row.put("id", store.nextId());
        row.put("contentid", id);
        row.put("uid", author.get("uid"));
        row.put("action", "");
        row.put("time", post.get("time"));

        // Scrolls up until the list can't scroll further up, since the pull starts from the top of
        // the list.
        until(() -> {
            feed.scrollListBy(-feed.getHeight());
            return !feed.canScrollList(-1);
        });
        pull(fragment(main, HomeFragment.class).getView().findViewById(R.id.home_swipe_refresh_layout));
        // A refresh replaces the loaded pages with a new first page of five, led by the new post.
        until(() -> items(feed).size() == 5 && id.equals(items(feed).get(0).getContent().getContentId()));
        // The first position after the header views is the first feed card.
        View first = feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed);
        assertEquals("Fresh snow this morning", text(first, R.id.adapter_home_feed_list_des_textView));
    }

    /** A tap on the home button while the feed is shown reloads its first page in place of the one shown. */
    @Test
    public void homeButtonReloadsTheFeedsFirstPage() {
        MainActivity main = start();
        ListView feed = feed(main);
        // The secret-room popup also comes on start; the test waits for it and dismisses it before
        // acting.
        until(() -> items(feed).size() == 5 && ShadowDialog.getLatestDialog() instanceof SecretTimeLineDialog);
        ShadowDialog.getLatestDialog().dismiss();
        String id = post(store.table("users").get(0).get("uid"), "Frost on the window");
        // The post is added after the first page loaded, so only a reload can bring it to the top.
        main.findViewById(R.id.main_home_rb).performClick();
        until(() -> id.equals(items(feed).get(0).getContent().getContentId()));
        // The reload leaves one page of five, not the rows loaded before.
        assertEquals(feedRows().subList(0, 5), ids(items(feed)));
    }

    /** The strip of open chat rooms above the feed, its "all rooms" link, and the secret-room popup leading into the room. */
    @Test
    public void chatRoomStripAndSecretTimelinePopup() {
        MainActivity main = start();
        RecyclerView strip = fragment(main, HomeFragment.class).getView().findViewById(R.id.header_home_chat_room_recyclerView);
        // The strip must hold two rooms.
        until(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 2);
        // The open room is the chatroom content whose talk end time is still ahead.
        Map<String, Object> open = openRoom();
        until(() -> ShadowDialog.getLatestDialog() instanceof SecretTimeLineDialog);
        SecretTimeLineDialog secret = (SecretTimeLineDialog) ShadowDialog.getLatestDialog();
        // The popup shows the room's description.
        assertEquals(open.get("desc"), text(secret.findViewById(android.R.id.content), R.id.dialog_timeline_secret_content_textView));
        secret.findViewById(R.id.dialog_confirm_sure_tx).performClick();
        // Confirming starts the timeline chat room, with the room's content id as extra_id.
        android.content.Intent room = AppRun.nextStarted(main);
        assertEquals(TimelineChatRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(open.get("id"), room.getStringExtra("extra_id"));

        fragment(main, HomeFragment.class).getView().findViewById(R.id.header_home_all_chat_room_textView).performClick();
        assertEquals(ChatRoomListActivity.class.getName(), AppRun.nextStarted(main).getComponent().getClassName());
    }

    /** A tap on the home tab swaps the feed for what reviewers recommended; pulling that list swaps back. */
    @Test
    public void switchHomeToTheRecommendedList() {
        MainActivity main = start();
        // The feed loads first, so the switch starts from a filled home screen.
        until(() -> items(feed(main)).size() > 0);
        main.getHomeTabLayout().getTabAt(0).select();
        HomeRecommendFragment recommend = fragment(main, HomeRecommendFragment.class);
        // The recommended fragment loads its list asynchronously; this waits until it is shown
        // with two items.
        until(() -> recommend.isVisible() && recommend.getView() != null
                && items(recommend.getView().findViewById(R.id.swipe_target)).size() == 2);
        List<NewFeedItemInfo> shown = items(recommend.getView().findViewById(R.id.swipe_target));
        assertEquals("A walk by the river", shown.get(0).getContent().getTitle());
        assertEquals("What book changed your mind?", shown.get(1).getContent().getTitle());
        assertFalse(fragment(main, HomeFragment.class).isVisible());

        // Pulling the recommended list switches home back to the feed.
        pull(recommend.getView().findViewById(R.id.home_recommend_swipe_refresh_layout));
        until(() -> fragment(main, HomeFragment.class).isVisible() && !recommend.isVisible());
    }

    // ---- rules and error paths ----

    /** The secret room is offered once: on the next start no popup comes, and none is asked for when the user turned it off. */
    @Test
    public void secretRoomIsOfferedOnceAndNotWhenTurnedOff() {
        start();
        until(() -> ShadowDialog.getLatestDialog() instanceof SecretTimeLineDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // Number of secretSeen rows after the popup has been shown once.
        int seen = store.table("secretSeen").size();

        // Clears recorded dialogs so the checks below see only dialogs from the next start.
        ShadowDialog.reset();
        MainActivity again = start();
        until(() -> items(feed(again)).size() == 5);
        assertFalse(ShadowDialog.getLatestDialog() instanceof SecretTimeLineDialog);

        PreferenceUtils.putBoolean("com.zennovia.client.secret_timeline_feed", false);
        // With secretSeen emptied the popup would be due again, so only the preference can hold it
        // back.
        store.table("secretSeen").clear();
        MainActivity off = start();
        until(() -> items(feed(off)).size() == 5);
        assertFalse(ShadowDialog.getLatestDialog() instanceof SecretTimeLineDialog);
        // No seen row is written when the popup is not asked for.
        assertEquals(0, store.table("secretSeen").size());
        // The first start recorded exactly one seen row.
        assertEquals(1, seen);
    }

    /** An anonymous post ("某某某") offers no follow button, also in a card that last showed another author's. */
    @Test
    public void anonymousPostOffersNoFollow() {
        Map<String, Object> anonymous;
        // The new user is added while holding the store's lock.
        synchronized (store) { anonymous = UserRoutes.newUser(store, "某某某", "secret"); }
        // The anonymous post gets the newest ids, so it leads the feed.
        String id = post(anonymous.get("uid"), "Nobody knows who wrote this");
        ListView feed = feed(start());
        until(() -> items(feed).size() == 5 && id.equals(items(feed).get(0).getContent().getContentId()));
        int other = -1;
        // Starts one past the first card, which holds the anonymous post, and takes the first card
        // that is neither an advert nor a strip and has an empty action.
        for (int i = feed.getHeaderViewsCount() + 1; other < 0 && i < feed.getCount(); i++) {
            NewFeedItemInfo item = (NewFeedItemInfo) feed.getItemAtPosition(i);
            String type = item.getContent().getTypeName();
            if (!type.startsWith("adv") && !type.startsWith("row_") && item.getUserInfo().getAction().isEmpty()) other = i;
        }
        // That card shows another author's post with the follow button visible.
        View card = feed.getAdapter().getView(other, null, feed);
        assertEquals(View.VISIBLE, card.findViewById(R.id.adapter_home_feed_list_follow_imageView).getVisibility());
        // Passing the same view in as convertView rebinds it to the anonymous post, so the button
        // must be hidden even on a reused card.
        card = feed.getAdapter().getView(feed.getHeaderViewsCount(), card, feed);
        assertEquals("Nobody knows who wrote this", text(card, R.id.adapter_home_feed_list_des_textView));
        assertEquals(View.GONE, card.findViewById(R.id.adapter_home_feed_list_follow_imageView).getVisibility());
    }

    /** Signed in, a long press on the centre button offers the write dialog only: the click (the timeline writer) does not follow. */
    @Test
    public void longPressOnTheCentreButtonOnlyOffersTheWriteDialog() {
        MainActivity main = start();
        View centre = main.findViewById(R.id.main_public_view);
        // Touches at the centre of the button.
        float x = centre.getWidth() / 2f, y = centre.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        centre.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves the clock past the long-press timeout with 100 ms to spare, so the long press
        // fires before the finger lifts.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        centre.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        boolean offered = false;
        // Any shown dialog that is a WriteDialog and still showing counts.
        for (Dialog d : ShadowDialog.getShownDialogs()) offered |= d instanceof WriteDialog && d.isShowing();
        assertTrue("the write dialog shows", offered);
        // No timeline writer activity may have been started by the finger lifting.
        assertNull(AppRun.nextStarted(main, WriteTimeLineActivity.class));
    }

    // ---- helpers ----

    /** A new timeline post by this user at the top of the feed; returns its content id. */
    private String post(Object uid, String desc) {
        // Inserts a contents row and a feed row pointing at it, both timed in whole seconds since
        // the epoch; returns the content id.
        String id = store.nextId();
        Map<String, Object> post = store.insert("contents", new java.util.LinkedHashMap<>());
        post.put("id", id);
        post.put("typeName", "timeline");
        post.put("uid", uid);
        post.put("desc", desc);
        post.put("time", System.currentTimeMillis() / 1000);
        post.put("detailUrl", "zennovia://timeline/" + id);
        Map<String, Object> row = store.insert("feed", new java.util.LinkedHashMap<>());
        row.put("id", store.nextId());
        row.put("contentid", id);
        row.put("uid", uid);
        row.put("action", "");
        row.put("time", post.get("time"));
        return id;
    }

    private Map<String, Object> openRoom() {
        for (Map<String, Object> c : store.table("contents")) {
            // A room is open while its talkEndTime, in seconds, is later than now.
            if ("chatroom".equals(c.get("typeName")) && ((Number) c.get("talkEndTime")).longValue() > System.currentTimeMillis() / 1000) return c;
        }
        throw new AssertionError("no open room");
    }

    /** AppRun.until, with the app's clock moving on as well (frames, delayed posts such as the switch's 500 ms). */
    private static void until(java.util.function.BooleanSupplier condition) {
        AppRun.until(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /**
     * Signs in only when no user info is stored, so repeated starts in one test keep the same
     * reader.
     */
    private MainActivity start() {
        if (PreferenceUtils.getString("com.zennovia.client.userinfo").isEmpty()) AppRun.signIn("Reader" + store.nextId());
        return AppRun.open(AppStartTest.skipSplash());
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        until(() -> main.getSupportFragmentManager().findFragmentByTag("Home") != null);
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("Home");
        HomeContainerFragment[] box = {null};
        String tag = type == HomeFragment.class ? "homeFragment" : "homeRecommendFragment";
        until(() -> {
            for (Fragment f : page.getChildFragmentManager().getFragments()) if (f instanceof HomeContainerFragment) box[0] = (HomeContainerFragment) f;
            return box[0] != null && box[0].getChildFragmentManager().findFragmentByTag(tag) != null;
        });
        return (T) box[0].getChildFragmentManager().findFragmentByTag(tag);
    }

    static ListView feed(MainActivity main) {
        HomeFragment home = fragment(main, HomeFragment.class);
        until(() -> home.getView() != null);
        // The feed is the swipe_target ListView inside the feed fragment's view.
        return home.getView().findViewById(R.id.swipe_target);
    }

    /**
     * Keeps only feed items, so header views and other list entries are skipped.
     */
    static List<NewFeedItemInfo> items(ListView list) {
        List<NewFeedItemInfo> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof NewFeedItemInfo) out.add((NewFeedItemInfo) o);
        }
        return out;
    }

    private static List<String> ids(List<NewFeedItemInfo> items) {
        List<String> out = new ArrayList<>();
        // Sort ids are compared with the store's feed row ids in feedRows.
        for (NewFeedItemInfo i : items) out.add(i.getContent().getSortId());
        return out;
    }

    /** The feed rows the stand-in holds that the home feed shows (adverts and strips included), newest first. */
    private List<String> feedRows() {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> f : store.table("feed")) {
            Map<String, Object> c = store.find("contents", "id", f.get("contentid"));
            // Skips rows whose content is missing or marked deleted.
            if (c != null && !Integer.valueOf(1).equals(c.get("deleted"))) out.add(0, String.valueOf(f.get("id")));
        }
        // Sorts by numeric id, newest first: ids 9, 10 and 11 come out as 11, 10, 9, where a
        // string sort would put 9 first.
        out.sort((a, b) -> Long.compare(Long.parseLong(b), Long.parseLong(a)));
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger pulling the list down from its top and letting go. */
    private static void pull(View layout) {
        // One gesture: down at y 10, moves to 200 and 900, and up at 900 over 150 ms of event
        // time.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 900, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 900, 0));
    }
}
