/*
 * Holds content picked for adding and shows it through SelectContentAdapter, which receives only
 * the count of picked items. Callers pass results in through AddSelectResult, which appends, or
 * replaceSelectResult, which swaps the whole list. Back closes the screen.
 */
package com.zennovia.client.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.adapter.SelectContentAdapter;
import com.zennovia.client.model.EssaysContentInfo;
import com.zennovia.client.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 选择内容
 */
public class SelectContentActivity extends BaseActivity {
    private View backView;
    private RecyclerView recyclerView;
    private TextView titleTextView;
    private SelectContentAdapter adapter;
    /**
     * Picked items collected so far; in this class only its size reaches the adapter.
     */
    private ArrayList<EssaysContentInfo> selectList;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_select_content;
    }

    @Override
    protected void initView() {
        selectList = new ArrayList<>();
        backView = findViewById(R.id.title_bar_back_view);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        recyclerView = (RecyclerView) findViewById(R.id.select_content_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectContentAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {


    }

    /**
     * 添加选择结果
     */
    public void AddSelectResult(ArrayList<EssaysContentInfo> list) {
        // Toasts the count just added before merging, e.g. two new items give "新添加了2条内容".
        ToastUtils.showToast(this, "新添加了" + list.size() + "条内容");
        selectList.addAll(list);
        adapter.setSelectCount(selectList.size());
        adapter.notifyDataSetChanged();

    }

    /**
     * 重新选择内容
     */
    public void replaceSelectResult(ArrayList<EssaysContentInfo> list) {
        ToastUtils.showToast(this, "重新选择了" + list.size() + "条内容");
        // Takes the passed list itself rather than a copy, dropping everything picked before.
        selectList = list;
        adapter.setSelectCount(selectList.size());
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void progressLogic() {
        titleTextView.setText("添加内容");

    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_view: //返回
                finish();
                break;
        }

    }
}
