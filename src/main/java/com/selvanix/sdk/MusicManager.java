/*
 * Stores the app key and secret in static fields of a_2 when both are given, then builds one b_2
 * from the context and forwards every query and setting call to it. Because the fields are static,
 * constructing a later MusicManager with both values overwrites them for all instances, while
 * passing either one as null keeps whatever values were set before.
 */
package com.selvanix.sdk;

import android.content.Context;

import com.selvanix.core.api.ApiResponse;
import com.selvanix.music.a.a_2;
import com.selvanix.music.a.b_2;

import java.io.InputStream;
import java.util.Map;

public class MusicManager {
    b_2 musicLibraryManager;

    // 传入appkey和appsecret时候不为空
    public MusicManager(Context context, String appkey, String appsecret) {
        // Both values must be non-null; if only one is given, neither is written, so the pair held
        // in a_2 stays matched.
        if (appkey != null && appsecret != null) {
            a_2.APP_KEY = appkey;
            a_2.APP_SECRET = appsecret;
        }
        // The b_2 is built after the key step, so it is created once the new key pair, if any, is
        // in place.
        musicLibraryManager = new b_2(context);
    }

    /**
     * 返回ApiResponse对象
     */
    protected ApiResponse queryMusic(String apiMethod, Map<String, Object> params) {
        return this.musicLibraryManager.queryMusic(apiMethod, params);
    }

    protected InputStream getResponseStream(String apiMethod, Map<String, Object> params) {
        return this.musicLibraryManager.getResponseStream(apiMethod, params);
    }

    /**
     * This overload takes a callback instead of returning an ApiResponse and passes it to b_2
     * unchanged.
     */
    protected void queryMusic(String apiMethod, Map<String, Object> params, com.selvanix.music.a.a.a callback) {
        this.musicLibraryManager.queryMusic(apiMethod, params, callback);
    }

    // 设置apk的版本号
    public void setAppVersion(int appVersion) {
        this.musicLibraryManager.setAppVersion(appVersion);
    }

    // 设置apk的显示版本名
    public void setAppVersionName(String displayVersion) {
        this.musicLibraryManager.setAppVersionName(displayVersion);
    }

    // 设置机器的机器码
    public void setDeviceId(String androidDeviceId) {
        this.musicLibraryManager.setDeviceId(androidDeviceId);
    }

}
