/*
 * Hosts two child pages, newest and nearby, in a ViewPager tied to the tab strip owned by
 * MainActivity. The root view is inflated once and reused across onCreateView calls. initView
 * borrows the activity's TabLayout, builds the pager adapter over the child fragments and installs
 * custom tab views. setListener then hooks page changes so the selected tab's label is bold.
 */
package com.zennovia.client.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.adapter.CommonFragmentPagerAdapter;
import com.zennovia.client.ui.activity.MainActivity;

import java.util.ArrayList;

/**
 * 社区fragment
 */
public class CommunityFragment extends BaseFragment {
    private static final String TAG = CommunityFragment.class.getSimpleName();
    public static String BROADCAST_REFRESH_COMMUNITY_FRAGMENT = "broadcast_refresh_community_fragment";
    private String titles[] = new String[]{"最新", "附近"};
    private String enTitles[] = new String[]{"NEW", "NEARBY"};
    /**
     * Filled in the constructor with the new and nearby fragments, in the same order as titles and
     * enTitles.
     */
    private ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
    private CommonFragmentPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Index of the tab currently shown in bold; it starts at 0, the first page.
     */
    private int lastPosition = 0;
    private View rootView;
    private boolean isPrepared;
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        // Bolds the new tab first, then resets the previous one. For example, moving from page 0
        // to page 1 bolds tab 1, unbolds tab 0 and stores 1.
        @Override
        public void onPageSelected(int position) {
            ((TextView) tabLayout.getTabAt(position).getCustomView().findViewById(R.id.tab_ch_name_tx)).setTypeface(Typeface.DEFAULT_BOLD);
            ((TextView) tabLayout.getTabAt(lastPosition).getCustomView().findViewById(R.id.tab_ch_name_tx)).setTypeface(Typeface.DEFAULT);

            lastPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    public CommunityFragment() {
        fragmentArrayList.add(new NewFragment());
        fragmentArrayList.add(new NearByFragment());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_community, container, false);

            initView(rootView);
            setListener();
        }
        // A reused root view may still be attached to its old parent, and a view that has a parent
        // cannot be added to another container, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        isPrepared = true; //标志着 rootView 加载完毕
        return rootView;
    }

    @Override
    protected void initView(View fragmentRootView) {
        // The cast requires the host activity to be MainActivity.
        tabLayout = ((MainActivity) getActivity()).getTabLayout();
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        viewPager = (ViewPager) fragmentRootView.findViewById(R.id.fragment_community_viewpager);
        initViewPager();
    }

    @Override
    protected void setListener() {
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    @Override
    protected void progressLogic() {

    }

    @Override
    protected void onClickEvent(View view) {
    }

    private void initViewPager() {
        // Uses the child fragment manager so the two pages belong to this fragment.
        pagerAdapter = new CommonFragmentPagerAdapter(getChildFragmentManager(), getActivity(), fragmentArrayList, titles, enTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Custom views are set after setupWithViewPager, which builds the tabs from the adapter.
        // This loop also supplies the tab_ch_name_tx views that onPageSelected restyles.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.getTabView(i));
        }
    }
}
