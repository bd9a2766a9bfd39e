/*
 * Full-screen dialog with two pages, the user's own items and the collected items, each a child
 * fragment built for the same type. The ViewPager and the RadioGroup mirror each other: paging
 * checks the matching radio, and checking a radio pages to it. The confirm button gathers the
 * selections from both fragments, own ones first, hands them to the host SelectContentActivity and
 * dismisses; the close view only dismisses. The host activity must be a SelectContentActivity,
 * since getResult casts to it.
 */
package com.zennovia.client.utils;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zennovia.client.R;
import com.zennovia.client.adapter.ContentPagerAdapter;
import com.zennovia.client.model.EssaysContentInfo;
import com.zennovia.client.ui.activity.SelectContentActivity;
import com.zennovia.client.ui.fragment.FavContentFragment;
import com.zennovia.client.ui.fragment.MyContentFragment;

import java.util.ArrayList;

public class SelectContentUtil extends DialogFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private Button btn;
    private ViewPager pager;
    private RadioGroup radioGroup;
    private RadioButton myRadioButton;
    private RadioButton favRadioButton;
    private MyContentFragment myContentFragment;
    private FavContentFragment favContentFragment;
    private View closeView;
    /**
     * Selects the tab titles and is handed to both child fragments; it is set from the arguments
     * in onCreate.
     */
    private int type;

    /** For the framework, which recreates the dialog with its arguments. */
    public SelectContentUtil() {
    }

    /**
     * type sets the tab titles for values 0 to 3 and is passed to both child fragments. Any other
     * value leaves the titles as the layout defines them. It is kept in the arguments, so a
     * recreated dialog has it too.
     */
    public SelectContentUtil(int type) {
        this.type = type;
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        setArguments(arguments);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 会直接将dialog铺满屏
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read back from the arguments so an instance the framework rebuilds through the
        // no-argument constructor gets the same type; an instance made directly with that
        // constructor has no arguments to read.
        type = getArguments().getInt("type");
        // setStyle only takes effect before the dialog is created, which is why it runs in
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog_Style);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_content, container, false);
        // The views must be found before setListener attaches to them.
        initView(view);
        setListener();
        return view;
    }

    private void initView(View view) {
        btn = (Button) view.findViewById(R.id.dialog_content_btn);
        pager = (ViewPager) view.findViewById(R.id.dialog_content_viewpager);
        radioGroup = (RadioGroup) view.findViewById(R.id.dialog_content_radio_group);
        myRadioButton = (RadioButton) view.findViewById(R.id.dialog_content_my_radio);
        favRadioButton = (RadioButton) view.findViewById(R.id.dialog_content_fav_radio);
        closeView = view.findViewById(R.id.dialog_content_close_view);
        // Runs after the radio buttons are found, because initTitle writes their texts.
        initViewPager();
    }

    private void setListener() {
        btn.setOnClickListener(this);
        pager.addOnPageChangeListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_content_btn:
                getResult();
                dismiss();
                break;
            case R.id.dialog_content_close_view:
                dismiss();
                break;
        }
    }

    private void initViewPager() {
        initTitle();
        myContentFragment = new MyContentFragment(type);
        favContentFragment = new FavContentFragment(type);
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(myContentFragment);
        fragments.add(favContentFragment);
        // The child fragment manager ties the pages to this dialog. List order is page index, 0
        // own and 1 collected, and onPageSelected and onCheckedChanged rely on that order.
        pager.setAdapter(new ContentPagerAdapter(getChildFragmentManager(), fragments));
    }

    /**
     * Any type other than 0 to 3 keeps the layout's texts.
     */
    private void initTitle() {
        switch (type) {
            case 0:
                myRadioButton.setText("我的Ting");
                favRadioButton.setText("收录Ting");
                break;
            case 1:
                myRadioButton.setText("我的文章");
                favRadioButton.setText("收录文章");
                break;
            case 2:
                myRadioButton.setText("我的碎片");
                favRadioButton.setText("收录碎片");
                break;
            case 3:
                myRadioButton.setText("我的音乐");
                favRadioButton.setText("收录音乐");
                break;
        }
    }

    private void getResult() {
        ArrayList<EssaysContentInfo> resultList = new ArrayList<>();
        // Own selections come first, then collected ones; an item chosen on both pages appears
        // twice.
        ArrayList<EssaysContentInfo> myResultList = myContentFragment.getResultList();
        ArrayList<EssaysContentInfo> favResultList = favContentFragment.getResultList();
        resultList.addAll(myResultList);
        resultList.addAll(favResultList);
        ((SelectContentActivity) getActivity()).AddSelectResult(resultList);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 checks the own radio; any other page checks the collected one.
        if (position == 0) {
            radioGroup.check(R.id.dialog_content_my_radio);
        } else {
            radioGroup.check(R.id.dialog_content_fav_radio);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id, including -1 for a cleared group, shows page 1.
        if (checkedId == R.id.dialog_content_my_radio) {
            pager.setCurrentItem(0, true);
        } else {
            pager.setCurrentItem(1, true);
        }
    }
}
