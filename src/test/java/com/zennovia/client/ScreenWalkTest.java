package com.zennovia.client;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.ui.activity.FeedCommentActivity;
import com.zennovia.client.ui.activity.LoginActivity;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.activity.PicGuideActivity;
import com.zennovia.client.ui.activity.SearchActivity;
import com.zennovia.client.ui.activity.SplashActivity;
import com.zennovia.client.view.MyFragmentTabHost;
import com.zennovia.standin.BackendStandIn;
import com.zennovia.standin.UserRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The screens on a phone of 360 x 740 dp, drawn natively: from the start, by touch, through the guide, the four tabs,
 * sign-in from the write button, search and a home feed post. Each control is touched at its centre, through its
 * window, as a finger does: it must have a size, lie whole on the screen and be the view the touch reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    @Test
    public void everyControlOnTheWayInHasASizeLiesOnTheScreenAndTakesTheTouch() {
        AppRun.server();
        Map<String, Object> user;
        synchronized (BackendStandIn.get().store) {
            user = UserRoutes.newUser(BackendStandIn.get().store, "walker", "secret1");
            user.put("mobile", "13912340000");
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        tap(splash.findViewById(R.id.splash_time_tx));
        PicGuideActivity guide = AppRun.open(AppRun.nextStarted(splash));
        android.support.v4.view.ViewPager pages = guide.findViewById(R.id.activity_pic_guide_viewpager);
        for (int page = 1; page < 4; page++) {
            swipeLeft(pages);
            assertEquals(page, pages.getCurrentItem());
        }
        tap(shown(pages, R.id.adapter_guide_button_imageView));
        MainActivity main = AppRun.open(AppRun.nextStarted(guide, MainActivity.class));
        MyFragmentTabHost tabs = main.findViewById(android.R.id.tabhost);

        int[] buttons = {R.id.main_community_rb, R.id.main_living_rb, R.id.main_my_rb, R.id.main_home_rb};
        for (int i = 0; i < buttons.length; i++) {
            tap(main.findViewById(buttons[i]));
            int tab = (i + 1) % 4;
            AppRun.until(() -> tabs.getCurrentTab() == tab);
        }

        tap(main.findViewById(R.id.main_public_view));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.fragment_login_btn));
        LoginActivity login = AppRun.open(AppRun.nextStarted(main, LoginActivity.class));
        AppRun.until(() -> login.findViewById(R.id.login_by_phone_number_edit) != null);
        type(login.findViewById(R.id.login_by_phone_number_edit), "13912340000");
        type(login.findViewById(R.id.login_by_phone_password_edit), "secret1");
        tap(login.findViewById(R.id.login_by_phone_commit_view));
        AppRun.until(() -> GlobalApp.mApp.isLogin());
        assertEquals(user.get("uid"), GlobalApp.mApp.getUserInfo().getUid());

        tap(main.findViewById(R.id.main_search_img));
        SearchActivity search = AppRun.open(AppRun.nextStarted(main, SearchActivity.class));
        tap(search.findViewById(R.id.search_edit));
        assertTrue(search.findViewById(R.id.search_edit).hasFocus());

        ListView feed = HomeJobsTest.feed(main);
        AppRun.until(() -> !HomeJobsTest.items(feed).isEmpty());
        View post = null;
        for (int i = 0; i < feed.getChildCount() && post == null; i++) {
            if (feed.getItemAtPosition(feed.getFirstVisiblePosition() + i) instanceof NewFeedItemInfo) post = feed.getChildAt(i);
        }
        tap(post.findViewById(R.id.adapter_home_feed_list_header_imageView));
        assertNotNull(AppRun.nextStarted(main, MyCafeActivity.class));
        tap(post.findViewById(R.id.adapter_home_feed_list_commend_view));
        assertNotNull(AppRun.nextStarted(main, FeedCommentActivity.class));
    }

    /** The copy of a pager's page that shows, and in it the view of the given id. */
    private static View shown(android.view.ViewGroup pager, int id) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i).findViewById(id);
            if (v != null && v.isShown() && pager.getChildAt(i).getLeft() == pager.getScrollX()) return v;
        }
        throw new AssertionError("no page shows " + id);
    }

    /** A finger on the control's centre, down and up: it must have a size, lie on its window and be what the touch reaches. */
    private static void tap(View v) {
        layout(v);
        String name = v.getResources().getResourceEntryName(v.getId());
        View root = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        assertTrue(name + " is 0 px: " + v.getWidth() + "x" + v.getHeight(), v.getWidth() > 0 && v.getHeight() > 0);
        assertTrue(name + " is off the screen at " + at[0] + "," + at[1], at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight());
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(down);
        assertSame(name + " is covered: the touch did not reach it", down, Shadows.shadowOf(v).getLastTouchEvent());
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a field as a user does: a touch on it, then the text. */
    private static void type(View field, String text) {
        tap(field);
        ((EditText) field).setText(text);
    }

    /** A finger drawn from the right to the left across most of the view. */
    private static void swipeLeft(View v) {
        layout(v);
        View root = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float y = at[1] + v.getHeight() / 2f, from = at[0] + v.getWidth() * 0.9f, to = at[0] + v.getWidth() * 0.1f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 8; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 40, MotionEvent.ACTION_MOVE, from + (to - from) * step / 8, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 360, MotionEvent.ACTION_UP, to, y, 0));
        for (int i = 0; i < 100 && v.getScrollX() % v.getWidth() != 0; i++) layout(v);
    }

    /** Lets the screen settle: ten frames of its window, each laid out and drawn. */
    private static void layout(View v) {
        View root = v.getRootView();
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            root.draw(frame);
        }
        assertTrue("not on a shown screen", v.isShown());
    }
}
