package com.zennovia.client.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens and closes screens. The other names (start, open, go; back, finish, goBack) are the same
 * two moves as spelled by older screens.
 */
public class ActivityNavigator {

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void start(Activity activity, Intent intent) {
        startActivity(activity, intent);
    }

    public static void open(Activity activity, Intent intent) {
        startActivity(activity, intent);
    }

    public static void go(Activity activity, Intent intent) {
        startActivity(activity, intent);
    }

    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    public static void back(Activity activity) {
        finishActivity(activity);
    }

    public static void finish(Activity activity) {
        finishActivity(activity);
    }

    public static void goBack(Activity activity) {
        finishActivity(activity);
    }
}
