package com.zennovia.client.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennovia.client.R;
import com.zennovia.client.adapter.CommonFragmentPagerAdapter;
import com.zennovia.client.home.view.HomeContainerFragment;
import com.zennovia.client.ui.activity.MainActivity;

import java.util.ArrayList;

/**
 * 首页fragment (MainActivity tab 0). Its page is HomeContainerFragment, which holds the home feed
 * (home.view.HomeFragment) and swaps in the recommend list. The tab strip is MainActivity's home
 * TabLayout; a tap on its tab switches between the feed and the recommend list. A repeated tap on
 * the home radio button sends BROADCAST_REFRESH_HOME_FRAGMENT, which home.view.HomeFragment
 * listens to.
 */
public class HomePageFragment extends BaseFragment {
    private static final String TAG = HomePageFragment.class.getSimpleName();
    public static String BROADCAST_REFRESH_HOME_FRAGMENT = "broadcast_refresh_home_fragment";
    private String titles[] = new String[]{"首页"};
    private String enTitles[] = new String[]{"HOME"};
    private ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
    private CommonFragmentPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View rootView;
    private boolean isPrepared;

    public HomePageFragment() {
        fragmentArrayList.add(new HomeContainerFragment());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_page, container, false);

            initView(rootView);
            setListener();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        isPrepared = true; //标志着 rootView 加载完毕
        return rootView;
    }

    @Override
    protected void initView(View fragmentRootView) {
        tabLayout = ((MainActivity) getActivity()).getHomeTabLayout();
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        viewPager = (ViewPager) fragmentRootView.findViewById(R.id.fragment_home_page_viewpager);
        initViewPager();
    }

    /**
     * A tap on the home tab while it is shown swaps the feed and the recommended list
     * (HomeContainerFragment.replace); the recommended list's own pull-to-refresh swaps back.
     */
    @Override
    protected void setListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                ((HomeContainerFragment) fragmentArrayList.get(tab.getPosition())).replace();
            }
        });
    }

    @Override
    protected void progressLogic() {

    }

    @Override
    protected void onClickEvent(View view) {
    }

    private void initViewPager() {
        pagerAdapter = new CommonFragmentPagerAdapter(getChildFragmentManager(), getActivity(), fragmentArrayList, titles, enTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.getTabView(i));
        }
    }
}
