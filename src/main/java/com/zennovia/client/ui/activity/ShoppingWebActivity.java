/*
 * Shows a shopping page in a WebView. progressLogic sets up the view, picks a cache mode from the
 * network state and loads the address passed in EXTRA_URL. The EXTRA_TITLE text is shown until the
 * page reports its own title. The back view and the hardware back key step back through page
 * history, the close view finishes the activity, and one second after each page finishes
 * loadSuccess runs through mHandler.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennovia.client.R;
import com.zennovia.client.utils.NetworkUtils;

/**
 * description：购物页面的web显示
 */
public class ShoppingWebActivity extends BaseActivity {
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_URL = "extra_url";

    @BindView(R.id.activity_product_detail_content_webView)
    WebView mContentWebView;
    @BindView(R.id.activity_product_detail_back_view)
    View mBackView;
    @BindView(R.id.activity_product_detail_close_view)
    View mCloseView;
    @BindView(R.id.activity_product_detail_title_name)
    TextView mTitleTextView;

    private Handler mHandler;
    private WebChromeClient mWebChromeClient;

    /**
     * onPageFinished relies on mHandler, which progressLogic creates before it calls loadUrl. Any
     * SSL error cancels the load instead of letting it go on.
     */
    private WebViewClient myWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadSuccess();
                }
            }, 1000);
        }

    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_shopping_web;
    }

    @Override
    protected void initView() {
        initLoading();
        // The annotated fields stay null until this bind, so no earlier step may touch them.
        ButterKnife.bind(this);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void progressLogic() {
        mHandler = new Handler();
        mContentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mContentWebView.getSettings().setJavaScriptEnabled(true);
        mContentWebView.getSettings().setBlockNetworkImage(false);
        mContentWebView.getSettings().setDomStorageEnabled(true);

        // 设置混合模式，允许https中加载http图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mContentWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mContentWebView.setWebViewClient(myWebViewClient);

        // When online, pages always come from the network. When offline, only cached copies are
        // used, so a page that was never cached fails to load.
        if (NetworkUtils.isNetworkAvailable(this)) {
            mContentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            mContentWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }

        mContentWebView.loadUrl("https://" + getIntent().getStringExtra(EXTRA_URL));

        // The caller's title shows first; onReceivedTitle below replaces it whenever the page
        // reports a non-empty title.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_TITLE))) {
            mTitleTextView.setText(getIntent().getStringExtra(EXTRA_TITLE));
        }
        /**用于加载页面title*/
        mWebChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    mTitleTextView.setText(title);
                }
            }
        };

        mContentWebView.setWebChromeClient(mWebChromeClient);
    }

    @Override
    public Intent getIntent() {
        return super.getIntent();
    }

    /**
     * Left empty: clicks on this screen reach onClick through the binder's listeners.
     */
    @Override
    protected void onClickEvent(View v) {
    }

    @OnClick({R.id.activity_product_detail_back_view, R.id.activity_product_detail_close_view})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_product_detail_back_view:
                mContentWebView.goBack();
                break;
            case R.id.activity_product_detail_close_view:
                finish();
                break;
        }
    }

    /**
     * While the WebView has history, back moves one page back and the key counts as handled. With
     * no history, the default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyHand = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && mContentWebView.canGoBack()) {
            isKeyHand = true;
            mContentWebView.goBack();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return isKeyHand;
    }

}
