/*
 * Robolectric tests that start a radio programme from a launch push, check that it plays, and
 * check how it hands audio focus to a post's voice clip. They also check that an unknown programme
 * id and a refused mobile-data setting stop playback before it starts. The helpers must run in
 * order. pushTing opens MainActivity with the push extra. startPlayer then takes the start-service
 * request MainActivity made and builds PlayerService from it. openPlayer waits for MainActivity's
 * player icon before tapping it. Tests share app-wide state through the PlayList and
 * VoicePlayerUtil singletons, GlobalApp.mApp and PreferenceUtils.
 */
package com.zennovia.client;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.ui.activity.FeedDetailActivity;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.PlayerActivity;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.VoicePlayerUtil;
import com.zennovia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Radio: a pushed programme (ting) plays through PlayerService, MainActivity's player icon and PlayerActivity; a voice clip. */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {
    /**
     * Reassigned before every test from AppRun.players(); the tests read programme and post rows
     * through it.
     */
    private Store store;

    @Before
    public void server() {
        store = AppRun.players();
    }

    // ---- play a programme ----

    @Test
    public void pushedTingPlaysAndPlayerScreenTogglesIt() {
        // A content row of typeName ting: its tingid goes into the push, and its title is the text
        // the player must show.
        Map<String, Object> ting = store.find("contents", "typeName", "ting");
        MainActivity main = pushTing(String.valueOf(ting.get("tingid")));
        // Called after pushTing, because it waits for the start-service request that MainActivity
        // issues while handling the push.
        PlayerService service = startPlayer(main);
        AppRun.until(service::isPlaying);
        // PlayList is a singleton, so its current item is the one the service took from the push.
        assertEquals(ting.get("title"), PlayList.getInstance().getCurrent().getTitle());
        // Kept from MainActivity so that the pause below can be checked through its visibility,
        // while PlayerActivity sits on top.
        View icon = main.findViewById(R.id.main_global_music_img);
        PlayerActivity player = openPlayer(main);
        assertEquals(ting.get("title"), ((TextView) player.findViewById(R.id.play_title_tx)).getText().toString());

        // The click's work is posted to the main looper, so idle() runs it before isPlaying is
        // read.
        player.findViewById(R.id.play_toggle_img).performClick();
        idle();
        assertFalse(service.isPlaying());
        // A paused programme hides MainActivity's player icon.
        AppRun.until(() -> icon.getVisibility() == View.GONE);
        // The same toggle resumes play.
        player.findViewById(R.id.play_toggle_img).performClick();
        idle();
        assertTrue(service.isPlaying());
    }

    // ---- a short voice clip ----

    @Test
    public void voiceClipOfAPostPlaysWhileTheProgrammeWaits() {
        // The programme must already be playing, so the clip below has something to interrupt.
        Map<String, Object> ting = store.find("contents", "typeName", "ting");
        PlayerService service = startPlayer(pushTing(String.valueOf(ting.get("tingid"))));
        AppRun.until(service::isPlaying);
        Map<String, Object> post = store.find("contents", "typeName", "timeline");
        // The post gets a voice file whose bytes are copied from the programme's own wav in the
        // store, so the clip has real audio to read.
        post.put("voice", store.putFile("voice_" + post.get("id") + "_2.wav", store.files.get("ting_" + ting.get("tingid") + ".wav")));
        Intent link = AppStartTest.skipSplash().putExtra(MainActivity.EXTRA, "{\"type\":100,\"id\":\"zennovia://timeline/" + post.get("id") + "\"}");
        MainActivity main = AppRun.open(link);
        Intent next = AppRun.nextStarted(main, FeedDetailActivity.class);
        FeedDetailActivity page = AppRun.open(next);
        // The voice views are read through private fields by reflection, not by view id.
        TextView time = ReflectionHelpers.getField(page, "mVoiceTimeTextView");
        AppRun.until(() -> "2''".equals(time.getText().toString()));

        // The clip asks for the sound for a short while; the system tells the programme's player, which waits.
        ((View) ReflectionHelpers.getField(page, "mVoiceStateView")).performClick();
        // The clip starts on the first tap of mVoiceStateView.
        AppRun.until(() -> VoicePlayerUtil.getInstance().isPlaying());
        // The shadow audio manager records the focus requests made through the real AudioManager.
        ShadowAudioManager audio = Shadows.shadowOf((AudioManager) app().getSystemService(Context.AUDIO_SERVICE));
        // A transient gain asks for focus only for a while, which lets the other player wait
        // instead of stopping for good.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, audio.getLastAudioFocusRequest().durationHint);
        // The test plays the system's part and delivers the transient loss to the service by hand.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlaying());
        // A second tap stops the clip and gives the sound back; the programme goes on.
        ((View) ReflectionHelpers.getField(page, "mVoiceStateView")).performClick();
        assertFalse(VoicePlayerUtil.getInstance().isPlaying());
        // The listener given back must be the one the clip registered; otherwise the programme
        // would never be told it can go on.
        assertEquals(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
        // The test delivers the regained focus by hand as well, and the service resumes.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());
    }

    // ---- rules and error paths ----

    @Test
    public void unknownTingIsReportedAndNothingPlays() {
        // An id with no row in the store.
        MainActivity main = pushTing("no-such-ting");
        AppRun.until(() -> "节目不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Neither a start-service request nor a player service registered in GlobalApp.
        assertNull(Shadows.shadowOf(app()).peekNextStartedService());
        assertNull(GlobalApp.mApp.getPlayerService());
    }

    @Test
    public void streamingOffMobileDataIsRefusedWhenTheSettingIsOff() {
        // The setting is written before the push, so MainActivity reads it when it handles the
        // ting.
        PreferenceUtils.putBoolean("com.zennovia.client.wifi", false);
        Map<String, Object> ting = store.find("contents", "typeName", "ting");
        MainActivity main = pushTing(String.valueOf(ting.get("tingid")));
        PlayerService service = startPlayer(main);
        // The service is created and started, but after its posted work has run it still is not
        // playing.
        idle();
        assertFalse(service.isPlaying());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("非WiFi环境下播放电台"));
    }

    // ---- helpers ----

    private static Application app() {
        // The Robolectric application, used for shadows of started services and for system
        // services.
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper now, so that clicks' posted work lands before
        // the asserts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the start: a push of type 2 with the ting id passes the splash and reaches MainActivity. */
    static MainActivity pushTing(String tingid) {
        // AppStartTest.skipSplash builds the launch intent; the push rides on it as a JSON string
        // under MainActivity.EXTRA.
        Intent start = AppStartTest.skipSplash();
        // Type 2 marks a programme push; the id is put in unescaped, so it must not contain
        // quotes.
        start.putExtra(MainActivity.EXTRA, "{\"type\":2,\"id\":\"" + tingid + "\"}");
        return AppRun.open(start);
    }

    /** The player screen, from MainActivity's player icon once it shows. */
    static PlayerActivity openPlayer(MainActivity main) {
        View icon = main.findViewById(R.id.main_global_music_img);
        // The icon only appears once the service is playing, so clicking it before then would open
        // nothing.
        AppRun.until(() -> icon.getVisibility() == View.VISIBLE);
        icon.performClick();
        return AppRun.open(AppRun.nextStarted(main, PlayerActivity.class));
    }

    /** The service MainActivity asked for, started as the system starts it. */
    static PlayerService startPlayer(MainActivity main) {
        // Peeking leaves the request queued; getNextStartedService below then takes it off.
        AppRun.until(() -> Shadows.shadowOf(app()).peekNextStartedService() != null);
        Intent started = Shadows.shadowOf(app()).getNextStartedService();
        // Both the target class and the action must match, or the service would be started for
        // another purpose.
        assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
        assertEquals(PlayerService.ACTION_PLAYER_START, started.getAction());
        // create() then startCommand with flags 0 and start id 1 follow the order in which the
        // system would bring the service up; get() returns the instance.
        PlayerService service = Robolectric.buildService(PlayerService.class, started).create().startCommand(0, 1).get();
        // The service has made itself known to GlobalApp by now, which other screens use to reach
        // it.
        assertNotNull(GlobalApp.mApp.getPlayerService());
        return service;
    }
}
