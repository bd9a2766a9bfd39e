/*
 * Base class for fragments that load their content on becoming visible and share a loading
 * overlay. Both setUserVisibleHint and onResume call onVisible, which calls the subclass's
 * progressLogic, so that logic may run more than once. Subclasses also get a signed query suffix
 * for request URLs, a new-message broadcast and click dispatch to onClickEvent.
 */
package com.zennovia.client.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.Md5Util;
import com.umeng.socialize.controller.UMSocialService;

import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    private final String TAG = BaseFragment.class.getSimpleName();
    public View loadingView;
    public ImageView loadingImageView;
    private TextView loadFailText;
    private ProgressBar progressBar;
    private ImageView reloadImageView;
    private UMSocialService mController;
    protected abstract void initView(View fragmentRootView);

    /**
     * Holds the last value passed to setUserVisibleHint; onResume does not update it.
     */
    protected boolean isVisible;

    protected abstract void setListener();

    protected abstract void progressLogic();

    protected abstract void onClickEvent(View view);

    public BaseFragment() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also reloads on resume when the fragment is already marked visible, so returning to it
        // runs progressLogic again.
        if (getUserVisibleHint()) {
            onVisible();
        }
    }

    protected void onInvisible() {
    }

    /**
     * 可见的时候加载数据
     * 在前面判断是否可见
     * setUserVisibleHint()方法 和 onResume()方法中
     * 都有可能掉到这个方法
     */
    protected void onVisible() {
        progressLogic();
    }

    @Override
    public void onClick(View view) {
        onClickEvent(view);
    }

    public String getSigString(String urlString) {
        UserInfo userInfo;
        // Key before hashing: "0" when logged out, otherwise the uid followed by the password. For
        // a logged-out user and url "/list", the MD5 input is "0/list", and the result is "?sig="
        // plus that hash.
        String sig = "0";
        if (GlobalApp.mApp.isLogin()) {
            userInfo = GlobalApp.mApp.getUserInfo();
            sig = userInfo.getUid() + userInfo.getPassword();
            LogUtil.log(TAG, GlobalApp.mApp.getUserInfo().getUid());
        }
        return "?sig=" + Md5Util.md5(sig + urlString);
    }

    /**
     * 初始化Loading动画
     */
    public void initLoading(View view) {
        loadingView = view.findViewById(R.id.loading_view);
        loadingImageView = (ImageView) view.findViewById(R.id.loading_img);
        loadFailText = (TextView) view.findViewById(R.id.loading_text);
        progressBar = (ProgressBar) view.findViewById(R.id.loading_progressBar);
        reloadImageView = (ImageView) view.findViewById(R.id.loading_reload_imageView);
    }

    /**
     * 开始加载
     */
    public void loadingStart() {
        // The overlay methods do nothing until initLoading has found the loading view in a layout.
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 加载成功
     */
    public void loadSuccess() {
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    /**
     * 隐藏加载视图
     */
    public void loadHide() {
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    /**
     * 加载失败并显示重新加载的按钮
     */
    public void loadFail() {
        // Keeps the overlay visible but swaps the spinner for the failure text and the reload
        // button.
        if (loadingView != null) {
            loadFailText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            reloadImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 发送新消息广播
     */
    public void sendBoxMessage(boolean hasNew) {
        Intent intent = new Intent();
        intent.setAction("new_message");
        intent.putExtra("hasNew", hasNew);
        // Sent through the application context with action new_message and a boolean hasNew extra.
        GlobalApp.mContext.sendBroadcast(intent);
    }

    /**
     * 通过反射清空 mChildFragmentManager 的引用
     */
    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Writes null into the support Fragment's private mChildFragmentManager field on every
            // detach. If the field is missing or cannot be set, the exception is rethrown
            // unchecked and the detach fails.
            Field childFragmentManager =
                    Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
