/*
 * Hosts two child lists, the hot list first and the new list second, as tabbed pages of a
 * ViewPager, along with three title-bar buttons. The constructor creates both child fragments once
 * per instance. onCreateView inflates and wires the layout only on its first call and reuses the
 * cached view after that. Button clicks all go to this fragment and are dispatched by view id in
 * onClickEvent.
 */
package com.zennovia.client.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennovia.client.R;
import com.zennovia.client.adapter.MusicFragmentPagerAdapter;
import com.zennovia.client.ui.activity.TagActivity;
import com.zennovia.client.ui.dialog.WriteDialog;

import java.util.ArrayList;

public class MusicListFragment extends BaseFragment {
    private static final String TAG = MusicListFragment.class.getSimpleName();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * The order of this list sets the page and tab order: index 0 is the hot list and index 1 is
     * the new list.
     */
    private ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
    private MusicFragmentPagerAdapter pagerAdapter;
    private ImageView tagImageView;
    private WriteDialog writeDialog;
    private ImageView writeImageView;
    private View backView;
    private View rootView;
    private boolean isPrepared;

    /**
     * The children are created here rather than in onCreateView, so a rebuilt view gets the same
     * two fragment objects for the whole life of this instance.
     */
    public MusicListFragment() {
        fragmentArrayList.add(new MusicHotFragment());
        fragmentArrayList.add(new MusicNewFragment());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once; later calls return the same view, so the pager, tabs
        // and listeners set up here are kept.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_music, container, false);
            initView(rootView);
            setListener();
        }
        // A reused view may still be attached to the container from an earlier pass, and Android
        // throws when a view that already has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent != null){
            parent.removeView(rootView);
        }
        isPrepared = true;
        return rootView;
    }

    @Override
    protected void initView(View view) {
        // The dialog is built on the host activity, so initView must run while the fragment is
        // attached.
        writeDialog = new WriteDialog(getActivity());
        tabLayout = (TabLayout) view.findViewById(R.id.fragment_music_tab);
        viewPager = (ViewPager) view.findViewById(R.id.fragment_music_viewpager);
        tagImageView = (ImageView) view.findViewById(R.id.fragment_music_tag_img);
        writeImageView = (ImageView) view.findViewById(R.id.fragment_music_write_img);
        backView = view.findViewById(R.id.title_bar_back_view);
        // Called last because it needs tabLayout and viewPager, which are looked up just above.
        initViewPager();
    }

    @Override
    protected void setListener() {
        tagImageView.setOnClickListener(this);
        writeImageView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {

    }

    @Override
    protected void onClickEvent(View v) {
        // All three buttons were given this fragment as their listener in setListener, so the view
        // id decides the action.
        switch (v.getId()){
            case R.id.fragment_music_tag_img:
                Intent intent = new Intent();
                intent.setClass(getActivity(), TagActivity.class);
                intent.putExtra("extra_type", 3);
                startActivity(intent);
                break;
            case R.id.fragment_music_write_img:
                writeDialog.show();
                break;
            case R.id.title_bar_back_view:
                // Back closes the whole host activity rather than only this fragment.
                getActivity().finish();
                break;
        }
    }

    private void initViewPager(){
        // The child fragment manager makes both pages children of this fragment, not of the
        // activity.
        pagerAdapter = new MusicFragmentPagerAdapter(getChildFragmentManager(), fragmentArrayList);
        viewPager.setAdapter(pagerAdapter);

        // The tabs take their titles and selection from the pager, so switching a tab switches the
        // page and swiping a page switches the tab.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }
}
