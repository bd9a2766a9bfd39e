/*
 * Shows a mall page in a WebView and sends every link the page opens to SchemeRouter. An image
 * button opens MyLivingActivity. The root view is built and loaded only once and is reused on
 * later onCreateView calls. It is detached from any previous parent before being returned.
 */
package com.zennovia.client.shopping.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennovia.client.R;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.SchemeRouter;

public class LivingFragment extends Fragment {

    @BindView(R.id.fragment_living_content_webView)
    WebView mContentWebView;
    @BindView(R.id.fragment_living_my_life_imageView)
    ImageView mMyLifeImageView;

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Caching the root view means a repeat onCreateView call neither reinflates the layout nor
        // reloads the page.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_living, container, false);
            // Binding fills mContentWebView and mMyLifeImageView, so it must run before the
            // settings below use them.
            ButterKnife.bind(this, rootView);
            mContentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mContentWebView.getSettings().setJavaScriptEnabled(true);
            mContentWebView.getSettings().setUseWideViewPort(true); //将图片调整到适合webview的大小
            mContentWebView.getSettings().setLoadWithOverviewMode(true); //缩放至屏幕的大小
            // The client is set before loadUrl so link clicks on the first page already go through
            // myWebViewClient.
            mContentWebView.setWebViewClient(myWebViewClient);
            // When NetworkUtils.isNetworkAvailable returns true, pages bypass the cache. Otherwise
            // only cached content is shown and nothing is fetched.
            if (NetworkUtils.isNetworkAvailable((Context) getActivity())) {
                mContentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            } else {
                mContentWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
            mContentWebView.loadUrl("http://mall.example/#!/mall?client=2");
        }
        // A view can have only one parent. A reused rootView may still sit in its old container,
        // and adding it again would throw IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @OnClick({
            R.id.fragment_living_my_life_imageView
    })
    public void onClick(View view) {
        // Only one id is bound to this handler.
        switch (view.getId()) {
            case R.id.fragment_living_my_life_imageView:
                startActivity(new Intent(getContext(), MyLivingActivity.class));
                break;
        }
    }

    /**
     * webView中链接点击事件处理
     */
    private WebViewClient myWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A new router is built for each link with the current activity.
            new SchemeRouter(getActivity()).route(url);
            // Returning true stops the WebView from loading the link itself, so every link is
            // handled by SchemeRouter instead.
            return true;
        }
    };
}
