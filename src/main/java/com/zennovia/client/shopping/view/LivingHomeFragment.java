/*
 * Hosts two child fragments, LivingRecommendFragment and LivingCateListFragment, in a ViewPager
 * whose tabs live in the TabLayout owned by MainActivity. The view is inflated and wired once:
 * initView sets up pager and tabs, and setListener attaches the page listener and the image click.
 * Tabs use custom views from the adapter, and the page listener bolds the selected tab's text
 * while restoring the previous one. Tapping the image opens MyLivingActivity.
 */
package com.zennovia.client.shopping.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.adapter.CommonFragmentPagerAdapter;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.fragment.BaseFragment;

import java.util.ArrayList;

public class LivingHomeFragment extends BaseFragment {
    private static final String TAG = LivingHomeFragment.class.getSimpleName();

    public static String BROADCAST_REFRESH_COMMUNITY_FRAGMENT = "broadcast_refresh_community_fragment";
    private View rootView;
    private ViewPager viewPager;
    private CommonFragmentPagerAdapter pagerAdapter;
    private String[] titles = {"推 荐", "分 类"};
    private String[] enTitles = {"BOUTIQUE", "CATEGORY"};

    private ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
    private ImageView liveImageView;

    private boolean isPrepared;
    private TabLayout tabLayout;
    /**
     * Index of the tab whose text is currently bold; starts at 0 for the first page.
     */
    private int lastPosition = 0;
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Relies on each tab having the custom view set in initViewPager with a tab_ch_name_tx
        // text view. Example: moving from page 0 to page 1 bolds tab 1, sets tab 0 back to the
        // default face, then stores 1 in lastPosition.
        @Override
        public void onPageSelected(int position) {
            //被选中的加粗
            TextView textView = (TextView) tabLayout.getTabAt(position).getCustomView().findViewById(R.id.tab_ch_name_tx);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            //将上次点的取消加粗
            TextView lastView = (TextView) tabLayout.getTabAt(lastPosition).getCustomView().findViewById(R.id.tab_ch_name_tx);
            lastView.setTypeface(Typeface.DEFAULT); //设置字体 第0页记录为0

            //记录当前值
            lastPosition = position;

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * The two page fragments are created along with this fragment, in the same order as titles and
     * enTitles.
     */
    public LivingHomeFragment() {
        fragmentArrayList.add(new LivingRecommendFragment());
        fragmentArrayList.add(new LivingCateListFragment());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, initView and setListener run only on the first call, so listeners are
        // attached once; later calls reuse rootView after detaching it from its old parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_living, container, false);
            initView(rootView);
            setListener();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        isPrepared = true;
        return rootView;
    }

    @Override
    protected void initView(View view) {

        // Requires the host activity to be MainActivity; any other host makes this cast throw
        // ClassCastException.
        tabLayout = ((MainActivity)getActivity()).getLivingTabLayout();
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        viewPager = (ViewPager) view.findViewById(R.id.fragment_community_viewpager);
        liveImageView = (ImageView) view.findViewById(R.id.fragment_living_my_life_imageView);
        liveImageView.setVisibility(View.VISIBLE);
        initViewPager();
    }

    @Override
    protected void setListener() {
        viewPager.addOnPageChangeListener(onPageChangeListener);
        liveImageView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {

    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.fragment_living_my_life_imageView:
                startActivity(new Intent(getContext(), MyLivingActivity.class));
                break;
            default:
                break;
        }

    }

    private void initViewPager() {
        // Pages are added through the child fragment manager, so they belong to this fragment
        // rather than to the activity.
        pagerAdapter = new CommonFragmentPagerAdapter(getChildFragmentManager(), getActivity(), fragmentArrayList, titles, enTitles);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views must be
        // set after it, one per tab.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0, size = tabLayout.getTabCount(); i < size; i++) {
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.getTabView(i));
        }
    }

}
