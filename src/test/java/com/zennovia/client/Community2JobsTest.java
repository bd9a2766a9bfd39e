/*
 * Robolectric tests that drive the app's community and "me" screens by real clicks, starting from
 * MainActivity, and then check both what the screens show and the rows held in the server's Store.
 * Each test signs in as "Reader" in setup, walks the UI with helpers that reach an author's page
 * or a joined topic, and waits on asynchronous work with AppRun.until. Topic and comment rows are
 * inserted straight into the Store under its lock, and views are found by walking an activity's
 * decor tree. Chat checks look through a second IM kit instance that acts as the other user.
 */
package com.zennovia.client;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.ui.ChattingActivity;
import com.linearlistview.LinearListView;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.ui.activity.ConversationActivity;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.activity.MyFansActivity;
import com.zennovia.client.ui.activity.MyTopicActivity;
import com.zennovia.client.ui.activity.TopicActivity;
import com.zennovia.client.ui.fragment.CommunityFragment;
import com.zennovia.client.ui.fragment.FeedFragment;
import com.zennovia.client.ui.fragment.NewFragment;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.view.MyFragmentTabHost;
import com.zennovia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Chat, a user's page, reading a topic, my topics; from MainActivity against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class Community2JobsTest {
    /**
     * The server's Store; every helper that inserts rows or scans a table does so inside
     * synchronized(store).
     */
    private Store store;
    /**
     * The signed-in user's row; its "uid" is matched against follow, fan, post-author and chat
     * contact values throughout.
     */
    private Map<String, Object> me;
    /**
     * Set only by authorPage, myTopics or a test that opens MainActivity itself, so a test must
     * run one of those before building an Intent from main.
     */
    private MainActivity main;

    @Before
    public void server() {
        store = AppRun.server().store;
        // Both preference flags are written before any screen opens, so every test starts from the
        // same stored preferences.
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
        PreferenceUtils.putBoolean("com.zennovia.client.guide_home", true);
        // Sign-in runs last, after the server and preferences exist; the returned user row is kept
        // for uid comparisons.
        me = AppRun.signIn("Reader");
    }

    // A post's author from the NEW feed: their page, follow them, report them, open their fans.
    @Test
    public void userPageFollowReportAndFans() {
        MyCafeActivity cafe = authorPage();
        // authorPage has already checked that this extra equals the post author's uid.
        String author = cafe.getIntent().getStringExtra("extra_id");
        // The head image and fans entry live in the list header view, so they are looked up in it
        // rather than in the activity.
        View head = ReflectionHelpers.getField(cafe, "listViewHead");
        // The follow button's visibility is only checked after the page has stored its cafeInfo.
        AppRun.until(() -> ReflectionHelpers.getField(cafe, "cafeInfo") != null);
        assertEquals(View.VISIBLE, cafe.findViewById(R.id.cafe_follow_img).getVisibility());

        cafe.findViewById(R.id.cafe_follow_img).performClick();
        // Following is proven in the Store: a follows row whose touid is the author and whose uid
        // is mine.
        AppRun.until(() -> rows("follows", "touid", author).stream().anyMatch(f -> me.get("uid").equals(f.get("uid"))));

        // A long press on the head image opens the more dialog; its report entry sends the report.
        head.findViewById(R.id.fragment_personal_head_img).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_home_more_report_or_del_textView).performClick();
        AppRun.until(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> report = rows("reports", "contentid", author).get(0);
        // The type is compared as text, so the check passes whether the server stored a number or
        // a string.
        assertEquals("4", String.valueOf(report.get("type")));

        head.findViewById(R.id.fragment_personal_fans_layout).performClick();
        // nextStarted returns the Intent that the fans click fired, and open launches that screen.
        MyFansActivity fans = AppRun.open(AppRun.nextStarted(cafe));
        ListView list = fans.findViewById(R.id.message_list);
        AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        boolean listed = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Rows may be null and their type is not imported, so the uid is read by reflection
            // and null rows are skipped.
            if (row != null && me.get("uid").equals(ReflectionHelpers.getField(row, "uid"))) listed = true;
        }
        assertTrue("I am among their fans", listed);
    }

    // From the author's page a one-to-one chat: my message reaches them, their reply shows in my chat and inbox.
    @Test
    public void chatWithAUserAndTheInbox() {
        MyCafeActivity cafe = authorPage();
        String author = cafe.getIntent().getStringExtra("extra_id");
        AppRun.until(() -> ReflectionHelpers.getField(cafe, "cafeInfo") != null);
        cafe.findViewById(R.id.cafe_write_img).performClick();
        // The chat Intent that the write button fires is made explicit by resolved() before it is
        // opened.
        Activity chat = AppRun.open(resolved(AppRun.nextStarted(cafe)));
        // This title bar view exists only on the app's own chat screen, so a plain IM kit screen
        // would fail here.
        assertNotNull("the app's own chat title bar (MyChatting)", chat.findViewById(R.id.title_bar_more_view));

        send(chat, "Loved your river walk");
        // The author's own kit instance stands for the other side of the conversation.
        YWIMKit theirs = YWAPI.getIMKitInstance(author, GlobalApp.APP_KEY);
        // Their conversation with me is keyed by my uid and the app key.
        YWConversation withMe = theirs.getConversationService().getConversation(new IYWContactService.Contact((String) me.get("uid"), GlobalApp.APP_KEY));
        // The assertion compares element 1 of the first message entry with the text that was sent.
        assertEquals("Loved your river walk", withMe.getMessages().get(0)[1]);
        theirs.getConversationService().sendMessage(withMe, "Thank you, come along next time");
        ListView messages = list(chat);
        // Two rows are expected: my message and then their reply.
        AppRun.until(() -> messages.getAdapter().getCount() == 2);
        assertTrue(String.valueOf(messages.getAdapter().getItem(1)).endsWith("Thank you, come along next time"));

        // The inbox ("片邮") lists the conversation with its last message (the screen has no starter in the app).
        ConversationActivity inbox = AppRun.open(new Intent(main, ConversationActivity.class));
        assertEquals("片邮", ((TextView) inbox.findViewById(R.id.title_bar_title_tx)).getText().toString());
        ListView box = list(inbox);
        // One row is expected, because only one conversation exists.
        AppRun.until(() -> box.getAdapter().getCount() == 1);
        assertTrue(String.valueOf(box.getAdapter().getItem(0)).endsWith("Thank you, come along next time"));
    }

    // A topic I took part in, from the "me" tab: vote, like, comment, follow its author.
    @Test
    public void readATopicVoteLikeCommentFollow() {
        // A fresh topic with two options at count zero, made by a seeded author.
        Map<String, Object> topic = topicWithVote();
        // My earlier comment puts the topic under the "joined" tab that openJoinedTopic reads.
        joined(topic);
        TopicActivity page = openJoinedTopic();
        TextView voteButton = ReflectionHelpers.getField(page, "voteButton");
        LinearListView options = ReflectionHelpers.getField(page, "voteListView");
        // Voting is only tried once both options are inflated and the vote button is shown.
        AppRun.until(() -> options.getChildCount() == 2 && voteButton.getVisibility() == View.VISIBLE);
        // Choosing index 1 ("Screen") and later checking that index 0 stayed at zero shows the
        // vote went to the chosen option.
        options.getChildAt(1).performClick();
        voteButton.performClick();
        // The hidden vote button marks that the vote request finished.
        AppRun.until(() -> voteButton.getVisibility() == View.GONE);
        // votes() rereads the map that insert returned; the assertions expect the server's count
        // change to show there.
        assertEquals(1, votes(topic).getJSONObject(1).getIntValue("count"));
        assertEquals(0, votes(topic).getJSONObject(0).getIntValue("count"));

        ReflectionHelpers.<View>getField(page, "likeView").performClick();
        // A like is proven by any likes row whose contentid is this topic's id.
        AppRun.until(() -> !rows("likes", "contentid", topic.get("id")).isEmpty());

        ((TextView) page.findViewById(R.id.topic_comment_edit)).setText("Mine was a book of letters");
        page.findViewById(R.id.topic_comment_send_layout).performClick();
        // The comment is matched by its exact text, because the topic already holds my "joined"
        // comment.
        AppRun.until(() -> rows("comments", "contentid", topic.get("id")).stream().anyMatch(c -> "Mine was a book of letters".equals(c.get("content"))));

        page.findViewById(R.id.detail_follow_img).performClick();
        // Following the topic's author is checked the same way as following from a user page.
        AppRun.until(() -> rows("follows", "touid", topic.get("uid")).stream().anyMatch(f -> me.get("uid").equals(f.get("uid"))));
    }

    // My topics and the topics I joined, from the "me" tab; a joined row opens that topic.
    @Test
    public void myTopicsAndTopicsIJoined() {
        // My own topic has an empty votes array, so no vote block applies to it.
        Map<String, Object> mine = topic(me.get("uid"), "Which street smells best in spring?", new JSONArray());
        Map<String, Object> theirs = topicWithVote();
        joined(theirs);
        MyTopicActivity topics = myTopics();
        // Fragment 0 of the pager holds my own topics.
        Fragment own = topics.getSupportFragmentManager().getFragments().get(0);
        // Exactly one non-null row is expected, namely the topic just inserted for me.
        AppRun.until(() -> own.getView() != null && count(own.getView().findViewById(R.id.my_topic_list)) == 1);
        ListView ownList = own.getView().findViewById(R.id.my_topic_list);
        assertEquals(mine.get("id"), ((NewFeedItemInfo) ownList.getAdapter().getItem(0)).getContent().getContentId());

        // The same MyTopicActivity is reused, so the joined tab is opened without starting the app
        // again.
        TopicActivity page = openJoinedTopic(topics);
        assertEquals(theirs.get("id"), page.getIntent().getStringExtra("extra_id"));
        TextView title = ReflectionHelpers.getField(page, "title");
        // The loaded title shows that the topic's content arrived, not just the screen.
        AppRun.until(() -> "Paper or screen?".equals(title.getText().toString()));
    }

    // ---- rules and error paths ----

    // A vote is counted once: the topic shows my earlier choice and the server refuses a second vote.
    @Test
    public void aVoteIsCountedOnce() {
        Map<String, Object> topic = topicWithVote();
        joined(topic);
        TopicActivity page = openJoinedTopic();
        TextView voteButton = ReflectionHelpers.getField(page, "voteButton");
        LinearListView options = ReflectionHelpers.getField(page, "voteListView");
        AppRun.until(() -> options.getChildCount() == 2 && voteButton.getVisibility() == View.VISIBLE);
        // Option 0 is chosen, so the later refusal can be checked against count 1 on the same
        // option.
        options.getChildAt(0).performClick();
        voteButton.performClick();
        AppRun.until(() -> voteButton.getVisibility() == View.GONE);

        // Reopening the topic makes it load my earlier vote from the server.
        TopicActivity again = AppRun.open(new Intent(main, TopicActivity.class).putExtra("extra_id", (String) topic.get("id")));
        LinearListView shown = ReflectionHelpers.getField(again, "voteListView");
        // Two options with a hidden vote button mean the screen recognised the earlier vote.
        AppRun.until(() -> shown.getChildCount() == 2 && ReflectionHelpers.<View>getField(again, "voteButton").getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, ReflectionHelpers.<View>getField(again, "voteResult").getVisibility());
        // the same choice sent once more is refused and not counted
        ReflectionHelpers.setField(again, "currentPotion", 0);
        // performClick still runs the listener on a GONE view, which sends the second vote.
        ReflectionHelpers.<View>getField(again, "voteButton").performClick();
        AppRun.until(() -> "你已经投过票了".equals(ShadowToast.getTextOfLatestToast()));
        // The count stays at 1, and 193 checks that only one votings row exists for this topic.
        assertEquals(1, votes(topic).getJSONObject(0).getIntValue("count"));
        assertEquals(1, rows("votings", "cid", topic.get("id")).size());
    }

    // An empty comment is not sent: the topic asks for text first.
    @Test
    public void anEmptyCommentIsNotSent() {
        Map<String, Object> topic = topicWithVote();
        joined(topic);
        TopicActivity page = openJoinedTopic();
        // The comment is sent only after the topic's content has loaded, so the empty-text check
        // is the reason for refusal.
        AppRun.until(() -> ReflectionHelpers.getField(page, "contentInfo") != null);
        // The count taken before the send includes the "joined" comment.
        int before = rows("comments", "contentid", topic.get("id")).size();
        ((TextView) page.findViewById(R.id.topic_comment_edit)).setText("");
        page.findViewById(R.id.topic_comment_send_layout).performClick();
        // The toast is read right after the click, with no wait, so the refusal happens during the
        // click itself.
        assertEquals("请先输入评论", ShadowToast.getTextOfLatestToast());
        // An always-true wait is used as a settle step, as in send and clickSure, before the rows
        // are counted again.
        AppRun.until(() -> true);
        assertEquals(before, rows("comments", "contentid", topic.get("id")).size());
    }

    // Blacklisting from the chat's menu: the user's later messages no longer reach me; following them again lifts it.
    @Test
    public void aBlacklistedUserCannotReachMeUntilIFollowThem() {
        MyCafeActivity cafe = authorPage();
        String author = cafe.getIntent().getStringExtra("extra_id");
        AppRun.until(() -> ReflectionHelpers.getField(cafe, "cafeInfo") != null);
        cafe.findViewById(R.id.cafe_write_img).performClick();
        Activity chat = AppRun.open(resolved(AppRun.nextStarted(cafe)));
        // One sent message gives the chat list a baseline count of 1.
        send(chat, "hello");
        chat.findViewById(R.id.title_bar_more_view).performClick();
        // The title bar menu is a PopupWindow, taken from the application shadow's latest popup.
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.popup_chatting_black_tx).performClick();
        // Blacklisting asks for confirmation, and the confirm button is tapped through clickSure.
        clickSure(ShadowDialog.getLatestDialog());
        AppRun.until(() -> "加入黑名单成功".equals(ShadowToast.getTextOfLatestToast()));

        YWIMKit theirs = YWAPI.getIMKitInstance(author, GlobalApp.APP_KEY);
        YWConversation withMe = theirs.getConversationService().getConversation(new IYWContactService.Contact((String) me.get("uid"), GlobalApp.APP_KEY));
        theirs.getConversationService().sendMessage(withMe, "are you there?");
        // After a settle step the count must still be 1, showing the blacklisted user's message
        // was not shown.
        AppRun.until(() -> true);
        assertEquals(1, list(chat).getAdapter().getCount());

        // following them from their page takes them off the blacklist
        cafe.findViewById(R.id.cafe_follow_img).performClick();
        // The author's page is still open under the chat, so its follow button can be clicked; the
        // toast confirms the blacklist was lifted.
        AppRun.until(() -> "已经此用户取消黑名单".equals(ShadowToast.getTextOfLatestToast()));
        theirs.getConversationService().sendMessage(withMe, "now?");
        // Their next message now shows, making two rows.
        AppRun.until(() -> list(chat).getAdapter().getCount() == 2);
    }

    // A topic that was deleted is reported and the screen closes.
    @Test
    public void aDeletedTopicClosesItsScreen() {
        Map<String, Object> topic = topicWithVote();
        // The flag is put on the map that insert returned; the test expects the server to see it
        // on that row.
        topic.put("deleted", 1);
        // No navigation helper runs in this test, so main is opened here to build the Intent.
        main = AppRun.open(AppStartTest.skipSplash());
        TopicActivity page = AppRun.open(new Intent(main, TopicActivity.class).putExtra("extra_id", (String) topic.get("id")));
        // The screen must finish by itself; the toast then gives the reason.
        AppRun.until(page::isFinishing);
        assertEquals("话题不存在或已被删除", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** The app started, the NEW feed shown, and the first post by someone else: its author's page. */
    private MyCafeActivity authorPage() {
        main = AppRun.open(AppStartTest.skipSplash());
        // Tapping the community tab creates the fragment tagged "Community"; the wait also needs
        // its view.
        main.findViewById(R.id.main_community_rb).performClick();
        AppRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("Community") instanceof CommunityFragment
                && main.getSupportFragmentManager().findFragmentByTag("Community").getView() != null);
        CommunityFragment community = (CommunityFragment) main.getSupportFragmentManager().findFragmentByTag("Community");
        // One-element arrays carry results out of the lambdas, which can only capture effectively
        // final locals.
        Fragment[] page = new Fragment[1];
        AppRun.until(() -> {
            // Any child NewFragment that has a view is accepted; if there are several, the last
            // one found is kept.
            for (Fragment f : community.getChildFragmentManager().getFragments()) if (f instanceof NewFragment && f.getView() != null) page[0] = f;
            return page[0] != null;
        });
        ListView list = page[0].getView().findViewById(R.id.swipe_target);
        int[] row = {-1};
        AppRun.until(() -> {
            // The adapter is checked on every pass because the feed may not have one yet while the
            // wait is polling.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object it = list.getItemAtPosition(i);
                // Posts by me are skipped, so the page opened is always another user's.
                if (it instanceof NewFeedItemInfo && !me.get("uid").equals(((NewFeedItemInfo) it).getAuthorInfo().getUid())) {
                    row[0] = i;
                    return true;
                }
            }
            return false;
        });
        NewFeedItemInfo item = (NewFeedItemInfo) list.getItemAtPosition(row[0]);
        // A fresh row view from the adapter is clicked, so the tap works whether or not the list
        // has laid out that row.
        list.getAdapter().getView(row[0], null, list).findViewById(R.id.adapter_home_feed_list_header_imageView).performClick();
        Intent next = AppRun.nextStarted(main);
        assertEquals(MyCafeActivity.class.getName(), next.getComponent().getClassName());
        // The started Intent must name MyCafeActivity and carry the author's uid as "extra_id".
        assertEquals(item.getAuthorInfo().getUid(), next.getStringExtra("extra_id"));
        return AppRun.open(next);
    }

    /** The IM kit's chat screen is named by an action; the system resolves it to its activity. */
    private static Intent resolved(Intent intent) {
        // A null Intent means the write button started nothing.
        assertNotNull("no chat was opened", intent);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // If the package manager resolves no activity, ChattingActivity is used as the target.
        String name = info != null ? info.activityInfo.name : ChattingActivity.class.getName();
        // The result is a copy with an explicit class name, so open can start it even though the
        // original was named by an action.
        return new Intent(intent).setClassName(RuntimeEnvironment.getApplication(), name);
    }

    private static void send(Activity chat, String text) {
        // Views are searched from the decor view, so the whole window is covered, the IM kit's own
        // layout included.
        View root = chat.getWindow().getDecorView();
        android.widget.EditText input = find(root, android.widget.EditText.class);
        input.setText(text);
        List<android.widget.Button> buttons = new ArrayList<>();
        collect(root, android.widget.Button.class, buttons);
        // The last Button in depth-first order is taken as the send button.
        buttons.get(buttons.size() - 1).performClick();
        AppRun.until(() -> true);
    }

    private static ListView list(Activity a) {
        // Returns the first ListView in depth-first order, or null if the window has none.
        return find(a.getWindow().getDecorView(), ListView.class);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(v, type, found);
        // The first match in pre-order wins; null comes back when nothing matches.
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> into) {
        // The root is tested before its children, which gives pre-order results.
        if (type.isInstance(v)) into.add(type.cast(v));
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), type, into);
        }
    }

    /** Taps the "确定" button of the app's confirm dialog. */
    private static void clickSure(android.app.Dialog dialog) {
        // A null dialog fails here instead of throwing later.
        assertNotNull(dialog);
        // Both AppCompat and framework AlertDialogs are handled; any other dialog type ends in a
        // ClassCastException.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        AppRun.until(() -> true);
    }

    private Map<String, Object> topic(Object uid, String title, JSONArray votes) {
        synchronized (store) {
            // The id comes from nextId under the same lock that covers the insert.
            String id = store.nextId();
            // fastjson's ordered flag keeps the keys in insertion order.
            JSONObject c = new JSONObject(true);
            c.put("id", id);
            c.put("typeName", "topic");
            c.put("uid", uid);
            c.put("title", title);
            c.put("desc", title);
            c.put("body", "");
            // Times are stored in seconds; 1,700,000,000,000 ms becomes 1,700,000,000.
            c.put("time", System.currentTimeMillis() / 1000);
            c.put("views", 0);
            c.put("detailUrl", "zennovia://topic/" + id);
            c.put("votes", votes);
            // Returns the row as insert gave it back; tests later read and change this map.
            return store.insert("contents", c);
        }
    }

    /** A topic by a seeded author with a two-option vote. */
    private Map<String, Object> topicWithVote() {
        // The topic's author is taken from the first "article" row in contents.
        Object author = store.find("contents", "typeName", "article").get("uid");
        JSONArray votes = new JSONArray();
        for (int i = 0; i < 2; i++) {
            JSONObject detail = new JSONObject();
            detail.put("content", i == 0 ? "Paper" : "Screen");
            detail.put("imgurl", "");
            JSONObject v = new JSONObject();
            // Index i holds item i + 1, so index 0 is item 1 "Paper" and index 1 is item 2
            // "Screen".
            v.put("item", i + 1);
            v.put("count", 0);
            v.put("detail", detail);
            votes.add(v);
        }
        return topic(author, "Paper or screen?", votes);
    }

    /** An earlier comment of mine under the topic: I took part in it. */
    private void joined(Map<String, Object> topic) {
        synchronized (store) {
            JSONObject c = new JSONObject(true);
            // Comment ids come from the same nextId sequence as content ids.
            c.put("id", store.nextId());
            c.put("contentid", topic.get("id"));
            c.put("uid", me.get("uid"));
            c.put("content", "I read on paper");
            c.put("reid", "");
            c.put("addtime", System.currentTimeMillis() / 1000);
            store.insert("comments", c);
        }
    }

    private JSONArray votes(Map<String, Object> topic) {
        // Returns the stored array itself, not a copy, so counts are read as they stand now.
        return (JSONArray) topic.get("votes");
    }

    /** The "me" tab's "topics" entry. */
    private MyTopicActivity myTopics() {
        main = AppRun.open(AppStartTest.skipSplash());
        // The "me" tab is opened; its current tab fragment must be a resumed FeedFragment that has
        // a view.
        main.findViewById(R.id.main_my_rb).performClick();
        MyFragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        AppRun.until(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
            return f instanceof FeedFragment && f.isResumed() && f.getView() != null;
        });
        ListView feed = main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView().findViewById(R.id.fragment_feed_list);
        // The topics entry sits in row 0 of the feed list, so a fresh row-0 view is built and its
        // entry clicked.
        feed.getAdapter().getView(0, null, feed).findViewById(R.id.header_feed_topic_view).performClick();
        return AppRun.open(AppRun.nextStarted(main));
    }

    private TopicActivity openJoinedTopic() {
        // Starts the app again from main through the "me" tab each time it is called.
        return openJoinedTopic(myTopics());
    }

    /** The "joined" tab of my topics, and its first row opened. */
    private TopicActivity openJoinedTopic(MyTopicActivity topics) {
        ((ViewPager) topics.findViewById(R.id.my_topic_viewpager)).setCurrentItem(1);
        // The pager creates the joined fragment lazily, so the wait is for a second fragment to
        // exist.
        AppRun.until(() -> topics.getSupportFragmentManager().getFragments().size() > 1);
        Fragment joined = topics.getSupportFragmentManager().getFragments().get(1);
        // Opening waits for at least one non-null row; joined() is what puts a topic there.
        AppRun.until(() -> joined.getView() != null && count(joined.getView().findViewById(R.id.my_topic_list)) > 0);
        ListView list = joined.getView().findViewById(R.id.my_topic_list);
        // The first data row comes right after any header views; with no headers it is 0.
        int row = list.getHeaderViewsCount();
        // A direct click on the row view is tried first.
        list.getAdapter().getView(row, null, list).performClick();
        Intent next = AppRun.nextStarted(topics);
        // If that click started nothing, the list's item click is run at the same position, with
        // that position also used as the id.
        if (next == null) {
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            next = AppRun.nextStarted(topics);
        }
        // Whichever path worked, the started screen must be TopicActivity.
        assertEquals(TopicActivity.class.getName(), next.getComponent().getClassName());
        return AppRun.open(next);
    }

    private static int count(ListView list) {
        // A list with no adapter counts as 0, so waits keep polling.
        if (list.getAdapter() == null) return 0;
        int n = 0;
        // Null items are not counted, so placeholder rows do not satisfy the waits.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (!(list.getAdapter().getItem(i) == null)) n++;
        return n;
    }

    private List<Map<String, Object>> rows(String table, String field, Object value) {
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (store) {
            // Both sides go through String.valueOf, so a numeric 7 matches "7" and a missing field
            // matches only "null".
            for (Map<String, Object> r : store.table(table)) if (String.valueOf(value).equals(String.valueOf(r.get(field)))) found.add(r);
        }
        // Matches are copied into a new list under the lock, so callers can use it outside the
        // lock.
        return found;
    }
}
