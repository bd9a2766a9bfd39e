/*
 * Shows an order's logistics page in a WebView, with a back button that closes the screen.
 * initView creates the handler, binds the views and configures the WebView. progressLogic loads
 * the page for the order id passed in the intent's EXTRA_ID, and it needs the WebView that
 * initView binds. Link clicks go to SchemeRouter instead of the WebView, and the loading view is
 * hidden one second after the page finishes.
 */
package com.zennovia.client.shopping.view;

import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennovia.client.R;
import com.zennovia.client.ui.activity.BaseActivity;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.SchemeRouter;

/**
 * 物流信息界面
 */

public class LogisticsInformationActivity extends BaseActivity {

    @BindView(R.id.activity_logistic_information_back_view)
    RelativeLayout mBackView;
    @BindView(R.id.activity_logistic_information_content_webView)
    WebView mContentWebView;
    private Handler mHandler;

    /**
     * Intent extra key for the order id that is put into the logistics URL path.
     */
    public static final String EXTRA_ID = "orderId";


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_logistic_information;
    }

    @Override
    protected void initView() {
        mHandler = new Handler();

        initLoading();

        // Binding must come before the WebView setup below, which reads mContentWebView.
        ButterKnife.bind(this);

        mContentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mContentWebView.getSettings().setJavaScriptEnabled(true);


        mContentWebView.setWebViewClient(myWebViewClient);

        // 有网络时不使用缓存，无网络时只读缓存
        if (NetworkUtils.isNetworkConnected(this)) {
            mContentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            mContentWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }


    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void progressLogic() {
        // With an orderId of 42 the path becomes order/42/logistic; if the extra is missing, the
        // text null takes its place.
        mContentWebView.loadUrl("https://store.app.example/order/" + getIntent().getStringExtra(EXTRA_ID) + "/logistic");

    }

    @Override
    protected void onClickEvent(View v) {

    }

    private WebViewClient myWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true means every navigation is handled by SchemeRouter and none loads in
            // this WebView.
            new SchemeRouter(LogisticsInformationActivity.this).route(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // 延迟一秒后隐藏加载视图
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadSuccess();
                }
            }, 1000);
        }
    };


    /**
     * The generated binder wires the back view's clicks to this method through a debouncing
     * listener.
     */
    @OnClick(R.id.activity_logistic_information_back_view)
    public void onClick() {
        finish();
    }

}
