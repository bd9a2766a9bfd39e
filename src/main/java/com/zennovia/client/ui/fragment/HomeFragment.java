/*
 * Builds the home screen: a tab strip over a pager of three child fragments, an avatar, a write
 * button, a settings entry, a red new-message dot and a chain of one-time guide hints.
 * onCreateView inflates the layout only once, then runs initView and setListener, which set up the
 * pager, the image options, the dot and a broadcast receiver; later calls reuse the same view.
 * progressLogic loads the avatar only after isPrepared is set. onClickEvent routes each of the six
 * registered clicks to navigation, the write dialog or the guide chain, and the dot's starting
 * state and the dismissed guides come from preference flags.
 */
package com.zennovia.client.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennovia.client.R;
import com.zennovia.client.adapter.HomeFragmentPagerAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.ui.activity.LoginActivity;
import com.zennovia.client.ui.activity.SetActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.dialog.WriteDialog;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.AnalyticsUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment {
    private static final String TAG = HomeFragment.class.getSimpleName();
    private View rootView;

    private TextView guideCafeTextView;
    private TextView guideDrawerTextView;
    private TextView guideWriteTextView;
    private TabLayout tabLayout;
    private View drawerView;
    private ImageView writeImageView;
    private ViewPager viewPager;
    private CircleImageView headImageView;
    private HomeFragmentPagerAdapter pagerAdapter;
    /**
     * The list goes to the pager adapter in this order, so TimeLineFragment is index 0,
     * TodayFragment is 1 and FeedFragment is 2.
     */
    private ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
    private MessageBroadcastReceiver myBroadcastReceiver;
    private DisplayImageOptions options;
    private ImageView dotImageView;


    /**
     * Set at the end of onCreateView; progressLogic checks it so it never touches headImageView
     * before initView has looked it up.
     */
    private boolean isPrepared;
    private WriteDialog writeDialog;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * The three pages are created once per HomeFragment instance, not once per view creation, so
     * they last as long as rootView is reused.
     */
    public HomeFragment() {
        fragmentArrayList.add(new TimeLineFragment());
        fragmentArrayList.add(new TodayFragment());
        fragmentArrayList.add(new FeedFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and wired only on the first call; later calls, such as a return
        // from the back stack, reuse rootView with its current state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            initView(rootView);
            setListener();
        }
        // A reused view may still be attached to the container from the previous time, and Android
        // throws if a view that has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        isPrepared = true;
        return rootView;
    }

    @Override
    protected void initView(View view) {
        guideCafeTextView = (TextView) view.findViewById(R.id.fragment_home_guide_cafe_tx);
        guideDrawerTextView = (TextView) view.findViewById(R.id.fragment_home_guide_drawer_tx);
        guideWriteTextView = (TextView) view.findViewById(R.id.fragment_home_guide_write_tx);
        dotImageView = (ImageView) view.findViewById(R.id.fragment_home_red_dot_img);
        tabLayout = (TabLayout) view.findViewById(R.id.fragment_main_tab);
        viewPager = (ViewPager) view.findViewById(R.id.fragment_home_viewpager);
        drawerView = view.findViewById(R.id.fragment_home_drawer_view);
        writeImageView = (ImageView) view.findViewById(R.id.fragment_home_write_img);
        headImageView = (CircleImageView) view.findViewById(R.id.fragment_home_head_img);
        // Built once with the activity context and shown again on every write click.
        writeDialog = new WriteDialog(getActivity());
        // Used for every avatar load: ic_default shows while loading, for an empty URI and on
        // failure; RGB_565 takes 2 bytes per pixel instead of 4; results are cached in memory and
        // on disk.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default)
                .showImageOnFail(R.drawable.ic_default)
                .showImageOnLoading(R.drawable.ic_default)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // initViewPager also calls initGuide, so the guide hints get their visibility here as
        // well.
        initViewPager();
        registerBroadcast();
        // Only the starting state of the dot comes from the stored flag; after that only the
        // new_message broadcast changes it.
        if (PreferenceUtils.getBoolean("com.zennovia.client.new.message", false)) {
            dotImageView.setVisibility(View.VISIBLE);
        } else {
            dotImageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        // The fragment itself is the listener for all six views, and onClickEvent tells them apart
        // by id.
        drawerView.setOnClickListener(this);
        writeImageView.setOnClickListener(this);
        headImageView.setOnClickListener(this);
        guideDrawerTextView.setOnClickListener(this);
        guideWriteTextView.setOnClickListener(this);
        guideCafeTextView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        if (isPrepared) {
            // When logged in, the stored user's icon URL is loaded into the avatar; otherwise the
            // fixed placeholder is set, so after a logout the image is reset the next time this
            // runs.
            if (GlobalApp.mApp.isLogin()) {
                UserInfo userInfo = GlobalApp.mApp.getUserInfo();
                ImageLoader.getInstance().displayImage(userInfo.getIcon(), headImageView, options);
            } else {
                headImageView.setImageResource(R.drawable.ic_user_head);
            }
        }

    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.fragment_home_drawer_view:
                startActivity(new Intent(getActivity(), SetActivity.class));
                break;
            case R.id.fragment_home_head_img:
                Intent intent = new Intent();
                // Logged-in users open their own page with their uid in "extra_id" and the tap is
                // tracked; other users go to the login screen and nothing is tracked.
                if (GlobalApp.mApp.isLogin()) {
                    UserInfo userInfo = GlobalApp.mApp.getUserInfo();
                    intent.setClass(getActivity(), MyCafeActivity.class);
                    intent.putExtra("extra_id", userInfo.getUid());
                    startActivity(intent);
                    AnalyticsUtil.trackEvent("px4_personalcenter_home");
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.fragment_home_write_img:
                AnalyticsUtil.trackEvent("pk4_today_editor_button");
                writeDialog.show();
                break;
            // The hints form a chain: dismissing the write hint shows the cafe hint, and
            // dismissing that shows the drawer hint; each click stores its flag so initGuide skips
            // that hint later, and the cafe hint's flag is the "header" key.
            case R.id.fragment_home_guide_write_tx:
                guideWriteTextView.setVisibility(View.GONE);
                guideCafeTextView.setVisibility(View.VISIBLE);
                PreferenceUtils.putBoolean("com.zennovia.client.guide.home.write", true);
                break;
            case R.id.fragment_home_guide_drawer_tx:
                guideDrawerTextView.setVisibility(View.GONE);
                PreferenceUtils.putBoolean("com.zennovia.client.guide.home.drawer", true);
                break;
            case R.id.fragment_home_guide_cafe_tx:
                guideCafeTextView.setVisibility(View.GONE);
                guideDrawerTextView.setVisibility(View.VISIBLE);
                PreferenceUtils.putBoolean("com.zennovia.client.guide.home.header", true);
                break;
        }
    }

    private void initViewPager() {
        // The child fragment manager is used because the pages are nested inside this fragment
        // rather than in the activity.
        pagerAdapter = new HomeFragmentPagerAdapter(getChildFragmentManager(), fragmentArrayList);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        // Opens on index 1, the TodayFragment page, rather than on the first tab.
        viewPager.setCurrentItem(1);
        initGuide();
    }


    /**
     * Reacts only to the "new_message" action; hasNew defaults to false, so a broadcast without
     * that extra hides the dot.
     */
    private class MessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("new_message")) {
                if (intent.getBooleanExtra("hasNew", false)) {
                    dotImageView.setVisibility(View.VISIBLE);
                } else {
                    dotImageView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver was registered on the activity in registerBroadcast, so it is removed from
        // the same activity; the null check covers a fragment destroyed before its view was built.
        if (myBroadcastReceiver != null) {
            getActivity().unregisterReceiver(myBroadcastReceiver);
        }
    }

    private void registerBroadcast() {
        // The null check keeps a single receiver per fragment instance.
        if (myBroadcastReceiver == null) {
            IntentFilter myIntentFilter = new IntentFilter();
            myIntentFilter.addAction("new_message");
            myBroadcastReceiver = new MessageBroadcastReceiver();
            getActivity().registerReceiver(myBroadcastReceiver, myIntentFilter);
        }
    }


    // Shows the first guide hint that has not been dismissed yet
    private void initGuide() {
        // Checked in the order write, header, drawer, which matches the click chain in
        // onClickEvent; once all three flags are stored, no hint is shown.
        if (!PreferenceUtils.getBoolean("com.zennovia.client.guide.home.write", false)) {
            guideWriteTextView.setVisibility(View.VISIBLE);
        } else if (!PreferenceUtils.getBoolean("com.zennovia.client.guide.home.header", false)) {
            guideCafeTextView.setVisibility(View.VISIBLE);
        } else if (!PreferenceUtils.getBoolean("com.zennovia.client.guide.home.drawer", false)) {
            guideDrawerTextView.setVisibility(View.VISIBLE);
        }
    }
}
