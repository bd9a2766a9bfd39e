/*
 * Drives the app's live-broadcast flows under Robolectric: each test starts MainActivity, feeds a
 * push link through SplashActivity, follows the started intents into LivingPrepareActivity and
 * LivingBeginActivity, and runs LivingService by hand. It then checks the screens and the
 * broadcast rows in the shared store. Chat tests open extra AVIMClient sessions as other listeners
 * in the broadcast's talkId conversation and read its history back. The fields collect every
 * screen controller, the service and the extra clients, so close() can tear them down after each
 * test. Waits go through AppRun.until, and the main looper is idled after each step so queued
 * callbacks run.
 */
package com.zennovia.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.living.view.LivingBeginActivity;
import com.zennovia.client.living.view.LivingPrepareActivity;
import com.zennovia.client.player.LivingService;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.SplashActivity;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.standin.Store;
import com.zennovia.standin.UserRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Live broadcasts, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
    /**
     * The store returned by AppRun.server(). Tests change its rows in place between steps, for
     * example flipping playStatus to "started", and expect the screens and counters to follow.
     */
    private Store store;
    /**
     * Every controller built by start() or open(), so close() can pause, stop and destroy the ones
     * still alive. The SplashActivity built in push() is not added.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Built by runService and reused while GlobalApp still holds a living service. It stays null
     * in tests that never run the service, which lets close() skip the count-out wait.
     */
    private ServiceController<LivingService> service;
    /**
     * IM clients opened by otherListener; close() closes each one so their sessions do not reach
     * into the next test.
     */
    private final List<AVIMClient> others = new ArrayList<>();

    @Before
    public void server() {
        store = AppRun.server().store;
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
        // Zeroes every broadcast's online and sum so count checks such as online reaching 1 start
        // from nothing. The values are written as Integer 0, so checks that use
        // Long.valueOf(...).equals only pass once the app's requests have rewritten the field,
        // while checks through Number accept either type.
        for (Map<String, Object> b : store.table("broadcasts")) { b.put("online", 0); b.put("sum", 0); }
    }

    @After
    public void close() {
        // The isDestroyed check skips screens already torn down, so destroy is never run twice on
        // one controller.
        for (ActivityController<?> c : screens) if (!c.get().isDestroyed()) c.pause().stop().destroy();
        // Runs only if a service was built and GlobalApp still holds it. When deliver() has
        // already destroyed a service that stopped itself, getLivingService() returns null, as
        // pushedLink asserts, and this step is skipped.
        if (service != null && GlobalApp.mApp.getLivingService() != null) {
            service.destroy();
            // The viewer is counted out before the next test counts.
            AppRun.until(() -> store.table("broadcasts").stream().allMatch(b -> ((Number) b.get("online")).longValue() == 0));
        }
        // Close errors are ignored; the idle that follows lets the close callbacks run before the
        // next test.
        for (AVIMClient other : others) other.close(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
            }
        });
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- watch a live broadcast ----

    @Test
    public void pushedLinkOpensTheBroadcastAndCountsTheViewer() {
        // The map is the store's row itself, so later reads of b.get(...) see the counters the
        // app's requests write into it.
        Map<String, Object> b = broadcast("started");
        // Times are in seconds. Setting the start 1200 s (20 minutes) back is why the room clock
        // is later expected to begin with "00:20:".
        b.put("liveStartTime", System.currentTimeMillis() / 1000 - 1200);
        MainActivity main = start();
        LivingBeginActivity live = enter(main, b);
        // The info from the stand-in: the host.
        assertEquals(hostName(b), text(live, R.id.activity_prepare_living_name_textView));
        // The service plays the broadcast's URL and counts this viewer in.
        LivingService player = runService(live);
        AppRun.until(player::isPlaying);
        assertEquals(b.get("id"), player.getContentId());
        AppRun.until(() -> "直播中".equals(text(live, R.id.activity_living_begin_state_textView)));
        // Entering counts the viewer in, raising online to 1; sum, the total count, also becomes
        // 1.
        AppRun.until(() -> Long.valueOf(1).equals(b.get("online")));
        assertEquals(1L, b.get("sum"));
        // The counter is read again every minute of playing; the room shows it.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AppRun.until(() -> "1".equals(text(live, R.id.activity_prepare_living_online_count_textView)));
        assertEquals("1", text(live, R.id.activity_prepare_living_online_sum_textView));
        // The clock counts from the broadcast's start, twenty minutes ago.
        assertTrue(text(live, R.id.activity_living_begin_time_textView).startsWith("00:20:"));
        // Leaving the room ("退出直播") stops the stream and counts the viewer out.
        live.findViewById(R.id.activity_living_begin_back_view).performClick();
        // The positive button confirms leaving the room; deliver() then passes the resulting stop
        // command on to the service.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        deliver(live);
        assertTrue(live.isFinishing());
        // Null because deliver() destroyed the service once it had stopped itself.
        assertNull(GlobalApp.mApp.getLivingService());
        AppRun.until(() -> Long.valueOf(0).equals(b.get("online")));
        // Counting out lowers only online; sum stays at 1.
        assertEquals(1L, b.get("sum"));
    }

    @Test
    public void comingBroadcastCountsDownThenTheRoomOpensOnceTheHostIsOnAir() {
        // A broadcast of its own, coming in five seconds.
        Map<String, Object> b = store.insert("broadcasts", new LinkedHashMap<>(broadcast("ready")));
        // A copied row with a fresh id, so flipping its playStatus later leaves the shared "ready"
        // row that other tests look up untouched.
        b.put("id", store.nextId());
        // Five seconds ahead, so the countdown shown right away must lie between 00:00:00 and
        // 00:00:05, as the regex below allows.
        b.put("startTime", System.currentTimeMillis() / 1000 + 5);
        MainActivity main = start();
        LivingPrepareActivity prepare = push(main, b);
        AppRun.until(() -> b.get("title").equals(text(prepare, R.id.activity_prepare_living_des_textView)));
        assertEquals("直播预告", text(prepare, R.id.activity_living_prepare_state_textView));
        assertEquals(hostName(b), text(prepare, R.id.activity_prepare_living_name_textView));
        assertTrue(text(prepare, R.id.activity_prepare_living_time_textView).matches("00:00:0[0-5]"));
        View go = prepare.findViewById(R.id.activity_prepare_living_ic_goto_living_room_ImageView);
        // The host goes on air; the countdown ends and the room button shows; it fetches the info again.
        b.put("playStatus", "started");
        b.put("liveStartTime", System.currentTimeMillis() / 1000);
        // Six seconds passes the countdown's five-second end with one to spare, so the button is
        // shown by now.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        AppRun.until(prepare::isFinishing);
        // The room is started with the broadcast id passed as a String extra, while the store's id
        // may be another type, hence the String.valueOf below.
        Intent next = AppRun.nextStarted(prepare);
        assertEquals(LivingBeginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(b.get("id")), next.getStringExtra("extra_id"));
    }

    @Test
    public void endedBroadcastStaysOnThePrepareScreen() {
        Map<String, Object> b = broadcast("end");
        LivingPrepareActivity prepare = push(start(), b);
        AppRun.until(() -> "主播已离开直播间".equals(text(prepare, R.id.activity_prepare_living_author_hurry_textView)));
        assertEquals("直播已结束", text(prepare, R.id.activity_living_prepare_state_textView));
        assertFalse(prepare.isFinishing());
        // No room is started for an ended broadcast.
        assertNull(AppRun.nextStarted(prepare));
        // The viewer is never counted in, so sum stays at the 0 that server() set.
        assertEquals(0L, ((Number) b.get("sum")).longValue());
    }

    @Test
    public void unknownBroadcastShowsTheServersErrorAndTheLoadFailure() {
        // A bare map holding only an id that is not in the store; push() uses it only to build the
        // link.
        Map<String, Object> none = new HashMap<>();
        none.put("id", "999999");
        LivingPrepareActivity prepare = push(start(), none);
        // The toast shows the error text from the server's reply.
        AppRun.until(() -> "直播不存在".equals(ShadowToast.getTextOfLatestToast()));
        AppRun.until(() -> prepare.findViewById(R.id.loading_text).getVisibility() == View.VISIBLE);
        assertNull(AppRun.nextStarted(prepare));
    }

    // ---- the broadcast keeps playing in the background, behind MainActivity's player icon ----

    @Test
    public void backgroundPlayKeepsTheStreamAndTheGlobalIconReopensTheRoom() {
        Map<String, Object> b = broadcast("started");
        MainActivity main = start();
        // The global player icon in MainActivity, fetched before the room opens, is checked once
        // playback starts.
        View icon = main.findViewById(R.id.main_global_music_img);
        LivingBeginActivity live = enter(main, b);
        LivingService player = runService(live);
        AppRun.until(player::isPlaying);
        assertEquals(View.VISIBLE, icon.getVisibility());
        live.onBackPressed();
        // Unlike the positive button in pushedLink, the negative button finishes the room but
        // leaves the service playing.
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        deliver(live);
        assertTrue(live.isFinishing());
        assertTrue(player.isPlaying());
        assertEquals(player, GlobalApp.mApp.getLivingService());
        // Tapping the icon starts LivingBeginActivity again for the broadcast that is still
        // playing.
        icon.performClick();
        Intent next = AppRun.nextStarted(main);
        assertEquals(LivingBeginActivity.class.getName(), next.getComponent().getClassName());
        LivingBeginActivity again = open(next);
        AppRun.until(() -> hostName(b).equals(text(again, R.id.activity_prepare_living_name_textView)));
        // The room asks the service for the same stream: it goes on, and this viewer is not counted twice.
        runService(again);
        assertTrue(player.isPlaying());
        // Re-entering the same stream keeps online at 1 and sum at 1, so the viewer is not counted
        // twice.
        AppRun.until(() -> Long.valueOf(1).equals(b.get("online")));
        assertEquals(1L, b.get("sum"));
    }

    @Test
    public void anotherBroadcastCountsTheViewerOutOfTheFirstAndIntoTheSecond() {
        Map<String, Object> b = broadcast("started");
        // broadcast("started") would return b again, so a "ready" row is flipped to "started" in
        // place. The finally block puts it back to "ready" so later tests still find it.
        Map<String, Object> second = broadcast("ready");
        second.put("playStatus", "started");
        try {
            MainActivity main = start();
            LivingBeginActivity live = enter(main, b);
            LivingService player = runService(live);
            AppRun.until(player::isPlaying);
            AppRun.until(() -> Long.valueOf(1).equals(b.get("online")));
            live.onBackPressed();
            alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            deliver(live);
            // The stream plays on in the background; the second broadcast's room takes the service over.
            LivingBeginActivity other = enter(main, second);
            // runService returns the same service instance, because the first one was left running
            // in the background.
            assertEquals(player, runService(other));
            assertEquals(second.get("id"), player.getContentId());
            AppRun.until(player::isPlaying);
            // Switching content counts the viewer out of the first broadcast and into the second.
            AppRun.until(() -> Long.valueOf(0).equals(b.get("online")) && Long.valueOf(1).equals(second.get("online")));
        } finally {
            second.put("playStatus", "ready");
        }
    }

    // ---- chat in the live room ----

    @Test
    public void chatPassesMessagesBetweenTheRoomAndAnotherListener() {
        Map<String, Object> b = broadcast("started");
        // The other listener joins before the room opens, so its first line is already in the
        // history the room loads.
        AVIMConversation room = otherListener(b, "Echo");
        // Status 1 marks a chat line that the room lists.
        say(room, "Echo", "Evening, all", 1);
        // Signing in before the app starts makes the room join with this user's uid as its IM
        // client id, which joined() checks.
        Map<String, Object> me = AppRun.signIn("Night Owl");
        LivingBeginActivity live = enter(start(), b);
        AppRun.until(() -> joined(b, uid(me)));
        // On entering, the room shows its latest chat lines.
        AppRun.until(() -> rows(live) > 0);
        // The row count before sending; the newest line is the last row, at n - 1.
        int n = rows(live);
        assertEquals("Evening, all", row(live, n - 1, R.id.adapter_living_message_message_textView));

        live.findViewById(R.id.activity_prepare_living_comment_imageView).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.activity_prepare_living_comment_view).getVisibility());
        send(live, "Good evening from the hills");
        // The other listener has it, with who sent it.
        AVIMTextMessage got = (AVIMTextMessage) last(room);
        assertEquals("Good evening from the hills", got.getText());
        assertEquals(me.get("uname"), got.getAttrs().get("name"));
        assertEquals(me.get("uid"), got.getAttrs().get("uid"));
        // The edit box is cleared after a successful send.
        assertEquals("", text(live, R.id.activity_prepare_living_comment_editText));
        assertEquals(n + 1, rows(live));
        assertEquals("Good evening from the hills", row(live, n, R.id.adapter_living_message_message_textView));
        assertEquals(me.get("uname"), row(live, n, R.id.adapter_living_message_name_textView));

        // A message from the other listener reaches the room, with the sender's name.
        say(room, "Echo", "Hello, Night Owl", 1);
        AppRun.until(() -> rows(live) == n + 2);
        assertEquals("Hello, Night Owl", row(live, n + 1, R.id.adapter_living_message_message_textView));
        assertEquals("Echo", row(live, n + 1, R.id.adapter_living_message_name_textView));
        // An enter notice (status 2) is not a chat line.
        say(room, "Echo", "来到了房间", 2);
        assertEquals(n + 2, rows(live));
    }

    @Test
    public void emptyMessageIsNotSentAndSendingIsLimitedToOnceInThreeSeconds() {
        Map<String, Object> b = broadcast("started");
        Map<String, Object> me = AppRun.signIn("Quick Finger");
        LivingBeginActivity live = enter(start(), b);
        // Joins after the room opens; only the history count is compared here, not what the room
        // shows.
        AVIMConversation room = otherListener(b, "Watcher");
        AppRun.until(() -> joined(b, uid(me)));
        live.findViewById(R.id.activity_prepare_living_comment_imageView).performClick();
        // Baseline history size; neither the rejected sends nor the throttled one may raise it.
        int before = history(room).size();

        // Text made only of spaces counts as empty.
        send(live, "   ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertEquals(before, history(room).size());

        // The empty try started the 3 s window too.
        send(live, "first");
        // The second try comes within the three-second window, so it is refused and the typed text
        // is kept.
        assertEquals("请不要频繁操作，休息一下再发", ShadowToast.getTextOfLatestToast());
        assertEquals(before, history(room).size());
        assertEquals("first", text(live, R.id.activity_prepare_living_comment_editText));
        try {
            // A real 3000 ms sleep, not a looper idle, is what lets the next send through.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        send(live, "first");
        assertEquals(before + 1, history(room).size());
        assertEquals("first", ((AVIMTextMessage) last(room)).getText());
    }

    @Test
    public void guestReadsTheRoomButMustLogInToComment() {
        // A broadcast of its own, whose room holds no lines from the other tests.
        Map<String, Object> b = store.insert("broadcasts", new LinkedHashMap<>(broadcast("started")));
        // A fresh id and talkId give the room a conversation of its own, so rows(live) == 1 counts
        // only this test's line.
        b.put("id", store.nextId());
        b.put("talkId", "live-room-" + b.get("id"));
        LivingBeginActivity live = enter(start(), b);
        AVIMConversation room = otherListener(b, "Host Fan");
        // With no sign-in, the room joins under that fixed client id.
        AppRun.until(() -> joined(b, "游客"));
        say(room, "Host Fan", "Anyone here?", 1);
        AppRun.until(() -> rows(live) == 1);
        assertEquals("Anyone here?", row(live, 0, R.id.adapter_living_message_message_textView));
        live.findViewById(R.id.activity_prepare_living_comment_imageView).performClick();
        // Tapping the comment icon while signed out opens the not-logged-in dialog.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_not_login_write_close_img));
        // The comment bar stays INVISIBLE, so a guest cannot type.
        assertEquals(View.INVISIBLE, live.findViewById(R.id.activity_prepare_living_comment_view).getVisibility());
    }

    // ---- helpers ----

    /** A second IM client (another listener's phone) in the broadcast's room. */
    private AVIMConversation otherListener(Map<String, Object> b, String name) {
        // newUser adds a user row to the store; its uid becomes the client id.
        AVIMClient other = AVIMClient.getInstance(String.valueOf(UserRoutes.newUser(store, name, "x").get("uid")));
        // A one-slot array, so the callback can hand the joined conversation back to this method.
        AVIMConversation[] room = new AVIMConversation[1];
        // Added before open() so close() closes it even if the wait below fails.
        others.add(other);
        other.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                AVIMConversation c = client.getConversation(String.valueOf(b.get("talkId")));
                c.join(new AVIMConversationCallback() {
                    @Override
                    public void done(AVIMException e) {
                        // Set in the join callback without checking e, so a failed join still ends
                        // the wait.
                        room[0] = c;
                    }
                });
            }
        });
        AppRun.until(() -> room[0] != null);
        return room[0];
    }

    private static String uid(Map<String, Object> user) {
        return String.valueOf(user.get("uid"));
    }

    private static void say(AVIMConversation room, String name, String text, int status) {
        AVIMTextMessage m = new AVIMTextMessage();
        m.setText(text);
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("name", name);
        // uid and icon are fixed values; only name and status vary. Status 1 lines are listed and
        // status 2 lines are not, as the chat test shows.
        attrs.put("uid", "0");
        attrs.put("icon", "");
        attrs.put("status", status);
        m.setAttrs(attrs);
        room.sendMessage(m, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                // Fails the test if the IM service rejects the message.
                assertNull(e);
            }
        });
        // Runs the send callback and any delivery to the room before the caller goes on.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the IM service has this client as a member of the broadcast's room. */
    private static boolean joined(Map<String, Object> b, String clientId) {
        // -1 means no answer yet, so the wait below ends only when the query callback has run.
        int[] n = {-1};
        // Matches the broadcast's conversation only if clientId is among its members.
        AVIMClient.getInstance(clientId).getQuery().whereEqualTo("objectId", b.get("talkId")).containsMembers(Arrays.asList(clientId))
                .findInBackground(new AVIMConversationQueryCallback() {
                    @Override
                    public void done(List<AVIMConversation> list, AVIMException e) {
                        n[0] = list.size();
                    }
                });
        AppRun.until(() -> n[0] >= 0);
        // True only when exactly one conversation matched.
        return n[0] == 1;
    }

    private static List<AVIMMessage> history(AVIMConversation room) {
        // Holds the callback's result so the wait below can see when it has arrived.
        List<List<AVIMMessage>> got = new ArrayList<>();
        // Asks for up to the latest 100 messages; the tests read only the count and the last one.
        room.queryMessages(100, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> list, AVIMException e) {
                got.add(list);
            }
        });
        AppRun.until(() -> !got.isEmpty());
        return got.get(0);
    }

    private static AVIMMessage last(AVIMConversation room) {
        List<AVIMMessage> all = history(room);
        // The last element is the newest message. An empty history makes this index -1 and throws.
        return all.get(all.size() - 1);
    }

    /** Types into the comment bar and taps send (after the last tap has settled: ButterKnife drops taps within one frame). */
    private static void send(LivingBeginActivity live, String text) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((EditText) live.findViewById(R.id.activity_prepare_living_comment_editText)).setText(text);
        live.findViewById(R.id.activity_prepare_living_send_textView).performClick();
        // Lets the send and its callbacks run before the caller checks toasts, rows or the
        // history.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static int rows(LivingBeginActivity live) {
        return ((RecyclerView) live.findViewById(R.id.activity_prepare_living_im_recylerView)).getAdapter().getItemCount();
    }

    @SuppressWarnings("unchecked")
    private static String row(LivingBeginActivity live, int position, int id) {
        RecyclerView list = live.findViewById(R.id.activity_prepare_living_im_recylerView);
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.getAdapter();
        // Creates and binds a fresh holder, so any position can be read whether or not a child
        // view exists for it.
        RecyclerView.ViewHolder h = a.onCreateViewHolder(list, a.getItemViewType(position));
        a.onBindViewHolder(h, position);
        return ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    private Map<String, Object> broadcast(String status) {
        // Returns a store row whose playStatus equals the given value.
        return store.find("broadcasts", "playStatus", status);
    }

    private String hostName(Map<String, Object> b) {
        // The host's uname, found through the broadcast's uid in the users table.
        return String.valueOf(store.find("users", "uid", b.get("uid")).get("uname"));
    }

    /** MainActivity as the app starts it (splash skipped), kept running. */
    private MainActivity start() {
        // setup() runs create, start and resume on an intent built to skip the splash.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, AppStartTest.skipSplash()).setup();
        screens.add(c);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** A push with the broadcast's link, tapped while the app runs: the splash hands it on to MainActivity. */
    private LivingPrepareActivity push(MainActivity main, Map<String, Object> b) {
        // The JPush extra is JSON with type 100 and a link ending in the broadcast id.
        Intent jpush = new Intent().putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":100,\"id\":\"zennovia://live/" + b.get("id") + "\"}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, jpush).setup().get();
        // Tapping the splash countdown text moves on at once; the splash then starts MainActivity
        // with the push data.
        splash.findViewById(R.id.splash_time_tx).performClick();
        Intent toMain = AppRun.nextStarted(splash);
        ActivityController<MainActivity> c = null;
        // Finds main's own controller among the screens. If main was not built by start(), c stays
        // null and newIntent throws.
        for (ActivityController<?> s : screens) if (s.get() == main) c = (ActivityController<MainActivity>) s;
        // Delivers the splash's intent to the MainActivity that is already running, which then
        // starts the prepare screen.
        c.newIntent(toMain);
        Intent next = AppRun.nextStarted(main);
        assertEquals(LivingPrepareActivity.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    /** From the push to the live room: the prepare screen hands an on-air broadcast on to the room. */
    private LivingBeginActivity enter(MainActivity main, Map<String, Object> b) {
        LivingPrepareActivity prepare = push(main, b);
        // The prepare screen finishes once it sees the broadcast is on air.
        AppRun.until(prepare::isFinishing);
        // Filters by class, so an earlier started intent of another type is not taken by mistake.
        Intent next = AppRun.nextStarted(prepare, LivingBeginActivity.class);
        assertNotNull(next);
        return open(next);
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) {
        try {
            // Builds the activity named in the intent's component, passing the same intent so its
            // extras reach it.
            ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            screens.add(c);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The live service the screen asked for, run as the system runs it. */
    private LivingService runService(Activity from) {
        // The latest service start the app asked for. The assert makes sure it is LivingService
        // and not some other service.
        Intent i = Shadows.shadowOf(from.getApplication()).getNextStartedService();
        assertEquals(LivingService.class.getName(), i.getComponent().getClassName());
        // A new controller is built only when none exists or GlobalApp no longer holds a service,
        // for example after deliver() destroyed it.
        if (service == null || GlobalApp.mApp.getLivingService() == null) {
            service = Robolectric.buildService(LivingService.class, i).create();
        }
        // startId 1; deliver() uses 2 for later commands.
        service.withIntent(i).startCommand(0, 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return service.get();
    }

    /** Hands every service command the app sent on to the running service; a service that stopped itself is destroyed. */
    private void deliver(Activity from) {
        Intent i;
        // Idles first so any commands the screen queued while finishing are sent.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        while ((i = Shadows.shadowOf(from.getApplication()).getNextStartedService()) != null) service.withIntent(i).startCommand(0, 2);
        // A service that called stopSelf is destroyed here, as the system would, so GlobalApp no
        // longer holds it.
        if (Shadows.shadowOf(service.get()).isStoppedBySelf()) service.destroy();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog alert() {
        // The latest AlertDialog, which is the leave-room confirmation in these tests.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
