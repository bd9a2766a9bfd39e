/*
 * Lists a group's posts for its admin, paging through them by start and limit: offset moves
 * forward by pageSize on each load-more and returns to 0 on pull-to-refresh. loadTalks sends the
 * request for the group id read from the launching intent and stores each response in pageList.
 * refreshList then decides whether that page replaces talkList with a fresh adapter or is appended
 * to it. The back key and the up arrow both leave through ActivityNavigator.
 */
package com.zennovia.client.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.GroupTalkAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TalkInfo;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import cz.msebera.android.httpclient.Header;

public class GroupTalkManagerActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, LoadMore {

    /**
     * Key under which callers pass the group id. It is read once in progressLogic, before the
     * first load.
     */
    public static final String GROUP_ID_EXTRA = "groupId";

    private static final String START_PARAM = "start";
    private static final String LIMIT_PARAM = "limit";
    private static final String TAG = GroupTalkManagerActivity.class.getSimpleName();

    private LoadMoreListView listView;
    private LoadMoreFooter footUpdate;
    private SwipeRefreshLayout refreshLayout;
    /**
     * talkList backs the adapter, and pageList holds only the latest response. talkList stays null
     * until the first non-empty page arrives.
     */
    private List<TalkInfo> talkList;
    private List<TalkInfo> pageList;
    private GroupTalkAdapter adapter;
    /**
     * Start index sent with each request. With pageSize 10, successive load-mores request 10, 20,
     * 30 and so on.
     */
    private int offset = 0;
    private int pageSize = 10;
    private String groupId = "";

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_group_talk_manager;
    }

    @Override
    protected void initView() {
        listView = (LoadMoreListView) findViewById(R.id.group_talk_manager_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.group_talk_mananger_refersh_view);
        footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(this), this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void setListener() {
        refreshLayout.setOnRefreshListener(this);
        listView.setLoadMoreListener(this);
    }

    @Override
    protected void progressLogic() {
        readGroupId();
        loadTalks();
    }

    private void readGroupId() {
        groupId = getIntent().getStringExtra(GROUP_ID_EXTRA);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void loadTalks() {
        RequestParams params = new RequestParams();
        params.put("groupid", groupId);
        params.put(START_PARAM, "" + offset);
        params.put(LIMIT_PARAM, "" + pageSize);
        ApiClient.request("http://api.app.example/group/admin_posts", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The full loading state is shown only before any posts have arrived. Later pages
                // and refreshes rely on the footer and the spinner.
                if (talkList == null) {
                    loadingStart();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String string) {
                try {
                    ResultInfo result = JSON.parseObject(string, ResultInfo.class);
                    // A successful response carries a JSON array of posts in its data field,
                    // parsed into pageList.
                    if (result.isSuccess()) {
                        pageList = JSON.parseArray(result.getData(), TalkInfo.class);
                        LogUtil.info(TAG, "" + pageList.size());
                        refreshList();
                    } else {
                        loadFail();
                        ToastUtils.show(GroupTalkManagerActivity.this, result.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFail();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable exception) {
                // Only reports the failure through BaseActivity's loadFail; offset is left as it
                // is.
                loadFail();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after every outcome, so the pull-to-refresh spinner always stops, including
                // after an empty page.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * A non-empty page at offset 0, or with no adapter yet, rebuilds the adapter from that page
     * alone, so a refresh discards older pages. Any other non-empty page is appended and the
     * adapter notified. An empty page after data exists shows the end marker, and an empty first
     * page counts as a failure.
     */
    private void refreshList() {
        if (pageList != null && pageList.size() != 0) {
            if (adapter == null || offset == 0) {
                talkList = pageList;
                adapter = new GroupTalkAdapter(this, talkList, groupId);
                listView.setAdapter(adapter);
                refreshLayout.setRefreshing(false);
            } else {
                talkList.addAll(pageList);
                adapter.notifyDataSetChanged();
            }
            loadSuccess();
        } else if (talkList != null) {
            footUpdate.showEnd();
        } else {
            loadFail();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            ActivityNavigator.back(this);
            break;
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onClickEvent(View button) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean status;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ActivityNavigator.back(this);
            status = true;
        } else {
            status = super.onKeyDown(keyCode, event);
        }
        return status;
    }

    @Override
    public void loadMore() {
        offset += pageSize;
        loadTalks();
    }

    @Override
    public void onRefresh() {
        offset = 0;
        loadTalks();
    }
}
