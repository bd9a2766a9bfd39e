package com.zennovia.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * Two tabs of shared music: hot, then new.
 */
public class MusicFragmentPagerAdapter extends FragmentListPagerAdapter {

    public MusicFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, fragments, "热门", "最新");
    }
}
