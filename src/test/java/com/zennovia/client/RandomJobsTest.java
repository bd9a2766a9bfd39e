/*
 * Robolectric tests of RandomPlayerActivity, the random player: it plays a random programme or
 * song of a channel, skips it, likes it, and shows the chat of the programme as danmaku. server()
 * takes the store from AppRun.players() and resets the process-wide RandomTingList and
 * SongPlaylist first, because these tests decide what plays by reading those singletons. The
 * player's services are not started by Robolectric, so startService() takes each queued start
 * intent and builds the service, or passes the start to a service already running. Chat is checked
 * from both sides: otherListener() opens a second AVIMClient in the programme's conversation,
 * last() reads back its messages, and danmaku() reads the texts that the player's danmaku view
 * holds.
 */
package com.zennovia.client;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.zennovia.client.player.RandomPlayerMusicService;
import com.zennovia.client.player.RandomPlayerTingService;
import com.zennovia.client.player.RandomTingList;
import com.zennovia.client.player.SongPlaylist;
import com.zennovia.client.ui.activity.LoginActivity;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.RandomPlayerActivity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The random player (walkman): a random ting or song of a channel, next, like, and the danmaku chat of what plays. */
@RunWith(RobolectricTestRunner.class)
public class RandomJobsTest {
    private Store store;

    /**
     * Runs before each test, so every test starts with no current programme and no songs.
     */
    @Before
    public void server() {
        store = AppRun.players();
        // The lists are one per process: an item left current by an earlier test would count as playing.
        RandomTingList.getInstance().setCurrentTing(null);
        // An empty list together with index -1 leaves no song current until the music service
        // picks one.
        SongPlaylist.getInstance().setSongs(new ArrayList<>());
        SongPlaylist.getInstance().setCurrentIndex(-1);
    }

    // ---- the walkman ----

    @Test
    public void walkmanPlaysSkipsLikesAndChats() {
        // The signed-in user's row; its uid is compared later with the uid sent in the chat and
        // with the likes and plays rows.
        Map<String, Object> me = AppRun.signIn("Walker");
        RandomPlayerActivity player = openWalkman();
        // null means a new service is built from the first queued start intent.
        RandomPlayerTingService service = (RandomPlayerTingService) startService(RandomPlayerTingService.class, null);
        AppRun.until(service::isPlaying);
        // The content row of whatever the service chose at random, looked up by its tingid, so the
        // test works for any pick.
        Map<String, Object> first = store.find("contents", "tingid", RandomTingList.getInstance().getCurrentTing().getTingid());
        TextView title = player.findViewById(R.id.activity_random_player_text_textView);
        // The title is set asynchronously, so the test waits for it to match the chosen row.
        AppRun.until(() -> first.get("title").equals(title.getText().toString()));

        // another listener of the same programme writes in its chat: the line runs over the player
        String talkId = String.valueOf(first.get("talkId"));
        // The client id is built from talkId, so it differs from the app's own client.
        AVIMConversation theirs = otherListener(talkId);
        AVIMTextMessage hello = new AVIMTextMessage();
        hello.setText("good evening, night owls");
        // The attributes carry the sender's uid, name and icon from the users row of another user.
        Map<String, Object> attrs = new HashMap<>();
        Map<String, Object> other = store.find("users", "uname", "Mo Bai");
        attrs.put("uid", other.get("uid"));
        attrs.put("name", other.get("uname"));
        attrs.put("icon", other.get("icon"));
        attrs.put("status", 1);
        hello.setAttrs(attrs);
        // The callback ignores errors; delivery is checked by polling the player's danmaku below.
        theirs.sendMessage(hello, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
            }
        });
        // danmaku() joins all texts with newlines, so contains finds the line among any earlier
        // ones.
        AppRun.until(() -> danmaku(player).contains("good evening, night owls"));

        // I write one: the other listener gets it, with who sent it
        player.findViewById(R.id.activity_random_player_send_tag_textView).performClick();
        // Runs the main-looper tasks posted by the tag click before the comment text is typed.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((TextView) player.findViewById(R.id.activity_random_player_comment_editText)).setText("hello from the walkman");
        player.findViewById(R.id.activity_random_player_send_textView).performClick();
        // last() queries the conversation again on each poll, until the newest message is this
        // text.
        AppRun.until(() -> last(theirs) != null && "hello from the walkman".equals(last(theirs).getText()));
        // The app puts the sender's uid in the message attributes; it must be the signed-in user's
        // uid.
        assertEquals(me.get("uid"), last(theirs).getAttrs().get("uid"));

        // like: the stand-in holds my like of this programme
        player.findViewById(R.id.activity_random_player_like_textView).performClick();
        // Waits until the likes table holds a row for this content and this user, compared as
        // strings.
        AppRun.until(() -> liked(first.get("id"), me.get("uid")));

        // next: the skipped programme is dropped, another one plays
        player.findViewById(R.id.activity_random_player_next_imageView).performClick();
        // Passing the running service delivers the new start command to that instance with startId
        // 2, instead of building a second service.
        startService(RandomPlayerTingService.class, service);
        // Waits for both a different title and playback, so a title change alone is not enough.
        AppRun.until(() -> !first.get("title").equals(title.getText().toString()) && service.isPlaying());
        assertNotEquals(first.get("tingid"), RandomTingList.getInstance().getCurrentTing().getTingid());
        // The skipped programme keeps a randomPlays row for this user, and its state must read
        // "skipped".
        assertEquals("skipped", play(me.get("uid"), first.get("id")).get("state"));
    }

    // ---- rules and error paths ----

    @Test
    public void favoriteChannelAsksAGuestToLogIn() {
        // No sign-in: a guest taps the favourite channel.
        RandomPlayerActivity player = openWalkman();
        player.findViewById(R.id.activity_random_player_channel_favorite_view).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertNotNull(hint);
        // The prompt's login button must start LoginActivity from the player.
        hint.findViewById(R.id.fragment_login_btn).performClick();
        Intent next = AppRun.nextStarted(player);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The saved channel id must still be this value after the guest's tap.
        assertEquals("102379_default", PreferenceUtils.getString("com.zennovia.client.channel.id"));
    }

    @Test
    public void musicChannelPlaysASong() {
        RandomPlayerActivity player = openWalkman();
        // Takes the ting service start that opening the player queued, so the next start in the
        // queue is the music service's.
        startService(RandomPlayerTingService.class, null);
        player.findViewById(R.id.activity_random_player_channel_music_view).performClick();
        RandomPlayerMusicService music = (RandomPlayerMusicService) startService(RandomPlayerMusicService.class, null);
        AppRun.until(music::isPlaying);
        TextView title = player.findViewById(R.id.activity_random_player_text_textView);
        // Goes from the guest's current play on music_default to its content row, then through
        // that row's songid to the songs row.
        Map<String, Object> post = store.find("contents", "id", current("music_default").get("contentid"));
        Map<String, Object> song = store.find("songs", "songId", post.get("songid"));
        AppRun.until(() -> song.get("songName").equals(title.getText().toString()));
        assertEquals(song.get("singers"), ((TextView) player.findViewById(R.id.activity_random_player_author_textView)).getText().toString());
        // Switching to music saves music_default as the channel id.
        assertEquals("music_default", PreferenceUtils.getString("com.zennovia.client.channel.id"));
    }

    @Test
    public void emptyFavoriteChannelSaysSoAndPlaysNothingNew() {
        // A user with no likes, so the favourite channel has nothing to play.
        AppRun.signIn("Nolikes");
        RandomPlayerActivity player = openWalkman();
        startService(RandomPlayerTingService.class, null);
        player.findViewById(R.id.activity_random_player_channel_favorite_view).performClick();
        // Waits for the toast that says the favourites are empty.
        AppRun.until(() -> "还没有喜欢的内容".equals(ShadowToast.getTextOfLatestToast()));
        // After the ting start was taken above, no further service start may be queued.
        assertNull(Shadows.shadowOf(app()).peekNextStartedService());
    }

    // ---- helpers ----

    private static Application app() {
        // Robolectric's application for the current test.
        return RuntimeEnvironment.getApplication();
    }

    /** From the start: MainActivity's walkman button opens the random player, which asks for a ting. */
    private static RandomPlayerActivity openWalkman() {
        // Starts from MainActivity past the splash, as a user would.
        MainActivity main = AppRun.open(AppStartTest.skipSplash());
        main.findViewById(R.id.hot_walkman_imageView).performClick();
        // Takes the next started intent for RandomPlayerActivity only, since the click may also
        // start other things.
        Intent next = AppRun.nextStarted(main, RandomPlayerActivity.class);
        return AppRun.open(next);
    }

    /** The service the screen asked for, started as the system starts it (again on the running one, if given). */
    private static Object startService(Class<?> type, RandomPlayerTingService running) {
        // Waits until a start is queued, removes it from the queue and checks that it targets the
        // expected class.
        AppRun.until(() -> Shadows.shadowOf(app()).peekNextStartedService() != null);
        Intent started = Shadows.shadowOf(app()).getNextStartedService();
        assertEquals(type.getName(), started.getComponent().getClassName());
        if (running != null) {
            // startId 2 marks this as a second start on the service already running.
            running.onStartCommand(started, 0, 2);
            return running;
        }
        // type picks which service class to build; the intent is the one captured above.
        return type == RandomPlayerTingService.class
                ? Robolectric.buildService(RandomPlayerTingService.class, started).create().startCommand(0, 1).get()
                : Robolectric.buildService(RandomPlayerMusicService.class, started).create().startCommand(0, 1).get();
    }

    /** Another listener's client, open and in the chat room. */
    private static AVIMConversation otherListener(String talkId) {
        AVIMClient other = AVIMClient.getInstance("other-" + talkId);
        // One-element array so the callback can set the flag that the lambda below reads.
        boolean[] joined = new boolean[1];
        other.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient c, AVIMException e) {
                // The join is sent only after open has called back, and the flag is set only when
                // the join reports no error.
                c.getConversation(talkId).join(new AVIMConversationCallback() {
                    @Override
                    public void done(AVIMException e) {
                        joined[0] = e == null;
                    }
                });
            }
        });
        AppRun.until(() -> joined[0]);
        // The same conversation object, now joined, used to send and to read messages.
        return other.getConversation(talkId);
    }

    /**
     * Sends one query for up to 18 recent messages and blocks, through AppRun.until, until the
     * callback has filled seen.
     */
    private static AVIMTextMessage last(AVIMConversation conversation) {
        List<AVIMMessage> seen = new ArrayList<>();
        boolean[] done = new boolean[1];
        conversation.queryMessages(18, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> list, AVIMException e) {
                seen.addAll(list);
                done[0] = true;
            }
        });
        AppRun.until(() -> done[0]);
        // null when the query returned nothing; otherwise the list's last element, cast to a text
        // message.
        return seen.isEmpty() ? null : (AVIMTextMessage) seen.get(seen.size() - 1);
    }

    /** The texts of the danmaku the player's danmaku view holds. */
    private static String danmaku(RandomPlayerActivity player) {
        // Reads the view's private mItems field by reflection; getDeclaredField looks only at the
        // view's own runtime class.
        try {
            Object view = player.findViewById(R.id.activity_random_player_danmakuView);
            java.lang.reflect.Field items = view.getClass().getDeclaredField("mItems");
            items.setAccessible(true);
            StringBuilder texts = new StringBuilder();
            // Copies the list first and iterates over the copy, so items the view adds meanwhile
            // do not change the loop.
            for (Object d : new ArrayList<>((List<?>) items.get(view))) {
                texts.append(((master.flame.danmaku.danmaku.model.BaseDanmaku) d).text).append('\n');
            }
            return texts.toString();
        } catch (ReflectiveOperationException e) {
            // A missing field or a denied access makes the test fail with the reflection error as
            // its cause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when any likes row pairs this content with this user, both compared as strings.
     */
    private boolean liked(Object contentid, Object uid) {
        for (Map<String, Object> l : store.table("likes")) {
            if (String.valueOf(contentid).equals(String.valueOf(l.get("contentid"))) && String.valueOf(uid).equals(String.valueOf(l.get("uid")))) return true;
        }
        return false;
    }

    /** What the stand-in holds as the guest's current item on a channel. */
    private Map<String, Object> current(String channel) {
        // uid "0" marks the guest; only the row in state "current" for the channel counts.
        for (Map<String, Object> p : store.table("randomPlays")) {
            if ("0".equals(String.valueOf(p.get("uid"))) && channel.equals(p.get("channelid")) && "current".equals(p.get("state"))) return p;
        }
        return null;
    }

    /**
     * The first randomPlays row for this user and content, whatever its state, or null.
     */
    private Map<String, Object> play(Object uid, Object contentid) {
        for (Map<String, Object> p : store.table("randomPlays")) {
            if (String.valueOf(uid).equals(String.valueOf(p.get("uid"))) && String.valueOf(contentid).equals(String.valueOf(p.get("contentid")))) return p;
        }
        return null;
    }
}
