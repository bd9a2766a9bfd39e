package com.zennovia.client.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.http.ApiUrls;

import cz.msebera.android.httpclient.Header;

/**
 * Shares one item to the social platforms through the UMeng share service. The service posts
 * text, so the picture, music link and bitmap are taken but not sent. After a post goes out, the
 * item's shareId is reported to the server's share callback, whose reply may carry earned points
 * (shown by ApiClient).
 */
public class ShareHelper {

    private Activity activity;
    private String text;
    private String url;
    private String title;
    private String shareId;

    private UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.share");

    public ShareHelper(Activity activity, String text, String url, String pic, String title,
                       String musicUrl, Bitmap bitmap, String shareId) {
        this.activity = activity;
        this.text = text;
        this.url = url;
        this.title = title;
        this.shareId = shareId;
    }

    // Sets the content every platform posts: the text (or the title when there is none) and the link
    public void share() {
        String content = TextUtils.isEmpty(text) ? title : text;
        if (!TextUtils.isEmpty(url)) {
            content = TextUtils.isEmpty(content) ? url : content + " " + url;
        }
        socialService.setShareContent(content);
    }

    public void postToPlatform(SHARE_MEDIA platform) {
        socialService.postShare(activity, platform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode) {
                if (eCode == 200 && !TextUtils.isEmpty(shareId)) {
                    RequestParams params = new RequestParams();
                    params.put("shareId", shareId);
                    ApiClient.post(ApiUrls.sharedCallbackUrl, params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        }
                    });
                }
            }
        });
    }

    // Offers the link to any app through the system share sheet
    public static void share(Activity activity, String url) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(send, null));
    }

    public static void shareLink(Activity activity, String url) {
        NetworkUtils.copyToClipboard(url);
        ToastUtils.showToast(activity, "链接已复制到粘贴板");
    }
}
