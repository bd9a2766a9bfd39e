/*
 * Shows a campaign web page for the logged-in user in a WebView, fetches share data alongside it,
 * and turns some in-page links into native screens. initView binds the views and configures the
 * WebView. progressLogic then loads the page with the user's uid and starts the share request, and
 * the share button opens a popup once that data has arrived. Links ending in collection/<id> or
 * user/<id> start EssaysActivity or MyCafeActivity with the id instead of loading in the WebView.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.ShareInfo;
import com.zennovia.client.ui.popupwindow.SharePopupWindow;
import com.zennovia.client.utils.NetworkUtils;

import cz.msebera.android.httpclient.Header;

public class CampaignActivity extends BaseActivity {

    public static final String EXTRA_URL = "url";
    @BindView(R.id.activity_campaign_back_view)
    RelativeLayout mBackView;
    @BindView(R.id.activity_campaign_share_content_webView)
    WebView mContentWebView;
    @BindView(R.id.activity_campaign_share_imageView)
    ImageView mShareImageView;

    private ShareInfo mShareInfo;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_campaign;
    }

    @Override
    protected void initView() {
        // Must run before the settings below, since it assigns the WebView and the other annotated
        // fields.
        ButterKnife.bind(this);

        mContentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mContentWebView.getSettings().setJavaScriptEnabled(true);

        //设置允许https访问http
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later this lets a page loaded over https also load http resources.
            mContentWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Connectivity is checked once, at setup: online the page is always fetched from the
        // network, offline only cached content is used.
        if (NetworkUtils.isConnected(CampaignActivity.this)) {
            mContentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            mContentWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        mContentWebView.setWebViewClient(myWebViewClient);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void progressLogic() {
        // The uid comes from the application's current user info.
        mContentWebView.loadUrl("https://api.example/version5.0/h5/activity.php?uid=" + GlobalApp.mApp.getUserInfo().getUid());
        getShareInfo();
    }

    /**
     * Left empty; the back and share views get their listeners from the view binder, which calls
     * onClick.
     */
    @Override
    protected void onClickEvent(View v) {

    }

    /**
     * 获取分享信息
     */
    private void getShareInfo() {
        RequestParams rp = new RequestParams();
        // The share lookup uses the intent's "url" extra, the same key as EXTRA_URL, not the page
        // loaded in the WebView.
        rp.put("url", getIntent().getStringExtra("url"));
        ApiClient.request("https://api.example/version5.0/pub/activityshare.php", rp, new TextHttpResponseHandler() {
            // A failed or unsuccessful lookup leaves mShareInfo null, so the share button then
            // does nothing.
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        mShareInfo = JSON.parseObject(resultInfo.getData(), ShareInfo.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private WebViewClient myWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean override;
            // Example: a url ending in "/collection/42" splits into parts ending in "collection"
            // and "42", so EssaysActivity opens with extra_id "42". A trailing slash changes
            // nothing because split drops trailing empty strings, and a url with no "/" gives one
            // part and loads normally.
            String[] urls = url.split("/");
            if (urls.length < 2) {
                return false;
            }
            String id = urls[urls.length - 1];
            String action = urls[urls.length - 2];
            Intent intent = new Intent();
            if (action.equals("collection")) {//跳转到片集
                intent.setClass(CampaignActivity.this, EssaysActivity.class);
                intent.putExtra("extra_id", id);
                startActivity(intent);
                override = true;
            } else if (action.equals("user")) {//跳转到用户咖啡馆
                intent.setClass(CampaignActivity.this, MyCafeActivity.class);
                intent.putExtra("extra_id", id);
                startActivity(intent);
                override = true;
            } else {
                // Returning false lets the WebView load every other url itself.
                override = false;
            }
            return override;
        }
    };

    @Override
    @OnClick({R.id.activity_campaign_back_view, R.id.activity_campaign_share_imageView})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_campaign_back_view:
                finish();
                break;
            case R.id.activity_campaign_share_imageView:
                // Nothing happens if the share data has not arrived or failed to load.
                if (mShareInfo != null) {
                    new SharePopupWindow(this, mShareInfo.getText(), mShareInfo.getUrl(),
                            mShareInfo.getPic(), mShareInfo.getTitle(), null, null, mShareInfo.getShareId()).show(v);
                }
                break;
        }
    }
}
