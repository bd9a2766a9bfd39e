/*
 * Shows one category as two fragment pages under a tab bar: a ReadListHotFragment and a
 * ReadListNewFragment. progressLogic reads the type id and name from the intent extras and shows
 * the name as the title. It then builds the fragment list and the pager adapter, which receives
 * the type and the name along with the fragments. The tabs are linked to the pager only after the
 * adapter is set.
 */
package com.zennovia.client.ui.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.adapter.ReadListFragmentPagerAdapter;
import com.zennovia.client.ui.fragment.ReadListHotFragment;
import com.zennovia.client.ui.fragment.ReadListNewFragment;

import java.util.ArrayList;

public class ReadListActivity extends BaseActivity {
    private static final String TAG = ReadListActivity.class.getSimpleName();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragmentArrayList;
    private ReadListFragmentPagerAdapter pagerAdapter;
    private View backView;
    private TextView titleTextView;
    /**
     * Used when the intent has no EXTRA_TYPE; getIntentData reads the extra with the same default.
     */
    private int type=1;
    private String typeName;
    /**
     * Intent extra keys that a caller sets to choose the category id and its title.
     */
    public static final String EXTRA_TYPE="extra_type";
    public static final String EXTRA_NAME="extra_name";


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_read_list;
    }

    @Override
    protected void initView() {
        tabLayout= (TabLayout) findViewById(R.id.article_list_tab);
        viewPager= (ViewPager) findViewById(R.id.article_list_viewpager);
        backView=findViewById(R.id.title_bar_back_view);
        titleTextView= (TextView) findViewById(R.id.title_bar_title_tx);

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
        // In setListener only backView gets this listener, so the view id is not checked before
        // finishing.
        finish();
    }
    //获取从上一个页面传递过来的参数
    private void getIntentData(){
        type=getIntent().getIntExtra(EXTRA_TYPE,1);
        // A missing name gives null, which is set as the title and passed to the adapter
        // unchanged.
        typeName=getIntent().getStringExtra(EXTRA_NAME);
        titleTextView.setText(typeName);
        initFragment();
        initViewPager();
    }
    //初始化Fragment
    private void initFragment(){
        fragmentArrayList=new ArrayList<>();
        // List order is page order: position 0 is the hot fragment and position 1 is the new one.
        ReadListHotFragment readListHotFragment=new ReadListHotFragment();
        ReadListNewFragment readListNewFragment=new ReadListNewFragment();
        fragmentArrayList.add(readListHotFragment);
        fragmentArrayList.add(readListNewFragment);
    }
    //初始化ViewPager
    private void initViewPager(){
        pagerAdapter=new ReadListFragmentPagerAdapter(getSupportFragmentManager(),fragmentArrayList,type,typeName);
        // The adapter is set before setupWithViewPager because the tabs are built from the pager's
        // adapter.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }


}
