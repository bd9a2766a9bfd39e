package com.zennovia.client.utils;

import android.app.Activity;

import com.umeng.update.UmengUpdateAgent;

/**
 * Checks for a newer version of the app through the UMeng update service; a found update is
 * offered in the service's own dialog.
 */
public class AppUpdater {

    private Activity activity;

    public AppUpdater(Activity activity) {
        this.activity = activity;
    }

    public void checkUpdate() {
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.update(activity);
    }
}
