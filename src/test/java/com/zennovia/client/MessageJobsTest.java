/*
 * Exercises the message centre under Robolectric. messages() opens MainActivity past the splash,
 * switches to the "me" tab's FeedFragment, taps the messages header and opens the MessageActivity
 * it starts. Tests put likes, comments, collections, subscriptions and follows rows straight into
 * the store, using PersonalJobsTest's content and row builders. They then read the centre's count
 * badges, open a row's screen, and check that screen's list through its wrapped adapter. Rows 0 to
 * 4 hold likes, comments, collections, fans and subscriptions. Popups and list footers are reached
 * through private fields with ReflectionHelpers.
 */
package com.zennovia.client;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennovia.client.model.FeedItemInfo;
import com.zennovia.client.model.OtherUser;
import com.zennovia.client.ui.activity.FeedDetailActivity;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.MessageActivity;
import com.zennovia.client.ui.activity.MessageCommentActivity;
import com.zennovia.client.ui.activity.MessageFavActivity;
import com.zennovia.client.ui.activity.MessageLikeActivity;
import com.zennovia.client.ui.activity.MyFansActivity;
import com.zennovia.client.ui.activity.SubscriptionMessageActivity;
import com.zennovia.client.ui.activity.TopicActivity;
import com.zennovia.client.ui.fragment.FeedFragment;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.view.MyFragmentTabHost;
import com.zennovia.standin.Store;
import com.zennovia.standin.UserRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The message centre, from the "me" tab's messages entry. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    /**
     * The store returned by AppRun.server(); tests add rows to it before opening any screen.
     */
    private Store store;
    /**
     * The latest MainActivity. messages() replaces it on each call; meTab() reuses it or opens
     * one.
     */
    private MainActivity main;

    @Before
    public void server() {
        store = AppRun.server().store;
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
    }

    // ---- the jobs ----

    @Test
    public void j12CountsShowWhatOthersDidAndReadingClearsTheUnread() {
        Map<String, Object> me = AppRun.signIn("author");
        Map<String, Object> fan = UserRoutes.newUser(store, "fan", "secret");
        Object a = PersonalJobsTest.content(store, "article", me, "My essay");
        store.insert("likes", PersonalJobsTest.row("id", store.nextId(), "contentid", a, "uid", fan.get("uid")));
        store.insert("likes", PersonalJobsTest.row("id", store.nextId(), "contentid", a, "uid", me.get("uid"))); // my own like is no message
        store.insert("comments", PersonalJobsTest.row("id", store.nextId(), "contentid", a, "uid", fan.get("uid"), "content", "Nice", "reid", "", "addtime", 1L));
        // A saved new-message count of 3; opening the centre must reset it to 0, as checked below.
        PreferenceUtils.putInt("com.zennovia.client.new.message.count", 3);
        MessageActivity box = messages();
        ListView list = box.findViewById(R.id.message_list);
        AppRun.until(() -> list.getAdapter() != null);
        // Likes row: a total of 1, because the user's own like is not counted, and 1 unread.
        assertEquals("1", total(list, 0));
        assertEquals("1", unread(list, 0));
        assertEquals("1", unread(list, 1));
        // Collections row: nothing collected, so its unread badge is hidden.
        assertEquals("0", total(list, 2));
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.adapter_message_unread_count_tx).getVisibility());
        assertEquals(0, PreferenceUtils.getInt("com.zennovia.client.new.message.count"));

        // Opening the likes screen marks likes as read.
        MessageLikeActivity likes = AppRun.open(open(box, list, 0));
        AppRun.until(() -> items(likes.findViewById(R.id.message_list)).size() == 1);
        // A fresh centre shows the likes badge gone, while comments, not yet opened, still count
        // 1.
        MessageActivity again = messages();
        ListView list2 = again.findViewById(R.id.message_list);
        AppRun.until(() -> list2.getAdapter() != null);
        assertEquals(View.GONE, row(list2, 0).findViewById(R.id.adapter_message_unread_count_tx).getVisibility());
        assertEquals("1", unread(list2, 1)); // comments not read yet
    }

    @Test
    public void j13LikesListWhoLikedWhichContent() {
        Map<String, Object> me = AppRun.signIn("liked");
        Map<String, Object> fan = UserRoutes.newUser(store, "liker", "secret");
        Object a = PersonalJobsTest.content(store, "timeline", me, "Rain today");
        store.insert("likes", PersonalJobsTest.row("id", store.nextId(), "contentid", a, "uid", fan.get("uid")));
        MessageActivity box = messages();
        ListView list = box.findViewById(R.id.message_list);
        AppRun.until(() -> list.getAdapter() != null);
        MessageLikeActivity likes = AppRun.open(open(box, list, 0));
        ListView l = likes.findViewById(R.id.message_list);
        AppRun.until(() -> items(l).size() == 1);
        FeedItemInfo f = items(l).get(0);
        assertEquals(fan.get("uid"), f.getUserinfo().getUid());
        assertEquals(a, f.getContent().getId());
        // A timeline item comes back with content type 2.
        assertEquals(2, f.getContent().getType());
    }

    @Test
    public void j14ReplyToACommentThenDeleteMyReply() {
        Map<String, Object> me = AppRun.signIn("host");
        Map<String, Object> fan = UserRoutes.newUser(store, "commenter", "secret");
        Object a = PersonalJobsTest.content(store, "article", me, "Essay");
        // The comment id is kept so the reply's reid can be checked against it.
        String cid = store.nextId();
        store.insert("comments", PersonalJobsTest.row("id", cid, "contentid", a, "uid", fan.get("uid"), "content", "Lovely", "reid", "", "addtime", 1L));
        MessageActivity box = messages();
        ListView list = box.findViewById(R.id.message_list);
        AppRun.until(() -> list.getAdapter() != null);
        MessageCommentActivity comments = AppRun.open(open(box, list, 1));
        ListView l = comments.findViewById(R.id.message_list);
        AppRun.until(() -> items(l).size() == 1);
        assertEquals("Lovely", items(l).get(0).getComment());

        // Tapping a row opens the adapter's popup, which popup() reads from its private field.
        rows(l).getView(0, null, l).performClick();
        popup(l).getContentView().findViewById(R.id.popup_comment_util_reply_tx).performClick();
        EditText edit = comments.findViewById(R.id.message_comment_edit);
        assertEquals("回复:commenter", edit.getHint().toString());
        edit.setText("Thank you");
        comments.findViewById(R.id.message_comment_send_layout).performClick();
        // Waits until the server has stored the reply.
        AppRun.until(() -> store.find("comments", "content", "Thank you") != null);
        Map<String, Object> reply = store.find("comments", "content", "Thank you");
        assertEquals(cid, reply.get("reid"));
        assertEquals(a, reply.get("contentid"));

        // Refreshed, even while a next page is loading, my reply is listed too, and I may delete it.
        comments.loadMore();
        comments.onRefresh();
        AppRun.until(() -> items(l).size() == 2);
        // Row 0 is the user's own reply, so its popup offers delete.
        rows(l).getView(0, null, l).performClick();
        popup(l).getContentView().findViewById(R.id.popup_comment_util_delete_tx).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // button1 is the dialog's positive button, which confirms the delete.
        d.findViewById(android.R.id.button1).performClick();
        AppRun.until(() -> items(l).size() == 1);
        assertEquals(null, store.find("comments", "content", "Thank you"));
    }

    @Test
    public void j15CollectionNotificationNamesTheCollection() {
        Map<String, Object> me = AppRun.signIn("writer");
        Map<String, Object> curator = UserRoutes.newUser(store, "curator", "secret");
        Object a = PersonalJobsTest.content(store, "article", me, "Worth keeping");
        String coll = store.nextId();
        store.insert("collections", PersonalJobsTest.row("id", coll, "name", "Best reads", "desc", "", "uid", curator.get("uid"), "time", 1L));
        // Two items go into one collection, at times 2 and 3; the centre shows 2 unread. The list
        // puts the later one, the topic, first.
        store.insert("contains", PersonalJobsTest.row("id", store.nextId(), "collid", coll, "contentid", a, "time", 2L));
        Object topic = PersonalJobsTest.content(store, "topic", me, "Which book?");
        store.insert("contains", PersonalJobsTest.row("id", store.nextId(), "collid", coll, "contentid", topic, "time", 3L));
        MessageActivity box = messages();
        ListView list = box.findViewById(R.id.message_list);
        AppRun.until(() -> list.getAdapter() != null);
        assertEquals("2", unread(list, 2));
        MessageFavActivity fav = AppRun.open(open(box, list, 2));
        ListView l = fav.findViewById(R.id.message_list);
        AppRun.until(() -> items(l).size() == 2);
        assertEquals("Best reads", items(l).get(1).getCollInfo().getName());
        assertEquals(curator.get("uid"), items(l).get(1).getUserinfo().getUid());
        TextView into = rows(l).getView(1, null, l).findViewById(R.id.adapter_message_fav_contain_tx);
        // The collection name is shown inside 《》 brackets.
        assertEquals("《Best reads》", into.getText().toString());
        // A collected topic opens the topic page.
        rows(l).getView(0, null, l).findViewById(R.id.adapter_message_fav_content_view).performClick();
        // Tapping the collected topic starts TopicActivity with the topic id as extra_id.
        assertEquals(topic, AppRun.nextStarted(fav, TopicActivity.class).getStringExtra("extra_id"));
    }

    @Test
    public void j16SubscriptionMessagesShowWhoSubscribed() {
        Map<String, Object> me = AppRun.signIn("curator2");
        Map<String, Object> reader = UserRoutes.newUser(store, "reader", "secret");
        String coll = store.nextId();
        store.insert("collections", PersonalJobsTest.row("id", coll, "name", "My picks", "desc", "", "uid", me.get("uid"), "time", 1L));
        // A subscription of type 2 to the user's collection shows as unread on row 4.
        store.insert("subscriptions", PersonalJobsTest.row("id", store.nextId(), "uid", reader.get("uid"), "sid", coll, "type", 2, "time", 3L));
        MessageActivity box = messages();
        ListView list = box.findViewById(R.id.message_list);
        AppRun.until(() -> list.getAdapter() != null);
        assertEquals("1", unread(list, 4));
        SubscriptionMessageActivity subs = AppRun.open(open(box, list, 4));
        ListView l = subs.findViewById(R.id.message_list);
        // The null check is needed because the adapter may not be set yet when the wait starts.
        AppRun.until(() -> rows(l) != null && rows(l).getCount() == 1);
        MessageActivity again = messages();
        ListView list2 = again.findViewById(R.id.message_list);
        AppRun.until(() -> list2.getAdapter() != null);
        assertEquals(View.GONE, row(list2, 4).findViewById(R.id.adapter_message_unread_count_tx).getVisibility());
    }

    @Test
    public void fansRowListsWhoFollowedMeAndReadingClearsItsCount() {
        Map<String, Object> me = AppRun.signIn("followed");
        Map<String, Object> fan = UserRoutes.newUser(store, "follower", "secret");
        store.insert("follows", PersonalJobsTest.row("id", store.nextId(), "uid", fan.get("uid"), "touid", me.get("uid"), "time", 1L));
        MessageActivity box = messages();
        // counts() waits for the adapter, so the badges are filled when read.
        ListView list = counts(box);
        assertEquals("1", total(list, 3));
        assertEquals("1", unread(list, 3));
        MyFansActivity fans = AppRun.open(open(box, list, 3));
        ListView l = fans.findViewById(R.id.message_list);
        AppRun.until(() -> rows(l) != null && rows(l).getCount() == 1);
        assertEquals(fan.get("uid"), ((OtherUser) rows(l).getItem(0)).getUid());
        // In a fresh centre the fans badge is hidden, which unread() returns as "".
        assertEquals("", unread(counts(messages()), 3));
    }

    // ---- rules and error paths ----

    @Test
    public void aCommentOnMyPostIsTitledMyPostAndAReplyToMyCommentMyComment() {
        Map<String, Object> me = AppRun.signIn("poster");
        Map<String, Object> fan = UserRoutes.newUser(store, "answerer", "secret");
        Object mine = PersonalJobsTest.content(store, "article", me, "My essay");
        Object theirs = PersonalJobsTest.content(store, "article", fan, "Their essay");
        // The id is reserved first so the reply inserted below can name this comment in its reid.
        String myComment = store.nextId();
        store.insert("comments", PersonalJobsTest.row("id", store.nextId(), "contentid", mine, "uid", fan.get("uid"), "content", "Nice", "reid", "", "addtime", 1L));
        store.insert("comments", PersonalJobsTest.row("id", myComment, "contentid", theirs, "uid", me.get("uid"), "content", "Agreed", "reid", "", "addtime", 2L));
        store.insert("comments", PersonalJobsTest.row("id", store.nextId(), "contentid", theirs, "uid", fan.get("uid"), "content", "Thanks", "reid", myComment, "addtime", 3L));
        MessageActivity box = messages();
        MessageCommentActivity comments = AppRun.open(open(box, counts(box), 1));
        ListView l = comments.findViewById(R.id.message_list);
        AppRun.until(() -> items(l).size() == 2);
        // A reply to the user's own comment comes first, titled with the other post's title; a
        // comment on the user's post comes second.
        assertEquals("我的评论: Their essay", title(l, 0));
        assertEquals("我的动态: My essay", title(l, 1));
    }

    @Test
    public void lookingAtACommentOnMyTingOpensThatTing() {
        Map<String, Object> me = AppRun.signIn("broadcaster");
        Map<String, Object> fan = UserRoutes.newUser(store, "listener", "secret");
        Object t = PersonalJobsTest.content(store, "ting", me, "Evening ting");
        store.insert("comments", PersonalJobsTest.row("id", store.nextId(), "contentid", t, "uid", fan.get("uid"), "content", "Lovely", "reid", "", "addtime", 1L));
        MessageActivity box = messages();
        MessageCommentActivity comments = AppRun.open(open(box, counts(box), 1));
        ListView l = comments.findViewById(R.id.message_list);
        AppRun.until(() -> items(l).size() == 1);
        rows(l).getView(0, null, l).performClick();
        popup(l).getContentView().findViewById(R.id.popup_comment_util_look_tx).performClick();
        // A one-slot array, so the lambda can keep the intent it found.
        android.content.Intent[] next = new android.content.Intent[1];
        AppRun.until(() -> (next[0] = AppRun.nextStarted(comments, FeedDetailActivity.class)) != null);
        FeedDetailActivity detail = AppRun.open(next[0]);
        TextView name = ReflectionHelpers.getField(detail, "mMusicNameTextView");
        // Stops waiting if the detail screen finishes, so a missing name fails the assert below
        // instead of hanging.
        AppRun.until(() -> detail.isFinishing() || name.getText().length() > 0);
        assertEquals("Evening ting", name.getText().toString());
    }

    @Test
    public void anEmptyReplyIsNotSent() {
        Map<String, Object> me = AppRun.signIn("quiet");
        Map<String, Object> fan = UserRoutes.newUser(store, "talker", "secret");
        Object a = PersonalJobsTest.content(store, "article", me, "Essay");
        store.insert("comments", PersonalJobsTest.row("id", store.nextId(), "contentid", a, "uid", fan.get("uid"), "content", "Hi", "reid", "", "addtime", 1L));
        MessageActivity box = messages();
        ListView list = box.findViewById(R.id.message_list);
        AppRun.until(() -> list.getAdapter() != null);
        MessageCommentActivity comments = AppRun.open(open(box, list, 1));
        ListView l = comments.findViewById(R.id.message_list);
        AppRun.until(() -> items(l).size() == 1);
        rows(l).getView(0, null, l).performClick();
        // The delete option is hidden for a comment the user did not write.
        assertFalse(popup(l).getContentView().findViewById(R.id.popup_comment_util_delete_tx).getVisibility() == View.VISIBLE); // not mine
        popup(l).getContentView().findViewById(R.id.popup_comment_util_reply_tx).performClick();
        // Sends with nothing typed.
        comments.findViewById(R.id.message_comment_send_layout).performClick();
        assertEquals("请先输入评论", ShadowToast.getTextOfLatestToast());
        // The content still has only its one comment, so the empty reply was not stored.
        assertEquals(1, store.table("comments").stream().filter(c -> a.equals(c.get("contentid"))).count());
    }

    @Test
    public void anEmptyFirstPageShowsTheEmptyStateWithoutARetry() {
        AppRun.signIn("unliked");
        MessageActivity box = messages();
        ListView list = box.findViewById(R.id.message_list);
        AppRun.until(() -> list.getAdapter() != null);
        MessageLikeActivity likes = AppRun.open(open(box, list, 0));
        // The list's private footer list; the first footer holds the load-more text.
        List<ListView.FixedViewInfo> footers = ReflectionHelpers.getField(likes.findViewById(R.id.message_list), "mFooterViewInfos");
        TextView footer = footers.get(0).view.findViewById(R.id.load_more_footer_tx);
        // Waits until the loading text has been replaced by the result.
        AppRun.until(() -> !"正在加载...".equals(footer.getText().toString()));
        assertEquals("暂无内容", footer.getText().toString());
        // Not clickable, so an empty result offers no retry.
        assertFalse(footers.get(0).view.isClickable());
    }

    @Test
    public void signedOutTheMessagesEntryAsksToLogIn() {
        // Nobody is signed in here.
        main = AppRun.open(AppStartTest.skipSplash());
        FeedFragment tab = meTab();
        header(tab).findViewById(R.id.header_feed_message_view).performClick();
        // No screen is started for a signed-out user; a login dialog is shown instead.
        assertEquals(null, AppRun.nextStarted(main));
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- helpers ----

    /** The app started, the "me" tab chosen and its messages entry tapped. */
    private MessageActivity messages() {
        // Opens a fresh MainActivity on each call, so badges reflect what the server now reports.
        main = AppRun.open(AppStartTest.skipSplash());
        header(meTab()).findViewById(R.id.header_feed_message_view).performClick();
        return AppRun.open(AppRun.nextStarted(main));
    }

    /** The message centre's rows, once its counts came. */
    private static ListView counts(MessageActivity box) {
        ListView list = box.findViewById(R.id.message_list);
        AppRun.until(() -> list.getAdapter() != null);
        return list;
    }

    private FeedFragment meTab() {
        // Opens MainActivity only if no test step has done so yet.
        if (main == null) main = AppRun.open(AppStartTest.skipSplash());
        main.findViewById(R.id.main_my_rb).performClick();
        MyFragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // Waits until the current tab's fragment is a resumed FeedFragment with a view, since the
        // header is read from that view.
        AppRun.until(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
            return f instanceof FeedFragment && f.isResumed() && f.getView() != null;
        });
        return (FeedFragment) main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
    }

    private static View header(FeedFragment tab) {
        ListView list = tab.getView().findViewById(R.id.fragment_feed_list);
        // Position 0 of the feed list is its header, which holds the messages entry.
        return list.getAdapter().getView(0, null, list);
    }

    /** Taps a row of the message centre and returns the screen it starts. */
    private static android.content.Intent open(Activity from, ListView list, int position) {
        // Returns the next started intent, or null if the tap started nothing.
        row(list, position).performClick();
        return AppRun.nextStarted(from);
    }

    private static View row(ListView list, int position) {
        // Builds the row with no convertView, so each call gets fresh views to read.
        return list.getAdapter().getView(position, null, list);
    }

    private static String total(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.adapter_message_total_count_tx)).getText().toString();
    }

    private static String unread(ListView list, int position) {
        TextView t = row(list, position).findViewById(R.id.adapter_message_unread_count_tx);
        // A hidden badge reads as "", so callers compare with "" to mean no unread count.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    private static String title(ListView list, int position) {
        return ((TextView) rows(list).getView(position, null, list).findViewById(R.id.adapter_message_comment_title_tx)).getText().toString();
    }

    private static PopupWindow popup(ListView list) {
        // The popup is a private field of the inner adapter returned by rows().
        return ReflectionHelpers.getField(rows(list), "popupWindow");
    }

    private static Adapter rows(ListView list) {
        Adapter a = list.getAdapter();
        // Once headers or footers are added, ListView wraps its adapter; unwrapping gives counts
        // and items without the footer.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static List<FeedItemInfo> items(ListView list) {
        List<FeedItemInfo> out = new ArrayList<>();
        Adapter a = rows(list);
        // A null adapter gives an empty list, so waits on the list size can start before any data
        // has arrived.
        for (int i = 0; a != null && i < a.getCount(); i++) out.add((FeedItemInfo) a.getItem(i));
        return out;
    }
}
