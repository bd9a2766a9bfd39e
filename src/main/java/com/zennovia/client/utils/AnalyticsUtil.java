/*
 * Forwards each tracked event, with or without a string property map, to both FlurryAgent and
 * MobclickAgent, so one call records it in both analytics services; MobclickAgent gets
 * GlobalApp.mContext as its context.
 */
package com.zennovia.client.utils;

import com.flurry.android.FlurryAgent;
import com.zennovia.client.app.GlobalApp;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AnalyticsUtil {

    public static void trackEvent(String event) {
        FlurryAgent.logEvent(event);
        MobclickAgent.onEvent(GlobalApp.mContext, event);
    }

    public static void trackEvent(String event, HashMap<String, String> properties) {
        FlurryAgent.logEvent(event, properties);
        MobclickAgent.onEvent(GlobalApp.mContext, event, properties);
    }
}
