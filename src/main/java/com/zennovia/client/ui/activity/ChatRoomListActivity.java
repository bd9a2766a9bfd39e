/*
 * Shows chat rooms in a two-column staggered grid, with pull-to-refresh and load-more paging.
 * Pages are requested through a presenter, which calls back showChatRoom. isLoading stops requests
 * from overlapping, and hasMore stops paging after an empty page. The cursor for the next page is
 * the content id of the last loaded item, and an empty string is used for the first load. Refresh
 * drops the adapter so the next non-empty result rebuilds the list.
 */
package com.zennovia.client.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.headerfooter.songhang.library.SmartRecyclerAdapter;
import com.zennovia.client.R;
import com.zennovia.client.adapter.ChatRoomListRecycleAdapter;
import com.zennovia.client.home.present.ChatRoomListPresent;
import com.zennovia.client.home.present.IChatRoomListPresent;
import com.zennovia.client.home.view.IChatRoomListView;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreRecyclerView;

import java.util.List;

/**
 * 全部聊天室
 */
public class ChatRoomListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, IChatRoomListView, LoadMore {
    @BindView(R.id.title_bar_back_view)
    View backView;
    @BindView(R.id.title_bar_title_tx)
    TextView titleTextView;
    @BindView(R.id.chat_room_recyclerView)
    LoadMoreRecyclerView chatRoomRecyclerView;
    @BindView(R.id.chat_room_refresh)
    SwipeRefreshLayout chatRoomRefresh;

    /**
     * When this is null, the next non-empty result replaces the list instead of appending to it.
     */
    private ChatRoomListRecycleAdapter adapter;
    private IChatRoomListPresent chatRoomListPresent;
    /**
     * Set to false by an empty page after data exists, which disables loadMore until a refresh.
     */
    private boolean hasMore;
    /**
     * True from the moment a request is sent until showChatRoom runs, including when the result is
     * empty.
     */
    private boolean isLoading;
    /**
     * The adapter shares this same list, so appending here and notifying is enough to update the
     * grid.
     */
    private List<NewFeedItemInfo> allData;
    private SmartRecyclerAdapter smartRecyclerAdapter;
    /**
     * Null until the first non-empty result. It is created in the same step that sets allData, so
     * it is never null while allData is non-null.
     */
    private LoadMoreFooter footUpdate;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_chat_room;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        chatRoomRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        chatRoomRecyclerView.setFastLoad(true);
        chatRoomListPresent = new ChatRoomListPresent(this);
    }

    @Override
    protected void setListener() {
        chatRoomRefresh.setOnRefreshListener(this);
        chatRoomRecyclerView.setLoadMoreListener(this);
    }

    @Override
    protected void progressLogic() {
        titleTextView.setText("全部聊天室");
        // isLoading is set before the first request, so loadMore and onRefresh are ignored until
        // the first result arrives.
        hasMore = true;
        isLoading = true;
        chatRoomListPresent.showChatRoomList("");
    }

    @Override
    protected void onClickEvent(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @OnClick({R.id.title_bar_back_view})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Ignored while a request is in flight. Only the adapter is reset, so allData keeps the
        // old items until a non-empty result replaces them.
        if (!isLoading) {
            adapter = null;
            hasMore = true;
            isLoading = true;
            chatRoomListPresent.showChatRoomList("");
        }
    }

    @Override
    public void loadMore() {
        if (!isLoading && hasMore) {
            isLoading = true;
            String lastId = "";
            if (allData != null) {
                if (allData.size() >0) {
                    // With 20 items loaded, the cursor is the content id of item 19. With no data,
                    // the empty cursor of the initial load is sent.
                    lastId = allData.get(allData.size() - 1).getContent().getContentId();
                }
            }
            chatRoomListPresent.showChatRoomList(lastId);
        }
    }

    @Override
    public void showChatRoom(List<NewFeedItemInfo> infos) {
        // Loading and the refresh spinner are cleared for every result, whether empty or not,
        // before it is applied.
        isLoading = false;
        chatRoomRefresh.setRefreshing(false);
        setData(infos);
    }

    private void setData(List<NewFeedItemInfo> infos) {
        // An empty page after data exists means the end of the list. With no data yet, an error is
        // shown only if a footer exists, so an empty first load shows neither.
        if (infos == null || infos.size() == 0) {
            if (allData != null) {
                hasMore = false;
                footUpdate.showEnd();
            } else if (footUpdate != null) {
                footUpdate.showError();
            }
        } else if (adapter == null) {
            // The first page, or the first page after a refresh, becomes the shared list that
            // later pages are appended to.
            allData = infos;
            // The layout manager is set again, as in initView, before each rebuild of the adapter.
            chatRoomRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            adapter = new ChatRoomListRecycleAdapter(this, allData);
            smartRecyclerAdapter = new SmartRecyclerAdapter(adapter);
            footUpdate = new LoadMoreFooter();
            footUpdate.setup(smartRecyclerAdapter, LayoutInflater.from(this), this);
            chatRoomRecyclerView.setAdapter(smartRecyclerAdapter);
            footUpdate.showLoading();
        } else {
            // Appends to the list the adapter already holds, then redraws everything and keeps the
            // footer in its loading state for the next page.
            allData.addAll(infos);
            adapter.notifyDataSetChanged();
            footUpdate.showLoading();
        }
    }
}
