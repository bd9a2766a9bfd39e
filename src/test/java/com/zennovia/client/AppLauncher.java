/*
 * Drives one full start of the app and prints what a user would see: the local backend starts, the
 * splash is skipped, the guide is passed if it shows, and MainActivity's current tab and the home
 * feed's first page are printed. It reuses the helpers of AppRun, AppStartTest and HomeJobsTest,
 * so its steps follow theirs.
 */
package com.zennovia.client;

import android.app.Activity;
import android.content.Intent;

import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.PicGuideActivity;
import com.zennovia.client.view.MyFragmentTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (mvn -q test -Dtest=AppLauncher): the backend stand-in, then the app from its
 * launcher, SplashActivity, under Robolectric, on to MainActivity; prints each screen, MainActivity's tab and the
 * home feed's first page.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        AppRun.server();
        System.out.println("screen: SplashActivity");
        Intent next = AppStartTest.skipSplash();
        Activity screen = AppRun.open(next);
        System.out.println("screen: " + screen.getClass().getSimpleName());
        // The guide comes up on a first launch, when the new-version preference has not been
        // turned off as AppStartTest's later-launch test does. Its start() starts MainActivity,
        // which is then opened from that intent.
        if (screen instanceof PicGuideActivity) {
            ((PicGuideActivity) screen).start();
            screen = AppRun.open(AppRun.nextStarted(screen));
            System.out.println("screen: " + screen.getClass().getSimpleName());
        }
        MainActivity main = (MainActivity) screen;
        MyFragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // The tab's fragment is attached on a later pass of the main looper, so the print waits
        // for it rather than reading null.
        AppRun.until(() -> main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()) != null);
        System.out.println("tab: " + tabs.getCurrentTab() + " " + tabs.getCurrentTabTag() + " ("
                + main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getClass().getSimpleName() + ")");
        android.widget.ListView feed = HomeJobsTest.feed(main);
        AppRun.until(() -> !HomeJobsTest.items(feed).isEmpty());
        for (com.zennovia.client.model.NewFeedItemInfo item : HomeJobsTest.items(feed)) {
            System.out.println("feed: " + item.getContent().getTitle());
        }
    }
}
