/*
 * Hosts a home page and a recommendation list as child fragments in one FrameLayout and swaps
 * between them. onCreateView inflates once and builds the children through initView and
 * initFragment; replace then flips which child is shown, adding the recommendation list the first
 * time it is needed. replace also raises the isReplace flag for one second, and the recommendation
 * fragment reads it through isReplace when it picks its transition animation.
 */
package com.zennovia.client.home.view;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennovia.client.R;
import com.zennovia.client.ui.fragment.BaseFragment;
import com.zennovia.client.utils.LogUtil;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeContainerFragment extends BaseFragment {
    private static final String TAG = HomeContainerFragment.class.getSimpleName();
    @BindView(R.id.home_container)
    FrameLayout homeContainer;
    private View rootView;
    private HomeFragment homeFragment;
    private HomeRecommendFragment homeRecommendFragment;

    private boolean isPrepared;//创建标识

    private Handler mHandler;

    /**
     * True for about a second after each replace call, so the recommendation fragment can tell a
     * swap from other transitions.
     */
    private boolean isReplace;

    public HomeContainerFragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once and kept across view destruction; on later calls the
        // cached view is detached from any previous parent before being returned, since a view can
        // have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_container, container, false);
            ButterKnife.bind(this, rootView);
            initView(rootView);
            setListener();
            isPrepared = true;
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void initView(View rootView) {
        mHandler = new Handler();
        initFragment();
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void progressLogic() {
        if (isPrepared) {
            isPrepared = false;
        }
    }

    @Override
    protected void onClickEvent(View v) {

    }

    private void initFragment() {
        FragmentManager mFragmentManager = getChildFragmentManager();
        // Child fragments that survive a state restore are found again by tag instead of being
        // recreated, so these tags must match the ones passed to add.
        if (mFragmentManager.findFragmentByTag("homeRecommendFragment") == null) {
            homeRecommendFragment = new HomeRecommendFragment();
        } else {
            homeRecommendFragment = (HomeRecommendFragment) mFragmentManager.findFragmentByTag("homeRecommendFragment");
        }
        if (mFragmentManager.findFragmentByTag("homeFragment") == null) {
            homeFragment = new HomeFragment();
        } else {
            homeFragment = (HomeFragment) mFragmentManager.findFragmentByTag("homeFragment");
        }
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        // Only the home page is attached at start; the recommendation list is added lazily on the
        // first replace.
        if (!homeFragment.isAdded()) {
            mFragmentTransaction.add(R.id.home_container, homeFragment, "homeFragment");
        }
        mFragmentTransaction.commit();
    }


    /*
     * 切换首页及推荐列表
     */
    public void replace() {
        LogUtil.log(TAG,"======");
        isReplace = true;
        // The visibility of the recommendation list picks the direction: if it is shown, it is
        // hidden and home is shown; otherwise it is added when missing, home is hidden and it is
        // shown.
        if (homeRecommendFragment.isVisible()) {
            //处于显示推荐列表的状态
            FragmentTransaction mFragmentTransaction = getChildFragmentManager().beginTransaction();
            if (homeRecommendFragment.isAdded()) {
                mFragmentTransaction.hide(homeRecommendFragment);
            }
            mFragmentTransaction.show(homeFragment);
            mFragmentTransaction.commit();
        } else {
            FragmentTransaction mFragmentTransaction = getChildFragmentManager().beginTransaction();
            if (!homeRecommendFragment.isAdded()) {
                mFragmentTransaction.add(R.id.home_container, homeRecommendFragment, "homeRecommendFragment");
                LogUtil.log(TAG, "添加Fragment");
            }
            mFragmentTransaction.hide(homeFragment);
            mFragmentTransaction.show(homeRecommendFragment);
            mFragmentTransaction.commit();
        }
        // Each call posts its own reset on mHandler, so after two quick swaps the earlier call's
        // runnable clears the flag first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isReplace = false;
            }
        }, 1000);

    }

    public boolean isRecommendFragmentVisible() {
        // This is based on isVisible, so it is false until replace has added and shown the list.
        return homeRecommendFragment.isVisible();
    }

    public boolean isReplace() {
        return isReplace;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
