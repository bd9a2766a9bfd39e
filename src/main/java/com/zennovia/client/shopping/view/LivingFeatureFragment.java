/*
 * Loads a feature web page into a WebView under a swipe-to-refresh layout, and any URL the page
 * navigates to is handed to SchemeRouter rather than opened in the WebView. The first onCreateView
 * inflates, binds and configures the view, chooses the cache mode by connectivity and requests the
 * page with a night flag from preferences. Pulling to refresh or receiving a
 * BROADCAST_REFRESH_LIVING_FRAGMENT broadcast reloads it; when a page finishes, the spinner stops
 * and loadSuccess runs one second later.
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
import com.zennovia.client.utils.SchemeRouter;
import com.zennovia.client.utils.PreferenceUtils;

public class LivingFeatureFragment extends BaseFragment {

    /**
     * Equal in value to LivingCateListFragment's constant of the same name, so a single broadcast
     * with this action reloads both fragments if both have registered.
     */
    public static String BROADCAST_REFRESH_LIVING_FRAGMENT = "broadcast_refresh_living_fragment";

    private WebViewClient myWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            SchemeRouter router = new SchemeRouter(getActivity());
            router.route(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The spinner stops immediately while loadSuccess waits 1000 ms on mHandler, which
            // onCreateView creates before the first page is requested.
            fragmentLivingSwipeLayout.setRefreshing(false);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadSuccess();
                }
            }, 1000);
        }
    };
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // With a connection the reload ignores the cache; without one it reads only from the
            // cache, so a page never cached fails to load.
            if (NetworkUtils.isNetworkConnected(getActivity())){
                mContentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }else {
                mContentWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
            mContentWebView.reload();
        }
    };

    @BindView(R.id.fragment_living_swipe_layout)
    SwipeRefreshLayout fragmentLivingSwipeLayout;
    @BindView(R.id.fragment_living_content_webView)
    WebView mContentWebView;

    private Handler mHandler;
    private MyBroadcastReceiver myBroadcastReceiver;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because rootView is kept, inflation, binding, settings, the initial load and receiver
        // registration run only when the view is first created.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_living, container, false);
            mHandler = new Handler();
            initLoading(rootView);
            // The BindView fields are null before this call, so all uses of them below depend on
            // it coming first.
            ButterKnife.bind(this, rootView);
            mContentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mContentWebView.getSettings().setJavaScriptEnabled(true);
            mContentWebView.getSettings().setUseWideViewPort(true);
            mContentWebView.getSettings().setLoadWithOverviewMode(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mContentWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            mContentWebView.setWebViewClient(myWebViewClient);
            fragmentLivingSwipeLayout.setOnRefreshListener(refreshListener);
            if (NetworkUtils.isNetworkConnected(getActivity())){
                mContentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }else {
                mContentWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }

            // Example: if the preference is true, night becomes "1" and the address ends in
            // feature?client=2&&night=1; if false, night=0.
            boolean isNightMode = PreferenceUtils.getBoolean("com.zennovia.client.day.night.mode");
            String night = isNightMode? "1" : "0";
            mContentWebView.loadUrl("https://life2.shop.example" + "/#/feature?client=2" + "&&night=" + night);//加载的网址
            registerBroadcast();

        }

        // The kept rootView may still sit in the container from an earlier creation; since a view
        // can have only one parent, it is removed from it before returning.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void registerBroadcast() {
        // Registering only while the field is null stops the activity from holding this receiver
        // twice.
        if (myBroadcastReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BROADCAST_REFRESH_LIVING_FRAGMENT);
            myBroadcastReceiver = new MyBroadcastReceiver();
            getActivity().registerReceiver(myBroadcastReceiver, intentFilter);
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips unregistering when onCreateView never ran, because then no receiver was
        // registered.
        if (myBroadcastReceiver != null) {
            getActivity().unregisterReceiver(myBroadcastReceiver);
        }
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

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BROADCAST_REFRESH_LIVING_FRAGMENT)) {
                // Jumps to the top and turns the spinner on before reloading; onPageFinished turns
                // it off when the reload is done.
                mContentWebView.scrollTo(0, 0);
                fragmentLivingSwipeLayout.setRefreshing(true);
                mContentWebView.reload();
            }
        }
    }
}
