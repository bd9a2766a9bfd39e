package com.zennovia.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The content picker's two pages, own content then collected content; its radio group stands in
 * for titles.
 */
public class ContentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;

    public ContentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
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
}
