package com.zennovia.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * The player's three pages (article, player, about), in list order; the pages have no titles.
 */
public class PlayFragmentPagerAdapter extends FragmentListPagerAdapter {

    public PlayFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, fragments);
    }
}
