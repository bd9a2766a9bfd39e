/*
 * Checks the app's start paths under Robolectric against the local backend, which @Before starts
 * for each test. skipSplash builds SplashActivity, taps its skip label and returns the intent that
 * tap started; the tests here, AppLauncher and CommentJobsTest all begin from it. Whether the
 * guide or MainActivity follows depends on the new-version preference, which the second test turns
 * off before skipping.
 */
package com.zennovia.client;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.PicGuideActivity;
import com.zennovia.client.ui.activity.SplashActivity;
import com.zennovia.client.shopping.view.LivingHomeFragment;
import com.zennovia.client.ui.fragment.CommunityFragment;
import com.zennovia.client.ui.fragment.FeedFragment;
import com.zennovia.client.ui.fragment.HomePageFragment;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.view.MyFragmentTabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The app's start: splash, the guide on the first launch, then MainActivity with its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void server() {
        AppRun.server();
    }

    /** Taps the splash screen's skip label and returns the screen it opens. */
    static Intent skipSplash() {
        // setup() runs the activity through create, start and resume, so the skip label exists and
        // has its click listener before the tap.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.splash_time_tx).performClick();
        return AppRun.nextStarted(splash);
    }

    @Test
    public void firstLaunchPassesThroughTheGuideToMain() {
        Intent next = skipSplash();
        assertEquals(PicGuideActivity.class.getName(), next.getComponent().getClassName());
        PicGuideActivity guide = AppRun.open(next);
        ViewPager pager = guide.findViewById(R.id.activity_pic_guide_viewpager);
        // The pager builds page views as it needs them; moving to page index 3 and idling the
        // looper lets those views exist before they are searched.
        pager.setCurrentItem(3);
        AppRun.until(() -> pager.getChildCount() > 0);
        View button = null;
        // Several page views can be attached at once. The loop stops at the first one whose guide
        // button is visible, and that is the button tapped.
        for (int i = 0; i < pager.getChildCount() && button == null; i++) {
            View b = pager.getChildAt(i).findViewById(R.id.adapter_guide_button_imageView);
            if (b.getVisibility() == View.VISIBLE) button = b;
        }
        button.performClick();
        assertEquals(MainActivity.class.getName(), AppRun.nextStarted(guide).getComponent().getClassName());
    }

    @Test
    public void laterLaunchGoesStraightToMainWithFourTabs() {
        // With this flag off the splash leads straight to MainActivity instead of the guide.
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
        Intent next = skipSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = AppRun.open(next);
        MyFragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        assertEquals("Home", tabs.getCurrentTabTag());
        AppRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("Home") instanceof HomePageFragment);
        // buttons and pages are parallel arrays: tapping buttons[i] must end with a resumed
        // fragment of pages[i] whose view is built. Home comes last, so the loop also checks
        // returning to the first tab after the other three.
        int[] buttons = {R.id.main_community_rb, R.id.main_living_rb, R.id.main_my_rb, R.id.main_home_rb};
        Class<?>[] pages = {CommunityFragment.class, LivingHomeFragment.class, FeedFragment.class, HomePageFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Class<?> page = pages[i];
            AppRun.until(() -> {
                Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
                return page.isInstance(shown) && shown.isResumed() && shown.getView() != null;
            });
        }
    }
}
