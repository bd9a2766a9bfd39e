/*
 * Shows a swipe-to-refresh web page inside a fragment and builds its view only once. On the first
 * call, onCreateView inflates the layout, binds the views, configures the WebView, loads the page
 * with a night flag read from preferences, and registers a receiver. Later calls detach the cached
 * root from its old parent and return it. Link clicks go to SchemeRouter instead of loading in the
 * WebView, and the loading view is hidden one second after each page finishes. A pull-down or the
 * refresh broadcast reloads the page, and onDestroy unregisters the receiver.
 */
package com.zennovia.client.shopping.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennovia.client.R;
import com.zennovia.client.ui.fragment.BaseFragment;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.SchemeRouter;

/**
 * 独立出来的生活界面
 */

public class LivingRecommendFragment extends BaseFragment {

    @BindView(R.id.fragment_living_swipe_layout)
    SwipeRefreshLayout fragmentLivingSwipeLayout;
    @BindView(R.id.fragment_living_content_webView)
    WebView mContentWebView;

    private Handler mHandler;
    private View rootView;
    private MyBroadcastReceiver myBroadcastReceiver;
    /**
     * Action the receiver listens for; a broadcast with it scrolls the page to the top and reloads
     * it.
     */
    public static String BROADCAST_REFRESH_LIVING_FRAGMENT = "broadcast_refresh_living_fragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // rootView caches the inflated layout across calls, so setup, the page load and receiver
        // registration run only on this fragment instance's first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_living, container, false);

            mHandler = new Handler();

            initLoading(rootView);

            // Binding must come before the lines below, because they dereference the bound fields.
            ButterKnife.bind(this, rootView);

            mContentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mContentWebView.getSettings().setJavaScriptEnabled(true);

            mContentWebView.getSettings().setUseWideViewPort(true);
            mContentWebView.getSettings().setLoadWithOverviewMode(true);

            // 允许 https 页面加载 http 图片，不加载 http 脚本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mContentWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            mContentWebView.setWebViewClient(myWebViewClient);

            fragmentLivingSwipeLayout.setOnRefreshListener(refreshListener);

            // 有网络时不使用缓存，无网络时只读缓存
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                mContentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            } else {
                mContentWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
            // The flag is "1" when the stored day/night preference is true and "0" otherwise,
            // giving for example night=1 at the end of the URL.
            String isNightMode = PreferenceUtils.getBoolean("com.zennovia.client.day.night.mode") ? "1" : "0";
            mContentWebView.loadUrl("https://living.app.example/#/?client=2&&night=" + isNightMode);

            registerBroadcast();
        }
        // A reused root may still be attached to the previous container, and Android rejects
        // adding a view that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void progressLogic() {

    }

    @Override
    protected void onClickEvent(View v) {

    }

    private WebViewClient myWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation from the page is routed through SchemeRouter, and returning true
            // stops the WebView from loading the URL itself.
            new SchemeRouter(LivingRecommendFragment.this.getActivity()).route(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Stops the spinner started by a pull-down or by the refresh broadcast.
            fragmentLivingSwipeLayout.setRefreshing(false);

            // 延迟一秒后隐藏加载视图
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadSuccess();
                }
            }, 1000);

        }
    };

    //    下拉刷新
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Cache mode is chosen again on each refresh because connectivity may have changed
            // since the view was created.
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                mContentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            } else {
                mContentWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
            mContentWebView.reload();
        }
    };

    private void registerBroadcast() {
        // The null check stops a second call from registering the receiver again.
        if (myBroadcastReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BROADCAST_REFRESH_LIVING_FRAGMENT);
            myBroadcastReceiver = new MyBroadcastReceiver();
            // Registered on the host activity, so onDestroy unregisters it through that activity.
            this.getActivity().registerReceiver(myBroadcastReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped when onCreateView never got as far as registering the receiver.
        if (myBroadcastReceiver != null) {
            this.getActivity().unregisterReceiver(myBroadcastReceiver);
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BROADCAST_REFRESH_LIVING_FRAGMENT)) {
                mContentWebView.scrollTo(0, 0);
                // Shows the spinner before reloading; onPageFinished turns it off again.
                fragmentLivingSwipeLayout.setRefreshing(true);
                mContentWebView.reload();
            }
        }
    }

}
