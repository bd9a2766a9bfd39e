package com.zennovia.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.standin.BackendStandIn;
import com.zennovia.standin.Store;
import com.zennovia.standin.UserRoutes;

import cz.msebera.android.httpclient.client.protocol.RequestProxyAuthentication;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.client.NoopUserTokenHandler;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Test helper: the backend stand-in on this machine and the app's screens driven as a user drives them. */
public final class AppRun {
    private AppRun() {
    }

    /** The stand-in on ports 80 and 443, once per JVM; the app's hosts point here through stubs/hosts. */
    public static BackendStandIn server() {
        clicksOn();
        // The app's HTTP client (loopj) runs its requests in parallel on one shared context, where the proxy
        // authentication step can read another request's connection just after it was handed back, and the request
        // then fails with "Connection has been shut down". No proxy is on the way to the stand-in: the step goes. The
        // user-token step reads the shared connection the same way; its token (the TLS principal) is not needed here.
        DefaultHttpClient client = (DefaultHttpClient) ApiClient.getClient().getHttpClient();
        client.removeRequestInterceptorByClass(RequestProxyAuthentication.class);
        client.setUserTokenHandler(NoopUserTokenHandler.INSTANCE);
        try {
            return BackendStandIn.start(80, 443);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /**
     * ButterKnife's click guard is a static flag that a click turns off and a post on the clicked view turns on
     * again; a view that leaves the screen in that click never runs the post. Each test starts with clicks on.
     */
    public static void clicksOn() {
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The stand-in for a test that plays programmes or songs, with none current. The app's main-looper work moves
     * Robolectric's clock on by seconds while the looper is idled, so each source is given a programme's length
     * (ten minutes) rather than two seconds. The play list is one per process: a programme left current by an earlier
     * test would count as playing.
     */
    public static Store players() {
        Store store = server().store;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
        PlayList.getInstance().setCurrent(null);
        return store;
    }

    /** A new user of the stand-in, signed in as the app keeps the one who logged in. */
    public static Map<String, Object> signIn(String name) {
        Store store = BackendStandIn.get().store;
        Map<String, Object> user;
        synchronized (store) { user = UserRoutes.newUser(store, name, "secret"); }
        PreferenceUtils.putString("com.zennovia.client.userinfo", JSON.toJSONString(user));
        return user;
    }

    /** Runs the main looper (and waits for replies from the stand-in) until the condition holds, for up to 30 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Until the handle closes, the stand-in answers this route with a server error (HTTP 500). */
    public static AutoCloseable failing(String path) {
        BackendStandIn s = server();
        BackendStandIn.Route route = s.route(path);
        s.route(path, r -> {
            throw new IllegalStateException("server error");
        });
        return () -> s.route(path, route);
    }

    /** Robolectric's MediaPlayer plays nothing: every source prepares at once and lasts two seconds. */
    public static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        return new ShadowMediaPlayer.MediaInfo(2000, 0);
    }

    /** The next screen the activity started, or null. */
    public static Intent nextStarted(Activity from) {
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    /** The next screen of the given kind the activity started, passing over others, or null. */
    public static Intent nextStarted(Activity from, Class<? extends Activity> kind) {
        Intent next = nextStarted(from);
        while (next != null && !kind.getName().equals(next.getComponent().getClassName())) next = nextStarted(from);
        return next;
    }

    /** Opens the screen an intent names, as the system does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        assertNotNull("no screen was started", intent);
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
