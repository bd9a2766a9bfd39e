package com.zennovia.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * 登录界面的两页: 手机号登录, 邮箱登录. Titles follow the order LoginActivity adds the pages in.
 */
public class LoginFragmentPagerAdapter extends FragmentListPagerAdapter {

    public LoginFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, fragments, "手机号登录", "邮箱登录");
    }
}
