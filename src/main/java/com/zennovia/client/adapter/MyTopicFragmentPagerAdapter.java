package com.zennovia.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Two tabs: the user's own topics, then the topics they joined.
 */
public class MyTopicFragmentPagerAdapter extends FragmentPagerAdapter {
    private String[] titles = new String[]{"我的话题", "参与的话题"};
    private ArrayList<Fragment> fragments;

    public MyTopicFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
