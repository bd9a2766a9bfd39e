package com.zennovia.client.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.headerfooter.songhang.library.SmartRecyclerAdapter;
import com.zennovia.client.R;
import com.zennovia.client.adapter.HeaderViewRecyclerAdapter;

/**
 * Footer row of a paged list. showLoading marks that more pages may follow (the list calls
 * LoadMore when the footer comes into view), showError offers a tap that asks LoadMore again,
 * showEnd says the list is complete, and showEmpty that its first page held nothing.
 */
public class LoadMoreFooter {
    private View footerView;
    private ProgressBar progressBar;
    private TextView textView;
    private LoadMore loadMore;

    public void setup(ListView listView, LayoutInflater inflater, LoadMore loadMore) {
        inflate(inflater, listView, loadMore);
        listView.addFooterView(footerView, null, false);
    }

    public void setup(SmartRecyclerAdapter adapter, LayoutInflater inflater, LoadMore loadMore) {
        inflate(inflater, null, loadMore);
        adapter.setFooterView(footerView);
    }

    public void setup(HeaderViewRecyclerAdapter adapter, LayoutInflater inflater, LoadMore loadMore) {
        inflate(inflater, null, loadMore);
        adapter.addFooterView(footerView);
    }

    private void inflate(LayoutInflater inflater, ViewGroup parent, LoadMore loadMore) {
        this.loadMore = loadMore;
        footerView = inflater.inflate(R.layout.view_load_more_footer, parent, false);
        if (parent == null) {
            footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        progressBar = (ProgressBar) footerView.findViewById(R.id.load_more_footer_progress);
        textView = (TextView) footerView.findViewById(R.id.load_more_footer_tx);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the error state is clickable: retry the page that failed.
                showLoading();
                LoadMoreFooter.this.loadMore.loadMore();
            }
        });
        showLoading();
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        textView.setText("正在加载...");
        footerView.setClickable(false);
    }

    public void showError() {
        progressBar.setVisibility(View.GONE);
        textView.setText("加载失败，点击重试");
        footerView.setClickable(true);
    }

    public void showEmpty() {
        progressBar.setVisibility(View.GONE);
        textView.setText("暂无内容");
        footerView.setClickable(false);
    }

    public void showEnd() {
        progressBar.setVisibility(View.GONE);
        textView.setText("没有更多了");
        footerView.setClickable(false);
    }
}
