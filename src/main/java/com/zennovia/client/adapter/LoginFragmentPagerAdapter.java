package com.zennovia.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 登录界面的两页: 手机号登录, 邮箱登录. Titles follow the order LoginActivity adds the pages in.
 */
public class LoginFragmentPagerAdapter extends FragmentPagerAdapter {
    private static final String[] titles = {"手机号登录", "邮箱登录"};
    private ArrayList<Fragment> fragments;

    public LoginFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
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
