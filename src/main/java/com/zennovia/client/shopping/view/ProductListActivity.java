/*
 * Shows a product list page in a WebView with a title bar and a back button. initView binds the
 * views and reads the URL extra; progressLogic then creates the handler, configures and loads the
 * web view, and sets the title first from the intent and later from the page. Links inside the
 * page go to SchemeRouter instead of loading in place.
 */
package com.zennovia.client.shopping.view;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennovia.client.R;
import com.zennovia.client.ui.activity.BaseActivity;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.SchemeRouter;

public class ProductListActivity extends BaseActivity {

    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_TITLE = "extra_title";
    @BindView(R.id.activity_product_detail_content_webView)
    WebView mContentWebView;
    @BindView(R.id.activity_product_detail_back_view)
    View mBackView;
    @BindView(R.id.activity_product_detail_title_name)
    TextView mTitleTextView;
    private Handler mHandler;
    private WebChromeClient mWebChromeClient;
    /**
     * Read once in initView and used both to load the page and to filter page titles in
     * onReceivedTitle.
     */
    private String mUrl;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_product_list;
    }

    @Override
    protected void initView() {
        initLoading();
        ButterKnife.bind(this);

        mUrl = getIntent().getStringExtra(EXTRA_URL);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void progressLogic() {

        // Created before the WebViewClient is installed, because its onPageFinished posts to this
        // handler.
        mHandler = new Handler();

        mContentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mContentWebView.getSettings().setJavaScriptEnabled(true);

        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            mContentWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mContentWebView.setWebViewClient(myWebViewClient);
        // Online: skip the cache; offline: read from the cache only
        if (NetworkUtils.isNetworkAvailable(this)) {
            mContentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            mContentWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }

        mContentWebView.loadUrl(mUrl);

        // An empty or missing title extra leaves the layout's default text in place.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_TITLE))) {
            mTitleTextView.setText(getIntent().getStringExtra(EXTRA_TITLE));
        }

        mWebChromeClient = new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                if (!TextUtils.isEmpty(s) && !mUrl.contains(s)) {
                    mTitleTextView.setText(s);
                }
            }
        };

        mContentWebView.setWebChromeClient(mWebChromeClient);
    }

    @Override
    public Intent getIntent() {
        return super.getIntent();
    }

    @Override
    protected void onClickEvent(View v) {

    }

    private WebViewClient myWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            // Returning true keeps the WebView on this page and leaves the URL to the router.
            new SchemeRouter(ProductListActivity.this).route(s);
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            // loadSuccess runs 1000 ms after the page reports it has finished.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadSuccess();
                }
            }, 1000);
        }

    };

    @OnClick(R.id.activity_product_detail_back_view)
    public void onClick() {
        ProductListActivity.this.finish();
    }

}
