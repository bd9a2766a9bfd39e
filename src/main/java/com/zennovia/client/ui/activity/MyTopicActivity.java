/*
 * Hosts two tab pages of topic fragments for the user id passed in EXTRA_ID. getIntentData checks
 * the id first: if it is empty, it shows a toast and finishes. Otherwise initFragment creates the
 * two fragments with the id as their argument, and initViewPager then binds them to the ViewPager
 * and TabLayout. initFragment must run before initViewPager, because the pager adapter is built
 * from fragmentArrayList.
 */
package com.zennovia.client.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.adapter.MyTopicFragmentPagerAdapter;
import com.zennovia.client.ui.fragment.MyJoinTopicFragment;
import com.zennovia.client.ui.fragment.MyTopicFragment;
import com.zennovia.client.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 我参与的和我的话题列表
 */
public class MyTopicActivity extends BaseActivity {
    private static final String TAG = MyTopicActivity.class.getSimpleName();
    public static final String EXTRA_ID = "extra_id";
    private String uid; //用户id
    /**
     * tab
     */
    private TabLayout tabLayout;
    /**
     * viewPager
     */
    private ViewPager viewPager;
    /**
     * fragment列表
     */
    private ArrayList<Fragment> fragmentArrayList;
    /**
     * fragment的adapter
     */
    private MyTopicFragmentPagerAdapter pagerAdapter;
    /**
     * 返回按钮
     */
    private View backView;
    /**
     * 标题栏标题
     */
    private TextView titleTextView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_my_topic;
    }

    @Override
    protected void initView() {
        tabLayout = (TabLayout) findViewById(R.id.my_topic_tab);
        viewPager = (ViewPager) findViewById(R.id.my_topic_viewpager);
        backView = findViewById(R.id.title_bar_back_view);
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        getIntentData();
    }

    @Override
    protected void onClickEvent(View v) {
        // Every click finishes the activity; the back view is the only view given this listener.
        finish();
    }

    /**
     * 获取intent数据
     */
    private void getIntentData() {
        uid = getIntent().getStringExtra(EXTRA_ID);
        if (!TextUtils.isEmpty(uid)) {
            initFragment();
            initViewPager();
        } else {
            ToastUtils.show(MyTopicActivity.this, "参数异常");
            finish();
        }
    }

    /**
     * 设置tab中需要显示的fragment
     */
    private void initFragment() {
        fragmentArrayList = new ArrayList<>();
        MyTopicFragment myTopicFragment = new MyTopicFragment();
        MyJoinTopicFragment myJoinTopicFragment = new MyJoinTopicFragment();
        // A single Bundle is shared by both fragments, and each reads the uid under the EXTRA_ID
        // key.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ID, uid);
        myTopicFragment.setArguments(bundle);
        myJoinTopicFragment.setArguments(bundle);
        // The order of the adds sets the tab order: MyTopicFragment comes first and
        // MyJoinTopicFragment second.
        fragmentArrayList.add(myTopicFragment);
        fragmentArrayList.add(myJoinTopicFragment);
    }

    /**
     * 设置ViewPage的内容切换和滑动
     */
    private void initViewPager() {
        pagerAdapter = new MyTopicFragmentPagerAdapter(this.getSupportFragmentManager(), fragmentArrayList);
        viewPager.setAdapter(pagerAdapter);
        // Links the tabs to the pager so that swiping and tapping stay in step.
        tabLayout.setupWithViewPager(viewPager);
        // Rebuilds the tabs from the pager adapter's pages after the link is set up.
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }
}
