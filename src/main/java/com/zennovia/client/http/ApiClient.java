/*
 * Static helpers that sign and send the app's API requests through one shared AsyncHttpClient.
 * Every call first checks connectivity and fails the handler at once when offline; otherwise it
 * takes a fresh nonce or the caller's, puts Authorization and versionCode headers on the shared
 * client and sends. POST, PATCH and DELETE without a caller nonce append the sig to the url, GET
 * without one sends sig as a form parameter. Text handlers are wrapped in PointsResponseHandler so
 * a points message in a successful reply is toasted after the caller's own onSuccess.
 */
package com.zennovia.client.http;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.Md5Util;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ApiClient {
    private static final String logTag = ApiClient.class.getSimpleName();
    /**
     * Created lazily by getClient and shared by every request; headers are set on the client
     * itself, so each call overwrites the values the previous one left.
     */
    private static AsyncHttpClient client = null;
    /**
     * Sent unchanged as the versionCode header on every request.
     */
    private static String versionCode = "43";

    public static AsyncHttpClient getClient() {
        if (client == null) {
            client = new AsyncHttpClient();
            // Up to 20 connections, 60,000 ms timeout; the pool keeps 20 core threads, grows to
            // 30, lets extra threads idle out after 50 s, and queues 50 tasks, silently dropping
            // the oldest queued one when all are full.
            client.setMaxConnections(20);
            client.setTimeout(1000 * 60);
            client.setThreadPool(new ThreadPoolExecutor(20, 30, 50,
                    TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(50),
                    new ThreadPoolExecutor.DiscardOldestPolicy()));
        }
        return client;
    }

    public static void post(String url,  RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Offline, nothing is sent: a toast is shown and the handler gets onFailure with status 0,
        // null headers and body and an empty Throwable, then onFinish, on the calling thread.
        if (!NetworkUtils.isNetworkAvailable(GlobalApp.mContext)) {
            ToastUtils.show(GlobalApp.mContext, "请检查您的网络");
            responseHandler.onFailure(0, null, null, new Throwable());
            responseHandler.onFinish();
            return;
        }

        if(params != null) {
            // The caller's RequestParams is changed in place; with null params the client field is
            // not sent.
            params.put("client", "2");
            LogUtil.d(logTag, "POST请求参数#####################" + params.toString());
        }
        client = getClient();
        // The header and the url's sig are both built from this one nonce.
        String n = NetworkUtils.getNonce();
        client.addHeader("Authorization", getAuthorization(n));
        client.addHeader("versionCode", versionCode);
        // Only text handlers are wrapped, because PointsResponseHandler casts what it wraps to
        // TextHttpResponseHandler; other handlers get no points toast.
        if (responseHandler instanceof TextHttpResponseHandler) {
            // For url /user/info the request goes to /user/info?sig=<hash of credentials and n>.
            client.post(GlobalApp.mContext, buildSignedUrl(url, n), params, new PointsResponseHandler(responseHandler));
        } else {
            client.post(GlobalApp.mContext, buildSignedUrl(url, n), params, responseHandler);
        }

        // Authorization and url are rebuilt from the same nonce for the log, so they match what
        // was sent while the login state is unchanged.
        LogUtil.d(logTag, "Authorization#####################" + getAuthorization(n));
        LogUtil.d(logTag, "POST请求地址#####################" + buildSignedUrl(url, n));
    }

    public static void postRaw(String url,  String body, AsyncHttpResponseHandler responseHandler) {
        if (!NetworkUtils.isNetworkAvailable(GlobalApp.mContext)) {
            ToastUtils.show(GlobalApp.mContext, "请检查您的网络");
            responseHandler.onFailure(0, null, null, new Throwable());
            responseHandler.onFinish();
            return;
        }

        client = getClient();
        String n = NetworkUtils.getNonce();
        client.addHeader("Authorization", getAuthorization(n));
        client.addHeader("versionCode", versionCode);
        // The body goes out as a UTF-8 JSON entity; unlike form posts, no client field is added to
        // it.
        StringEntity entity = new StringEntity(body, "utf-8");
        if (responseHandler instanceof TextHttpResponseHandler) {
            client.post(GlobalApp.mContext, buildSignedUrl(url, n), entity, "application/json", new PointsResponseHandler(responseHandler));
        } else {
            client.post(GlobalApp.mContext, buildSignedUrl(url, n), entity, "application/json", responseHandler);
        }

        LogUtil.d(logTag, "Authorization#####################" + getAuthorization(n));
        LogUtil.d(logTag, "POST请求地址#####################" + buildSignedUrl(url, n));
        LogUtil.d(logTag, "POST请求参数#####################" + body);
    }

    public static void patch(String url,  String body, AsyncHttpResponseHandler responseHandler) {
        if (!NetworkUtils.isNetworkAvailable(GlobalApp.mContext)) {
            ToastUtils.show(GlobalApp.mContext, "请检查您的网络");
            responseHandler.onFailure(0, null, null, new Throwable());
            responseHandler.onFinish();
            return;
        }

        client = getClient();
        String n = NetworkUtils.getNonce();
        client.addHeader("Authorization", getAuthorization(n));
        client.addHeader("versionCode", versionCode);
        StringEntity entity = new StringEntity(body, "utf-8");
        if (responseHandler instanceof TextHttpResponseHandler) {
            // Same signing and wrapping as postRaw, sent with the PATCH method.
            client.patch(GlobalApp.mContext, buildSignedUrl(url, n), entity, "application/json", new PointsResponseHandler(responseHandler));
        } else {
            client.patch(GlobalApp.mContext, buildSignedUrl(url, n), entity, "application/json", responseHandler);
        }

        LogUtil.d(logTag, "Authorization#####################" + getAuthorization(n));
        LogUtil.d(logTag, "PATCH请求地址#####################" + buildSignedUrl(url, n));
        LogUtil.d(logTag, "PATCH请求参数#####################" + body);
    }

    public static void delete(String url,  String body, AsyncHttpResponseHandler responseHandler) {
        if (!NetworkUtils.isNetworkAvailable(GlobalApp.mContext)) {
            ToastUtils.show(GlobalApp.mContext, "请检查您的网络");
            responseHandler.onFailure(0, null, null, new Throwable());
            responseHandler.onFinish();
            return;
        }

        client = getClient();
        String n = NetworkUtils.getNonce();
        client.addHeader("Authorization", getAuthorization(n));
        client.addHeader("versionCode", versionCode);
        StringEntity entity = new StringEntity(body, "utf-8");
        if (responseHandler instanceof TextHttpResponseHandler) {
            // Same as patch, but sent as DELETE with the JSON body attached.
            client.delete(GlobalApp.mContext, buildSignedUrl(url, n), entity, "application/json", new PointsResponseHandler(responseHandler));
        } else {
            client.delete(GlobalApp.mContext, buildSignedUrl(url, n), entity, "application/json", responseHandler);
        }

        LogUtil.d(logTag, "Authorization#####################" + getAuthorization(n));
        LogUtil.d(logTag, "DELETE请求地址#####################" + buildSignedUrl(url, n));
        LogUtil.d(logTag, "DELETE请求参数#####################" + body);
    }


    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (!NetworkUtils.isNetworkAvailable(GlobalApp.mContext)) {
            ToastUtils.show(GlobalApp.mContext, "请检查您的网络");
            responseHandler.onFailure(0, null, null, new Throwable());
            responseHandler.onFinish();
            return;
        }

        String n = NetworkUtils.getNonce();
        if(params != null) {
            // For GET the sig travels as a parameter and the url is left as is; with null params
            // neither sig nor client is sent and only the header carries the nonce.
            params.put("sig", getSignature(n));
            params.put("client", "2");
            LogUtil.d(logTag, "GET请求参数#####################" + params.toString());
        }
        client = getClient();
        client.addHeader("Authorization", getAuthorization(n));
        client.addHeader("versionCode", versionCode);
        // GET responses are never wrapped, so they never show a points toast.
        client.get(GlobalApp.mContext, url, params, responseHandler);

        LogUtil.d(logTag, "Authorization#####################" + getAuthorization(n));
        LogUtil.d(logTag, "GET请求地址#####################" + url);
    }

    // Requests that read and write alike go out as POST
    public static void request(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        post(url, params, responseHandler);
    }

    // The url already carries "?sig=" made from this nonce, which the Authorization header repeats
    public static void request(String url, RequestParams params, String nonce, AsyncHttpResponseHandler responseHandler) {
        post(url, params, nonce, responseHandler);
    }

    /**
     * The url is sent unchanged; the caller's nonce must be the one its sig was built from, or
     * header and sig disagree.
     */
    public static void post(String url, RequestParams params, String nonce, AsyncHttpResponseHandler responseHandler) {
        if (!NetworkUtils.isNetworkAvailable(GlobalApp.mContext)) {
            ToastUtils.show(GlobalApp.mContext, "请检查您的网络");
            responseHandler.onFailure(0, null, null, new Throwable());
            responseHandler.onFinish();
            return;
        }

        if(params != null) {
            params.put("client", "2");
            LogUtil.d(logTag, "POST请求参数#####################" + params.toString());
        }
        client = getClient();
        client.addHeader("Authorization", getAuthorization(nonce));
        client.addHeader("versionCode", versionCode);
        if (responseHandler instanceof TextHttpResponseHandler) {
            client.post(GlobalApp.mContext, url, params, new PointsResponseHandler(responseHandler));
        } else {
            client.post(GlobalApp.mContext, url, params, responseHandler);
        }

        LogUtil.d(logTag, "Authorization#####################" + getAuthorization(nonce));
        LogUtil.d(logTag, "POST请求地址#####################" + url);
    }

    /**
     * Unlike the other GET, no sig is added here; only the client field joins the params.
     */
    public static void get(String url, RequestParams params, String nonce, AsyncHttpResponseHandler responseHandler) {
        if (!NetworkUtils.isNetworkAvailable(GlobalApp.mContext)) {
            ToastUtils.show(GlobalApp.mContext, "请检查您的网络");
            responseHandler.onFailure(0, null, null, new Throwable());
            responseHandler.onFinish();
            return;
        }

        if(params != null) {
            params.put("client", "2");
            LogUtil.d(logTag, "GET请求参数#####################" + params.toString());
        }
        client = getClient();
        client.addHeader("Authorization", getAuthorization(nonce));
        client.addHeader("versionCode", versionCode);
        client.get(GlobalApp.mContext, url, params, responseHandler);

        LogUtil.d(logTag, "Authorization#####################" + getAuthorization(nonce));
        LogUtil.d(logTag, "GET请求地址#####################" + url);
    }

    // Base64 of "uid:nonce", uid being "0" when nobody is logged in
    private static String getAuthorization(String nonce) {

        // Example: uid "15" and nonce "abc" give "15:abc", which encodes to "MTU6YWJj"; NO_WRAP
        // keeps a newline out of the header value.
        String uid = "0";
        if(GlobalApp.mApp.isLogin()) {
            uid = GlobalApp.mApp.getUserInfo().getUid();
            LogUtil.d(logTag, GlobalApp.mApp.getUserInfo().getUid());
        }

        String s = uid + ":" + nonce;
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    private static String buildSignedUrl(String url, String nonce) {
        // The sig is appended with "?" in every case.
        return url + "?sig=" + getSignature(nonce);
    }

    // Hash of the user's uid and password (or "0") followed by the nonce
    private static String getSignature(String nonce) {

        // uid and password are joined with no separator: uid "15", password "pw", nonce "abc" hash
        // "15pwabc"; logged out, "0abc".
        String s = "0";
        if(GlobalApp.mApp.isLogin()) {
            UserInfo userInfo = GlobalApp.mApp.getUserInfo();
            s = userInfo.getUid() + userInfo.getPassword();
            LogUtil.d(logTag, GlobalApp.mApp.getUserInfo().getUid());
        }

        return Md5Util.md5(s + nonce);
    }

    public static void cancelAll() {
        // Every request here is sent with GlobalApp.mContext, so this cancels all of them,
        // interrupting running ones; it creates the client if none exists yet.
        ApiClient.getClient().cancelRequests(GlobalApp.mContext, true);
    }

    // Forwards to the wrapped handler and toasts any points message in the response
    private static class PointsResponseHandler extends TextHttpResponseHandler {
        /**
         * Always a TextHttpResponseHandler, since this private class is only built for those.
         */
        private AsyncHttpResponseHandler handler;

        public PointsResponseHandler(AsyncHttpResponseHandler handler) {
            this.handler = handler;
        }

        /**
         * Failures are passed straight through with no points handling.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ((TextHttpResponseHandler)handler).onFailure(statusCode, headers, responseString, throwable);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // The caller's onSuccess runs first; an exception from it, a body that is not JSON or
            // an empty body that parses to null is caught and printed, and the toast is skipped.
            try {
                ((TextHttpResponseHandler) handler).onSuccess(statusCode, headers, responseString);
                ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                if (resultInfo.isSuccess() && resultInfo.getPoints() != null && !TextUtils.isEmpty(resultInfo.getPoints().getMsg())) {
                    // Non-zero points use the points toast with a space appended; zero points show
                    // the message as a plain toast.
                    if (resultInfo.getPoints().getPoints() != 0) {
                        ToastUtils.showPoints(GlobalApp.mContext, resultInfo.getPoints().getMsg() + " ");
                    } else {
                        ToastUtils.show(GlobalApp.mContext, resultInfo.getPoints().getMsg());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            // Only failure, success and finish are forwarded; other callbacks such as onStart stop
            // at this wrapper.
            handler.onFinish();
        }
    }



}
