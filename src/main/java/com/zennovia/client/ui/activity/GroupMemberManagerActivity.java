/*
 * Shows a group's members to its admin, fetching them page by page for the group id passed in the
 * launching intent. offset and pageSize become the start and limit parameters: pull-to-refresh
 * resets offset to 0 and reloads, and the list's load-more callback advances offset by one page
 * before fetching. Each response is stored in pageList, and refreshList then either replaces
 * memberList with a new adapter or appends the page to it, depending on offset.
 */
package com.zennovia.client.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.GroupMemberAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import cz.msebera.android.httpclient.Header;

public class GroupMemberManagerActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, LoadMore {

    /**
     * Key under which callers pass the group id. It is read once in progressLogic, before the
     * first request.
     */
    public static final String GROUP_ID_EXTRA = "groupId";

    private static final String START_PARAM = "start";
    private static final String LIMIT_PARAM = "limit";
    private static final String TAG = GroupMemberManagerActivity.class.getSimpleName();

    private LoadMoreListView listView;
    private LoadMoreFooter footUpdate;
    private SwipeRefreshLayout refreshLayout;
    /**
     * memberList is what the adapter shows, and pageList holds only the latest response.
     * memberList stays null until the first non-empty page, so onStart shows the full loading
     * state only for the first load.
     */
    private List<UserInfo> memberList;
    private List<UserInfo> pageList;
    private GroupMemberAdapter adapter;
    /**
     * Start index of the page being requested. With pageSize 10, the pages start at 0, 10, 20 and
     * so on.
     */
    private int offset = 0;
    private int pageSize = 10;
    private String groupId = "";

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_group_member_manager;
    }

    @Override
    protected void initView() {
        listView = (LoadMoreListView) findViewById(R.id.group_member_manager_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.group_member_mananger_refersh_view);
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
        loadMembers();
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

    private void loadMembers() {
        RequestParams params = new RequestParams();
        params.put("groupid", groupId);
        params.put(START_PARAM, "" + offset);
        params.put(LIMIT_PARAM, "" + pageSize);
        ApiClient.request("http://api.app.example/group/admin_members", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (memberList == null) {
                    loadingStart();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String string) {
                try {
                    ResultInfo result = JSON.parseObject(string, ResultInfo.class);
                    if (result.isSuccess()) {
                        pageList = JSON.parseArray(result.getData(), UserInfo.class);
                        LogUtil.info(TAG, "" + pageList.size());
                        refreshList();
                    } else {
                        ToastUtils.show(GroupMemberManagerActivity.this, result.getErrorMsg());
                        loadFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFail();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable exception) {
                // Undoes the advance that loadMore made, so the next load-more asks for the same
                // page again. A failure at offset 20 sets it back to 10, and the next loadMore
                // requests 20 again. At 0 there is nothing to undo.
                if (offset > 0) {
                    offset -= pageSize;
                }
                loadFail();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the pull-to-refresh spinner always
                // stops.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * A non-empty page at offset 0, or with no adapter yet, starts a fresh list and adapter, so a
     * refresh drops the pages loaded before it. Any later non-empty page is appended. An empty
     * page after data already exists marks the end in the footer, and an empty first page is
     * reported as a failure.
     */
    private void refreshList() {
        if (pageList != null && pageList.size() != 0) {
            if (adapter == null || offset == 0) {
                memberList = pageList;
                adapter = new GroupMemberAdapter(this, memberList, groupId);
                listView.setAdapter(adapter);
                refreshLayout.setRefreshing(false);
            } else {
                memberList.addAll(pageList);
                adapter.notifyDataSetChanged();
            }
            loadSuccess();
        } else if (memberList != null) {
            refreshLayout.setRefreshing(false);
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
    public void loadMore() {
        offset += pageSize;
        loadMembers();
    }

    @Override
    public void onRefresh() {
        offset = 0;
        loadMembers();
    }
}
