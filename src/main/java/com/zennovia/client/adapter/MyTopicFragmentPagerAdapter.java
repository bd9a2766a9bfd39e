package com.zennovia.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * Two tabs: the user's own topics, then the topics they joined.
 */
public class MyTopicFragmentPagerAdapter extends FragmentListPagerAdapter {

    public MyTopicFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, fragments, "我的话题", "参与的话题");
    }
}
