package com.zennovia.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * The content picker's two pages, own content then collected content; its radio group stands in
 * for titles.
 */
public class ContentPagerAdapter extends FragmentListPagerAdapter {

    public ContentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, fragments);
    }
}
