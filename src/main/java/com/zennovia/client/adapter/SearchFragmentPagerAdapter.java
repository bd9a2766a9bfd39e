/*
 * Supplies seven search-result pages to a pager, one fragment per result kind, and passes one
 * search key to all of them. The constructor creates one fragment of each kind, and getItem hands
 * them out by position 0 to 6. instantiateItem replaces each field with the fragment the
 * FragmentManager actually returns, then sends the stored key again. setKeyString stores the key
 * and forwards it to all seven fields, so the fields must be set before it runs.
 */
package com.zennovia.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zennovia.client.ui.fragment.SearchAllFragment;
import com.zennovia.client.ui.fragment.SearchArticleFragment;
import com.zennovia.client.ui.fragment.SearchEssaysFragment;
import com.zennovia.client.ui.fragment.SearchMusicFragment;
import com.zennovia.client.ui.fragment.SearchTingFragment;
import com.zennovia.client.ui.fragment.SearchTopicFragment;
import com.zennovia.client.ui.fragment.SearchUserFragment;

public class SearchFragmentPagerAdapter extends FragmentPagerAdapter {

    private SearchAllFragment searchAllFragment;
    private SearchUserFragment searchUserFragment;
    private SearchEssaysFragment searchEssaysFragment;
    private SearchTingFragment searchTingFragment;
    private SearchArticleFragment searchArticleFragment;
    private SearchTopicFragment searchTopicFragment;
    private SearchMusicFragment searchMusicFragment;
    /**
     * Last key given to setKeyString; it stays null until the first call, and instantiateItem
     * forwards it even then.
     */
    private String keyString;


    public SearchFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        searchAllFragment = new SearchAllFragment();
        searchUserFragment = new SearchUserFragment();
        searchEssaysFragment = new SearchEssaysFragment();
        searchTingFragment = new SearchTingFragment();
        searchArticleFragment = new SearchArticleFragment();
        searchTopicFragment = new SearchTopicFragment();
        searchMusicFragment = new SearchMusicFragment();
    }

    @Override
    public Fragment getItem(int position) {
        // The order of positions here must match the switch in instantiateItem. Any position
        // outside 0 to 6 yields null, and getCount keeps the pager inside that range.
        return position == 0 ? searchAllFragment :
                position == 1 ? searchUserFragment :
                        position == 2 ? searchEssaysFragment :
                                position == 3 ? searchTingFragment :
                                        position == 4 ? searchArticleFragment :
                                                position == 5 ? searchTopicFragment :
                                                        position == 6 ? searchMusicFragment :
                                                                null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Keep the fields pointing at the fragments the FragmentManager actually shows.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0: searchAllFragment = (SearchAllFragment) fragment; break;
            case 1: searchUserFragment = (SearchUserFragment) fragment; break;
            case 2: searchEssaysFragment = (SearchEssaysFragment) fragment; break;
            case 3: searchTingFragment = (SearchTingFragment) fragment; break;
            case 4: searchArticleFragment = (SearchArticleFragment) fragment; break;
            case 5: searchTopicFragment = (SearchTopicFragment) fragment; break;
            case 6: searchMusicFragment = (SearchMusicFragment) fragment; break;
        }
        // A restored fragment has not had the current key yet.
        setKeyString(keyString);
        return fragment;
    }

    @Override
    public int getCount() {
        // Must equal the number of positions that getItem and instantiateItem handle.
        return 7;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every tab gets an empty title.
        return "";
    }


    public void setKeyString(String keyString){
        this.keyString = keyString;
        searchAllFragment.setKeyString(keyString);
        searchUserFragment.setKeyString(keyString);
        searchEssaysFragment.setKeyString(keyString);
        searchTingFragment.setKeyString(keyString);
        searchArticleFragment.setKeyString(keyString);
        searchTopicFragment.setKeyString(keyString);
        searchMusicFragment.setKeyString(keyString);
    }
}
