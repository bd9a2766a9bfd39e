/*
 * Exercises comments end to end: each test starts the app from its splash against the local
 * backend, reaches a comment screen by taps and checks both the screen and the rows held in the
 * backend's Store. Two paths are covered: FeedCommentActivity, reached from the home feed's first
 * article card, and CommentActivity with SecondCommentActivity, reached through a pushed
 * collection that opens EssaysActivity. The store field is set in @Before and used by the helpers
 * to seed, find and count comments; tests that need a user sign in before opening a screen. Rows
 * are read through rows(), which unwraps the ListView's header adapter, and rowView() builds a
 * fresh view for a row each time.
 */
package com.zennovia.client;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.zennovia.client.adapter.HomeFeedListAdapter;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.model.CommentInfo;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.ui.activity.CommentActivity;
import com.zennovia.client.ui.activity.EssaysActivity;
import com.zennovia.client.ui.activity.FeedCommentActivity;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.SecondCommentActivity;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.VoicePlayerUtil;
import com.zennovia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Comments, from the app's start against the backend stand-in: the feed's comment
 * screen (new and hot lists, post, reply, like, delete, report) and the classic thread with voice comments.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

    /**
     * The data of the backend running in this JVM; tests read and write its tables (comments,
     * users, collections, reports) directly.
     */
    private Store store;

    @Before
    public void server() {
        store = AppRun.server().store;
        // With the new-version flag off the splash leads straight to MainActivity, which
        // feedComments and classicComments open from the splash's intent.
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
    }

    // ---- read and post comments on a feed item ----

    @Test
    public void readsNewAndHotCommentsAndPostsOne() {
        // signIn stores the user as the logged-in one before any screen opens, so the comment
        // screen posts as this user.
        Map<String, Object> me = AppRun.signIn("Reader");
        FeedCommentActivity screen = feedComments();
        // EXTRA_ID carries the id of the article feedComments chose and seeded; the checks compare
        // the screen against the Store's rows for that id.
        String contentId = screen.getIntent().getStringExtra(FeedCommentActivity.EXTRA_ID);
        // The new list: every comment of the item, newest first, each with its author's name.
        List<Map<String, Object>> stored = comments(contentId);
        ListView list = screen.findViewById(R.id.activity_feed_comment_listView);
        // comments() returns rows in insert order while the screen lists newest first, so screen
        // row i is stored row size-1-i. With just the two seeded comments, row 0 is the one added
        // 300 s before seeding and row 1 the one from 600 s before.
        assertEquals(stored.size(), rows(list).getCount());
        for (int i = 0; i < stored.size(); i++) {
            Map<String, Object> c = stored.get(stored.size() - 1 - i);
            assertEquals(c.get("id"), ((CommentInfo) rows(list).getItem(i)).getId());
            assertEquals(uname(c.get("uid")), text(rowView(list, i), R.id.adapter_comment_list_name_tx));
        }
        // The hot list: the liked comments, above the new list.
        LinearListView hot = screen.findViewById(R.id.header_feed_detail_hot_commend_list);
        // The hot list fills separately from the main list, so the test waits for its adapter
        // before reading its first entry, which must have at least one like in goodBy.
        AppRun.until(() -> hot.getAdapter() != null);
        CommentInfo top = (CommentInfo) hot.getAdapter().getItem(0);
        assertTrue(((java.util.Set<?>) store.find("comments", "id", top.getId()).get("goodBy")).size() > 0);
        assertEquals(top.getContent(), text(hot.getChildAt(0), R.id.adapter_comment_list_content_tx));

        // The count is taken before sending, so the check below shows exactly one row added to the
        // list on this screen.
        int before = rows(list).getCount();
        send(screen, "Fog lifts by nine.");
        // The wait is for the toast that follows a post; by then last(contentId) is the newest
        // stored comment of this item.
        AppRun.until(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> mine = last(contentId);
        assertEquals("Fog lifts by nine.", mine.get("content"));
        assertEquals(me.get("uid"), mine.get("uid"));
        assertEquals(before + 1, rows(list).getCount());

        // Opened again, the list comes from the stand-in: the new comment is first, under the poster's name.
        FeedCommentActivity again = open(screen.getIntent());
        // The open helper copies the intent and waits for rows, so this list holds what the
        // backend returns now, not the first screen's adapter.
        ListView list2 = again.findViewById(R.id.activity_feed_comment_listView);
        assertEquals(mine.get("id"), ((CommentInfo) rows(list2).getItem(0)).getId());
        assertEquals("Reader", text(rowView(list2, 0), R.id.adapter_comment_list_name_tx));
        assertEquals("Fog lifts by nine.", text(rowView(list2, 0), R.id.adapter_comment_list_content_tx));
    }

    // ---- reply to, like, delete and report a comment ----

    @Test
    public void repliesLikesReportsAndDeletes() {
        Map<String, Object> me = AppRun.signIn("Replier");
        FeedCommentActivity screen = feedComments();
        String contentId = screen.getIntent().getStringExtra(FeedCommentActivity.EXTRA_ID);
        ListView list = screen.findViewById(R.id.activity_feed_comment_listView);
        // other steps past rows that are themselves replies, so the target is a top-level comment;
        // with only the seeded comments, row 0 already qualifies.
        int other = 0;
        while (((CommentInfo) rows(list).getItem(other)).getReplyTo() != null) other++;
        CommentInfo target = (CommentInfo) rows(list).getItem(other);

        // Reply: tap the comment, choose reply (someone else's comment offers report, not delete), send.
        rowView(list, other).findViewById(R.id.adapter_comment_list_layout).performClick();
        // getLatestDialog returns the menu the tap just showed; its item texts are read from the
        // dialog's decor view.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("回复", text(menu.getWindow().getDecorView(), R.id.dialog_home_more_fav_textView));
        assertEquals("举报", text(menu.getWindow().getDecorView(), R.id.dialog_home_more_report_or_del_textView));
        menu.findViewById(R.id.dialog_home_more_fav_textView).performClick();
        // Choosing reply shows the input bar, so type is used next rather than send, which would
        // tap the comment button first.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.include_send_home_send_view).getVisibility());
        type(screen, "Me too.");
        AppRun.until(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> reply = last(contentId);
        // reid ties the stored reply to the comment it answers.
        assertEquals(target.getId(), reply.get("reid"));
        FeedCommentActivity again = open(screen.getIntent());
        ListView list2 = again.findViewById(R.id.activity_feed_comment_listView);
        // The reply is the newest comment, so it is row 0 on the reopened screen, carrying both
        // its own text and a quote of the target.
        View replyRow = rowView(list2, 0);
        // For a target by user X saying "Hi", the row reads 回复@X:Me too. and the quote line reads
        // @X:Hi.
        assertEquals("回复@" + target.getUserinfo().getUname() + ":Me too.", text(replyRow, R.id.adapter_comment_list_replay_text_textView));
        assertEquals("@" + target.getUserinfo().getUname() + ":" + target.getContent(), text(replyRow, R.id.adapter_comment_list_replay_to_content_textView));

        // Like, then take the like back: the count follows and the stand-in keeps who liked.
        int index = indexOf(list2, target.getId());
        // The target is looked up by id again because the reply now sits on top, moving earlier
        // rows down one. goods is its like count before the tap.
        int goods = target.getGoods();
        rowView(list2, index).findViewById(R.id.adapter_comment_list_good_img).performClick();
        // The adapter's item changes once the backend answers the like; the shown count is then
        // goods plus one, so a comment with no likes shows 1.
        AppRun.until(() -> ((CommentInfo) rows(list2).getItem(index)).getIsGood() == 1);
        assertEquals(String.valueOf(goods + 1), text(rowView(list2, index), R.id.adapter_comment_list_good_count_tx));
        assertTrue(((java.util.Set<?>) store.find("comments", "id", target.getId()).get("goodBy")).contains(me.get("uid")));
        rowView(list2, index).findViewById(R.id.adapter_comment_list_good_img).performClick();
        AppRun.until(() -> ((CommentInfo) rows(list2).getItem(index)).getIsGood() == 0);
        // Taking the like back removes the user from goodBy, so its size returns to the count read
        // before the like.
        assertEquals(goods, ((java.util.Set<?>) store.find("comments", "id", target.getId()).get("goodBy")).size());

        // Report someone else's comment.
        rowView(list2, index).findViewById(R.id.adapter_comment_list_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_home_more_report_or_del_textView).performClick();
        AppRun.until(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        // The last row of reports is read as the one this tap added; it must name the target
        // comment.
        Map<String, Object> report = store.table("reports").get(store.table("reports").size() - 1);
        assertEquals(target.getId(), report.get("contentid"));
        assertEquals("1", report.get("type"));

        // Delete my own reply: the menu offers delete, a confirmation follows, and the row is gone.
        rowView(list2, 0).findViewById(R.id.adapter_comment_list_layout).performClick();
        // Row 0 is the user's own reply, so the same menu slot that offered report above now
        // offers delete, and confirm() accepts the AlertDialog that follows.
        Dialog own = ShadowDialog.getLatestDialog();
        assertEquals("删除", text(own.getWindow().getDecorView(), R.id.dialog_home_more_report_or_del_textView));
        own.findViewById(R.id.dialog_home_more_report_or_del_textView).performClick();
        confirm();
        // The row must leave this screen's list, leave the Store, and be absent from a freshly
        // opened screen as well.
        AppRun.until(() -> indexOf(list2, (String) reply.get("id")) < 0);
        assertNull(store.find("comments", "id", reply.get("id")));
        assertTrue(indexOf(list(open(screen.getIntent())), (String) reply.get("id")) < 0);
    }

    // ---- the classic thread with voice comments ----

    @Test
    public void classicThreadWithVoiceComments() throws Exception {
        Map<String, Object> me = AppRun.signIn("Listener");
        // The first stored collection is used; classicComments reaches its thread through a pushed
        // message handled by MainActivity.
        String collId = String.valueOf(store.table("collections").get(0).get("id"));
        CommentActivity thread = classicComments(collId);
        ListView list = thread.findViewById(R.id.comment_listView);

        // A text comment: the counter follows the typing, send posts it and it shows first.
        ((EditText) thread.findViewById(R.id.comment_edit)).setText("A quiet collection.");
        // The counter shows typed length over the limit of 360: "A quiet collection." is 19
        // characters, so 19/360.
        assertEquals("19/360", text(thread.getWindow().getDecorView(), R.id.comment_send_count_tx));
        thread.findViewById(R.id.comment_send_layout).performClick();
        AppRun.until(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> first = last(collId);
        assertEquals("A quiet collection.", first.get("content"));
        assertEquals(me.get("uid"), first.get("uid"));
        // The thread may have opened empty, so the test waits for a row before reading row 0.
        AppRun.until(() -> rows(list) != null && rows(list).getCount() > 0);
        assertEquals("A quiet collection.", text(rowView(list, 0), R.id.adapter_comment_content_tx));

        // A voice comment: hold the record button for three seconds, let go, then send it.
        ShadowToast.reset();
        // Clearing toasts first makes the next wait match the voice post's toast, not the text
        // post's earlier one. record holds for three one-second steps, and the stored mp3Time is
        // those seconds as a string.
        File recorded = record(thread, 3);
        AppRun.until(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> voice = last(collId);
        String url = String.valueOf(voice.get("voice"));
        assertEquals("3", voice.get("mp3Time"));
        // The stand-in holds the very file the recorder wrote: a WAV of three seconds of the microphone's sound.
        byte[] uploaded = store.files.get(url.substring(url.lastIndexOf('/') + 1));
        // The upload is found under the last path segment of the voice URL; for a URL ending in
        // /x.wav the key is x.wav.
        assertArrayEquals(java.nio.file.Files.readAllBytes(recorded.toPath()), uploaded);
        assertEquals("RIFF", new String(uploaded, 0, 4, "US-ASCII"));
        // The bound of 2500 ms allows the recording to come out somewhat shorter than the three
        // seconds held.
        assertTrue(wavMillis(uploaded) >= 2500);
        View voiceRow = rowView(list, 0);
        assertEquals(View.VISIBLE, voiceRow.findViewById(R.id.adapter_comment_voice_view).getVisibility());
        // The row shows the length as seconds followed by two apostrophes, here 3''.
        assertEquals("3''", text(voiceRow, R.id.adapter_comment_voice_time_tx));

        // Opened again, the thread comes from the stand-in; the voice comment plays from its URL.
        CommentActivity again = classicComments(collId);
        ListView list2 = again.findViewById(R.id.comment_listView);
        assertEquals(voice.get("id"), ((CommentInfo) rows(list2).getItem(0)).getId());
        // (Robolectric's MediaPlayer plays nothing itself: it is told the file's length, read from its header.)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo((int) wavMillis(uploaded), 0));
        View playing = rowView(list2, 0);
        playing.findViewById(R.id.adapter_comment_voice_state_img).performClick();
        AppRun.until(() -> VoicePlayerUtil.getInstance().isPlaying());
        // After one second of looper time the countdown reads 2'' or 1''; three more seconds run
        // past the end, after which playback has stopped and the label shows the full 3'' again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(text(playing, R.id.adapter_comment_voice_time_tx).matches("[12]''"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(!VoicePlayerUtil.getInstance().isPlaying());
        assertEquals("3''", text(playing, R.id.adapter_comment_voice_time_tx));

        // Reply to the text comment through the comment menu.
        int index = indexOf(list2, (String) first.get("id"));
        // The text comment now sits below the voice one, so its row is found by id. It is the
        // user's own comment, so its popup shows delete and hides report and look.
        rowView(list2, index).performClick();
        View menu = Shadows.shadowOf(again.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.popup_comment_util_report_tx).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.popup_comment_util_delete_tx).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.popup_comment_util_look_tx).getVisibility());
        menu.findViewById(R.id.popup_comment_util_reply_tx).performClick();
        // Choosing reply sets the input's hint to the replied comment's author, here the signed-in
        // Listener.
        assertEquals("回复:Listener", ((EditText) again.findViewById(R.id.comment_edit)).getHint().toString());
        ((EditText) again.findViewById(R.id.comment_edit)).setText("And a short one.");
        again.findViewById(R.id.comment_send_layout).performClick();
        // Done once the newest stored comment of the collection answers the text comment.
        AppRun.until(() -> first.get("id").equals(last(collId).get("reid")));

        // Three more readers answer; the thread then offers all its replies on the second screen.
        List<Map<String, Object>> users = store.table("users");
        // Three replies from users 0 to 2 go straight into the Store with the fields the seeded
        // comments use; with the reply sent from the app that makes four answers.
        for (int i = 0; i < 3; i++) {
            store.insert("comments", row("id", store.nextId(), "contentid", collId, "uid", users.get(i).get("uid"), "content", "Reply " + i,
                    "reid", first.get("id"), "addtime", System.currentTimeMillis() / 1000, "goodBy", new java.util.LinkedHashSet<String>()));
        }
        CommentActivity third = classicComments(collId);
        ListView list3 = third.findViewById(R.id.comment_listView);
        int at = indexOf(list3, (String) first.get("id"));
        View threadRow = rowView(list3, at);
        // The link counts every reply under the comment: one sent from the app plus three
        // inserted, so 4.
        assertEquals("查看全部4条评论", text(threadRow, R.id.adapter_comment_all_second_comment_tx));
        threadRow.findViewById(R.id.adapter_comment_all_second_comment).performClick();
        // The second screen is started for a result with request code 101; the test opens it from
        // that intent and later hands its result back itself.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(third).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);
        SecondCommentActivity second = AppRun.open(request.intent);
        assertEquals("A quiet collection.", text(second.getWindow().getDecorView(), R.id.adapter_comment_content_tx));
        LinearListView replies = second.findViewById(R.id.adapter_comment_second_list);
        // The second screen quotes the text comment and lists all four replies under it.
        assertEquals(4, replies.getAdapter().getCount());

        // A voice reply on the second screen goes under the thread; back hands the thread to the first screen.
        ShadowToast.reset();
        // Two seconds passes where one second is discarded (see
        // recordingUnderTwoSecondsIsDiscarded).
        record(second, 2);
        AppRun.until(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> voiceReply = last(collId);
        assertEquals(first.get("id"), voiceReply.get("reid"));
        assertEquals("2", voiceReply.get("mp3Time"));
        // The voice reply shows on the second screen without reopening it, raising the count from
        // 4 to 5.
        assertEquals(5, replies.getAdapter().getCount());
        second.findViewById(R.id.title_bar_back_view).performClick();
        // receiveResult passes the second screen's result code and intent to the first screen,
        // whose row link then reads 5.
        Shadows.shadowOf(third).receiveResult(request.intent, Shadows.shadowOf(second).getResultCode(), Shadows.shadowOf(second).getResultIntent());
        assertEquals("查看全部5条评论", text(rowView(list3, at), R.id.adapter_comment_all_second_comment_tx));
    }

    // ---- rules and error paths ----

    /** The author of a post may delete a reader's comment on it (the menu offers it). */
    @Test
    public void authorDeletesAReadersCommentOnTheirPost() {
        Map<String, Object> me = AppRun.signIn("Poster");
        // The post is made by the signed-in user before feedComments runs; the next check shows
        // the first article card is this post, and feedComments seeds two comments by users 0 and
        // 1 on it.
        String mine = String.valueOf(PersonalJobsTest.content(store, "article", me, "My own post"));
        FeedCommentActivity screen = feedComments();
        assertEquals(mine, screen.getIntent().getStringExtra(FeedCommentActivity.EXTRA_ID));
        ListView list = list(screen);
        CommentInfo theirs = (CommentInfo) rows(list).getItem(0);
        // The first row is by another user, so delete in its menu follows from owning the post,
        // not the comment.
        assertFalse(me.get("uid").equals(theirs.getUserinfo().getUid()));
        rowView(list, 0).findViewById(R.id.adapter_comment_list_layout).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("删除", text(menu.getWindow().getDecorView(), R.id.dialog_home_more_report_or_del_textView));
        menu.findViewById(R.id.dialog_home_more_report_or_del_textView).performClick();
        confirm();
        AppRun.until(() -> indexOf(list, theirs.getId()) < 0);
        assertNull(store.find("comments", "id", theirs.getId()));
    }

    @Test
    public void emptyFeedCommentIsRefused() {
        // Signed in, so the refusal comes from the empty text, not from the login check the next
        // test covers.
        AppRun.signIn("Quiet");
        FeedCommentActivity screen = feedComments();
        int stored = store.table("comments").size();
        send(screen, "");
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        // settle lets any request already sent arrive, so an unchanged count means nothing was
        // stored, not merely nothing yet.
        settle();
        assertEquals(stored, store.table("comments").size());
    }

    @Test
    public void loggedOutSendAsksToLogInAndPostsNothing() {
        FeedCommentActivity screen = feedComments();
        int stored = store.table("comments").size();
        send(screen, "Hello");
        // Without signIn, sending brings up the not-logged-in dialog, recognised by its close
        // button, and the comment count stays as it was.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertNotNull(hint.findViewById(R.id.dialog_not_login_write_close_img));
        assertEquals(stored, store.table("comments").size());
    }

    @Test
    public void classicSendNeedsOneTo360Characters() {
        AppRun.signIn("Brief");
        String collId = String.valueOf(store.table("collections").get(0).get("id"));
        CommentActivity thread = classicComments(collId);
        int stored = store.table("comments").size();
        // An empty input is refused with a toast at once.
        thread.findViewById(R.id.comment_send_layout).performClick();
        assertEquals("请先输入评论", ShadowToast.getTextOfLatestToast());
        // Appending "words " until the text reaches 361 characters takes 61 repeats (366
        // characters), and cutting it to 361 gives text one over the limit.
        StringBuilder longText = new StringBuilder();
        while (longText.length() < 361) longText.append("words ");
        ((EditText) thread.findViewById(R.id.comment_edit)).setText(longText.substring(0, 361));
        assertEquals("361/360", text(thread.getWindow().getDecorView(), R.id.comment_send_count_tx));
        thread.findViewById(R.id.comment_send_layout).performClick();
        assertEquals("最多输入360个字", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(stored, store.table("comments").size());
    }

    @Test
    public void recordingUnderTwoSecondsIsDiscarded() throws Exception {
        AppRun.signIn("Hasty");
        String collId = String.valueOf(store.table("collections").get(0).get("id"));
        CommentActivity thread = classicComments(collId);
        int stored = store.table("comments").size();
        // One second held is under the two-second minimum, so the popup drops the recording;
        // record skips its time-label check for holds under two seconds.
        record(thread, 1);
        assertEquals("录音时间过短!", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(stored, store.table("comments").size());
    }

    // A hold that the system cancels, as when the finger slides off, ends the recording as a release does.
    @Test
    public void aCancelledHoldEndsTheRecordingAndItIsSent() throws Exception {
        AppRun.signIn("Slider");
        String collId = String.valueOf(store.table("collections").get(0).get("id"));
        CommentActivity thread = classicComments(collId);
        ShadowToast.reset();
        // ACTION_CANCEL is passed as the touch that ends the hold, in place of ACTION_UP.
        record(thread, 2, MotionEvent.ACTION_CANCEL);
        AppRun.until(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", last(collId).get("mp3Time"));
    }

    // ---- helpers ----

    /** From the start: a pushed collection opens over MainActivity; its comment button opens the thread. */
    private CommentActivity classicComments(String collId) {
        // The splash's intent to MainActivity gets EXTRA, a JSON message of type 4 with the
        // collection id; MainActivity then starts EssaysActivity, found past any other screens it
        // starts.
        Intent start = AppStartTest.skipSplash();
        start.putExtra(MainActivity.EXTRA, "{\"type\":4,\"id\":\"" + collId + "\"}");
        MainActivity main = AppRun.open(start);
        Intent next = AppRun.nextStarted(main, EssaysActivity.class);
        EssaysActivity essays = AppRun.open(next);
        // A tap on the comment button may start nothing yet, so the loop settles replies and taps
        // again for up to 15 s until a screen is started.
        Intent comments = null;
        for (long end = System.currentTimeMillis() + 15000; comments == null && System.currentTimeMillis() < end; ) {
            settle();
            essays.findViewById(R.id.title_bar_comment_view).performClick();
            comments = AppRun.nextStarted(essays);
        }
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(collId, comments.getStringExtra(CommentActivity.EXTRA_ID));
        CommentActivity thread = AppRun.open(comments);
        ListView list = thread.findViewById(R.id.comment_listView);
        // The wait applies only when the collection has stored comments; an empty thread is
        // returned at once.
        boolean any = !comments(collId).isEmpty();
        AppRun.until(() -> !any || rows(list) != null && rows(list).getCount() > 0);
        return thread;
    }

    /**
     * The recording popup of a comment screen: permission granted, the record button held for the given
     * seconds (the microphone hears a 440 Hz tone), released, then "complete". Returns the recorded file.
     */
    private static File record(Activity screen, int seconds) throws Exception {
        return record(screen, seconds, MotionEvent.ACTION_UP);
    }

    /** As above, with the hold ending in the given touch action. */
    private static File record(Activity screen, int seconds, int release) throws Exception {
        // The shadow recorder reads a sine at 440 Hz over 16000 samples per second with amplitude
        // 8000; n keeps counting across reads, so the wave stays continuous between buffers.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 16000.0));
                return size;
            }
        });
        // Both permissions are granted up front, so no permission request interrupts the flow to
        // the recorder.
        Shadows.shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.comment_voice_img).performClick();
        View popup = Shadows.shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView();
        View hold = popup.findViewById(R.id.popup_recoding_recoding_img);
        // The long press starts recording; the popup's description then shows the hold prompt.
        hold.performLongClick();
        assertEquals("松开停止录音", text(popup, R.id.popup_recoding_desc_tx));
        // Each second passes both in real time, for the audio reads, and on the looper clock, for
        // the screen's timer.
        for (int i = 0; i < seconds; i++) {
            Thread.sleep(1000);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // One touch event with the release action ends the hold. For holds of two seconds or more
        // the popup's time label shows the held seconds, e.g. 3''.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, release, 0, 0, 0));
        if (seconds >= 2) assertEquals(seconds + "''", text(popup, R.id.popup_recoding_time_tx));
        popup.findViewById(R.id.popup_recoding_complete_tx).performClick();
        // The recorder writes to a fixed path under AppConstants.MP3_DIR; the caller compares its
        // bytes with the upload.
        return new File(AppConstants.MP3_DIR + "recoding.mp3");
    }

    /** Lets replies that are on their way arrive and be handled. */
    private static void settle() {
        // Ten rounds of a 30 ms sleep and a looper idle, about 300 ms in all.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** The length of a WAV file, from its header. */
    private static long wavMillis(byte[] wav) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // In a canonical 44-byte WAV header, bytes 40 to 43 hold the data size and bytes 28 to 31
        // the byte rate, so size times 1000 over rate is milliseconds: 96000 bytes at 32000 bytes
        // per second gives 3000.
        return b.getInt(40) * 1000L / b.getInt(28);
    }

    /**
     * From the start: the home feed, then the comment button of its first article card. Two other
     * readers have commented on that article first (one comment liked), as rows of the stand-in.
     */
    private FeedCommentActivity feedComments() {
        MainActivity main = AppRun.open(AppStartTest.skipSplash());
        ListView feed = main.findViewById(R.id.swipe_target);
        // More than three cards are waited for, so the feed's first page has arrived before the
        // search.
        AppRun.until(() -> rows(feed) != null && rows(feed).getCount() > 3);
        HomeFeedListAdapter cards = (HomeFeedListAdapter) rows(feed);
        for (int i = 0; i < cards.getCount(); i++) {
            NewFeedItemInfo item = (NewFeedItemInfo) cards.getItem(i);
            // The first card whose type is article is used; its comments are seeded before the tap
            // so the screen loads them.
            if ("article".equals(item.getContent().getTypeName())) {
                seedComments(getId(item.getContent().getDetailUrl()));
                // getView builds a fresh card for that position and its comment button is clicked,
                // starting the comment screen from MainActivity.
                cards.getView(i, null, feed).findViewById(R.id.adapter_home_feed_list_commend_view).performClick();
                break;
            }
        }
        Intent next = AppRun.nextStarted(main);
        assertEquals(FeedCommentActivity.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    private void seedComments(String contentId) {
        // Seeding is skipped when the article already has comments, as on a later call for the
        // same article in the same JVM, so it is not seeded twice.
        if (!comments(contentId).isEmpty()) return;
        List<Map<String, Object>> users = store.table("users");
        Object a = users.get(0).get("uid"), b = users.get(1).get("uid");
        long now = System.currentTimeMillis() / 1000;
        // User b likes a's comment, giving the hot list one entry; a's comment is the older by 300
        // s.
        java.util.Set<String> liked = new java.util.LinkedHashSet<>(java.util.Collections.singletonList(String.valueOf(b)));
        store.insert("comments", row("id", store.nextId(), "contentid", contentId, "uid", a, "content", "The tea smells of smoke.",
                "reid", "", "addtime", now - 600, "goodBy", liked));
        store.insert("comments", row("id", store.nextId(), "contentid", contentId, "uid", b, "content", "Which farm was it?",
                "reid", "", "addtime", now - 300, "goodBy", new java.util.LinkedHashSet<String>()));
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> row = new java.util.LinkedHashMap<>();
        // Keys and values alternate; an odd number of arguments throws
        // ArrayIndexOutOfBoundsException at kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) row.put((String) kv[i], kv[i + 1]);
        return row;
    }

    private static String getId(String url) {
        // The id is the URL's last path segment; a URL with no slash is returned whole, since
        // lastIndexOf gives -1 and the substring starts at 0.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static FeedCommentActivity open(Intent intent) {
        // A copy of the intent is opened, then the helper waits until the list has at least one
        // row.
        FeedCommentActivity screen = AppRun.open(new Intent(intent));
        ListView list = screen.findViewById(R.id.activity_feed_comment_listView);
        AppRun.until(() -> rows(list) != null && rows(list).getCount() > 0);
        return screen;
    }

    private static ListView list(FeedCommentActivity screen) {
        return screen.findViewById(R.id.activity_feed_comment_listView);
    }

    /** The comment input: the comment button opens it; the text is typed, then sent. */
    private static void send(FeedCommentActivity screen, String text) {
        screen.findViewById(R.id.activity_feed_detail_commend_view).performClick();
        type(screen, text);
    }

    /** Types into the open input bar and taps send. */
    private static void type(FeedCommentActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.include_send_home_content_editText)).setText(text);
        screen.findViewById(R.id.include_send_home_send_imageView).performClick();
    }

    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms the latest dialog through its positive button; a latest dialog that is not an
        // AlertDialog fails the cast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Stored comments of a content item, in the order they were made. */
    private List<Map<String, Object>> comments(String contentId) {
        List<Map<String, Object>> list = new ArrayList<>();
        // contentid is compared through String.valueOf, so a numeric and a string id with the same
        // digits match.
        for (Map<String, Object> c : store.table("comments")) if (contentId.equals(String.valueOf(c.get("contentid")))) list.add(c);
        return list;
    }

    private Map<String, Object> last(String contentId) {
        List<Map<String, Object>> list = comments(contentId);
        // An item with no comments makes get(-1) throw IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }

    private String uname(Object uid) {
        // Store.find returns null when no user has the uid, and the get on it then throws
        // NullPointerException.
        return String.valueOf(store.find("users", "uid", uid).get("uname"));
    }

    private static int indexOf(ListView list, String id) {
        // Linear search by comment id; -1 when absent, which the delete checks rely on.
        for (int i = 0; i < rows(list).getCount(); i++) if (id.equals(((CommentInfo) rows(list).getItem(i)).getId())) return i;
        return -1;
    }

    /** The list's own adapter (without header and footer), or null before one is set. */
    static Adapter rows(ListView list) {
        Adapter a = list.getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added;
        // unwrapping keeps positions aligned with the comment data.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static View rowView(ListView list, int i) {
        // Passing no convertView builds a new view for the row on each call, showing the item's
        // current state rather than returning the view on screen.
        return rows(list).getView(i, null, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
