package com.zennovia.client;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.PlayerActivity;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Radio: a pushed programme (ting) plays through PlayerService, MainActivity's player icon and PlayerActivity. */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {
    private Store store;

    @Before
    public void server() {
        store = AppRun.server().store;
        // The app's main-looper work moves Robolectric's clock on by seconds while the looper is idled, so the
        // shadowed player is given a programme's length (ten minutes) rather than AppRun's two seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
        // The play list is one per process: a programme left current by an earlier test would count as playing.
        PlayList.getInstance().setCurrent(null);
    }

    // ---- J1: play a programme ----

    @Test
    public void pushedTingPlaysAndPlayerScreenTogglesIt() {
        Map<String, Object> ting = store.find("contents", "typeName", "ting");
        MainActivity main = pushTing(String.valueOf(ting.get("tingid")));
        PlayerService service = startPlayer(main);
        AppRun.until(service::isPlaying);
        assertEquals(ting.get("title"), PlayList.getInstance().getCurrent().getTitle());
        View icon = main.findViewById(R.id.main_global_music_img);
        AppRun.until(() -> icon.getVisibility() == View.VISIBLE);

        icon.performClick();
        Intent next = AppRun.nextStarted(main);
        while (next != null && !PlayerActivity.class.getName().equals(next.getComponent().getClassName())) next = AppRun.nextStarted(main);
        PlayerActivity player = AppRun.open(next);
        assertEquals(ting.get("title"), ((TextView) player.findViewById(R.id.play_title_tx)).getText().toString());

        player.findViewById(R.id.play_toggle_img).performClick();
        idle();
        assertFalse(service.isPlaying());
        AppRun.until(() -> icon.getVisibility() == View.GONE);
        player.findViewById(R.id.play_toggle_img).performClick();
        idle();
        assertTrue(service.isPlaying());
    }

    // ---- rules and error paths ----

    @Test
    public void unknownTingIsReportedAndNothingPlays() {
        MainActivity main = pushTing("no-such-ting");
        AppRun.until(() -> "节目不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Shadows.shadowOf(app()).peekNextStartedService());
        assertNull(GlobalApp.mApp.getPlayerService());
    }

    @Test
    public void streamingOffMobileDataIsRefusedWhenTheSettingIsOff() {
        PreferenceUtils.putBoolean("com.zennovia.client.wifi", false);
        Map<String, Object> ting = store.find("contents", "typeName", "ting");
        MainActivity main = pushTing(String.valueOf(ting.get("tingid")));
        PlayerService service = startPlayer(main);
        idle();
        assertFalse(service.isPlaying());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("非WiFi环境下播放电台"));
    }

    // ---- helpers ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the start: a push of type 2 with the ting id passes the splash and reaches MainActivity. */
    private static MainActivity pushTing(String tingid) {
        Intent start = AppStartTest.skipSplash();
        start.putExtra(MainActivity.EXTRA, "{\"type\":2,\"id\":\"" + tingid + "\"}");
        return AppRun.open(start);
    }

    /** The service MainActivity asked for, started as the system starts it. */
    private static PlayerService startPlayer(MainActivity main) {
        AppRun.until(() -> Shadows.shadowOf(app()).peekNextStartedService() != null);
        Intent started = Shadows.shadowOf(app()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
        assertEquals(PlayerService.ACTION_PLAYER_START, started.getAction());
        PlayerService service = Robolectric.buildService(PlayerService.class, started).create().startCommand(0, 1).get();
        assertNotNull(GlobalApp.mApp.getPlayerService());
        return service;
    }
}
