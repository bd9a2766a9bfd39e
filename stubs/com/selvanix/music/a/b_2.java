// Stand-in for the missing parts of the selvanix music SDK, which no registry serves: only the members this app and the SDK files in the tree call.
// The music library manager: signed requests to the music service's API. The service has no
// server here: API_URL's host is to be pointed at this machine's stand-in server (stubs/hosts),
// which answers the methods the app calls (song.detail, search.songs).
package com.selvanix.music.a;

import android.content.Context;

import com.google.gson.Gson;
import com.selvanix.core.api.ApiResponse;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class b_2 {
    static final String API_URL = "http://api.music.example/musicsdk/";

    private int appVersion;
    private String appVersionName = "";
    private String deviceId = "";

    public b_2(Context context) {
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * GET API_URL + method with the params, the app key, the app's version and device, and
     * api_sig = md5 of the sorted name/value pairs followed by the app secret. Returns the body.
     */
    public String request(String method, Map<String, Object> params)
            throws NoSuchAlgorithmException, IOException, AuthExpiredException, ResponseErrorException {
        TreeMap<String, String> query = new TreeMap<>();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            query.put(param.getKey(), String.valueOf(param.getValue()));
        }
        query.put("api_key", String.valueOf(a_2.APP_KEY));
        query.put("app_version", appVersion + "/" + appVersionName);
        query.put("device_id", deviceId);
        StringBuilder signed = new StringBuilder();
        StringBuilder url = new StringBuilder(API_URL).append(method).append('?');
        for (Map.Entry<String, String> pair : query.entrySet()) {
            signed.append(pair.getKey()).append(pair.getValue());
            url.append(pair.getKey()).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8")).append('&');
        }
        signed.append(a_2.APP_SECRET);
        StringBuilder sig = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(StandardCharsets.UTF_8))) {
            sig.append(String.format("%02x", b));
        }
        url.append("api_sig=").append(sig);

        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new AuthExpiredException(method + ": HTTP " + code);
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new ResponseErrorException(method + ": HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** The reply body, or null when the request failed. */
    public InputStream getResponseStream(String method, Map<String, Object> params) {
        try {
            return new ByteArrayInputStream(request(method, params).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    /** The reply, or null when the request failed. */
    public ApiResponse queryMusic(String method, Map<String, Object> params) {
        try {
            return new Gson().fromJson(request(method, params), ApiResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** Queries on a new thread and answers there. */
    public void queryMusic(final String method, final Map<String, Object> params, final com.selvanix.music.a.a.a callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(queryMusic(method, params));
            }
        }).start();
    }
}
