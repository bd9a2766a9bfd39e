/*
 * Gives HomeFragment's pager its tab titles; the fragment list must be in the same order as the
 * titles.
 */
package com.zennovia.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * HomeFragment's three tabs: fragments (timeline), today, then feed.
 */
public class HomeFragmentPagerAdapter extends FragmentListPagerAdapter {

    public HomeFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, fragments, "碎片", "今日", "动态");
    }
}
