/*
 * Supplies the fragments of a ViewPager by position and builds custom tab views. Each tab view has
 * two title lines, taken from the titles and enTitles arrays at the same index. Both arrays need
 * at least as many entries as there are fragments. Otherwise getPageTitle or getTabView throws for
 * the extra positions.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zennovia.client.R;

import java.util.ArrayList;

public class CommonFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;
    private String[] titles, enTitles;
    private Context mContext;

    public CommonFragmentPagerAdapter(FragmentManager fm, Context mContext, ArrayList<Fragment> fragments, String[] titles, String[] enTitles) {
        super(fm);
        this.mContext = mContext;
        this.fragments = fragments;
        this.titles = titles;
        this.enTitles = enTitles;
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

    /**
     * Inflates a new tab view with no parent, for the caller to attach to its tab. Only position 0
     * gets a bold first title, so the first tab starts out looking selected.
     */
    public View getTabView(int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tab_layout, null);
        TextView chTitleView = (TextView) view.findViewById(R.id.tab_ch_name_tx);
        TextView enTitleView = (TextView) view.findViewById(R.id.tab_en_name_tx);
        chTitleView.setText(titles[position]);
        enTitleView.setText(enTitles[position]);
        if (position == 0) {
            chTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }
}
