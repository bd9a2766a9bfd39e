/*
 * Pages a given fragment list and gives every fragment the same category arguments in the
 * constructor.
 */
package com.zennovia.client.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Hot and new articles of one reading category. Each page gets the category as its arguments
 * "type" and "typeName".
 */
public class ReadListFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * getPageTitle indexes this array directly, so titles exist only for positions 0 and 1.
     */
    private String[] titles = new String[]{"热门", "最新"};
    private ArrayList<Fragment> fragments;

    public ReadListFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, int type, String typeName) {
        super(fm);
        this.fragments = fragments;
        for (Fragment fragment : fragments) {
            // Each fragment needs its own Bundle. setArguments runs here, before the pager adds
            // the fragments, because the support library refuses arguments on an already active
            // fragment.
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            bundle.putString("typeName", typeName);
            fragment.setArguments(bundle);
        }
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
