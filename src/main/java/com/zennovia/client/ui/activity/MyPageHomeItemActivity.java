/*
 * Shows one page-by-page list for the user in the "uid" extra: fans, followed users or joined
 * groups, chosen by the "type" extra. initView reads both extras and progressLogic makes the first
 * loadData call. loadMore moves offset forward and onRefresh resets offset and both adapters; each
 * then calls loadData again. loadData posts start, limit and uid (plus auth for a logged-in user)
 * to the endpoint for the type and parses the ResultInfo into the results list for that type.
 * showResult then either builds the adapter and title from the first page or appends to the list
 * already shown, while onScroll shows or hides a back-to-top button.
 */
package com.zennovia.client.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zennovia.client.R;
import com.zennovia.client.adapter.CircleGroupAdapter;
import com.zennovia.client.adapter.SearchUserAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.model.GroupInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * 个人首页 关注
 *
 */
public class MyPageHomeItemActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, LoadMore,
        AbsListView.OnScrollListener {

    /**
     * Intent extra keys read in initView. The type extra must equal one of the three type values
     * below, and uid is sent with every request.
     */
    public static final String TYPE_KEY = "type";
    public static final String UID_KEY = "uid";
    public static final String FANS_TYPE = "fans";
    /**
     * The value is the literal string shown, so a caller must pass exactly this string as the type
     * extra to get the followed-users list.
     */
    public static final String INTEREST_TYPE = "intrest";
    public static final String GROUP_TYPE = "group";
    private static final String TAG = MyPageHomeItemActivity.class
            .getSimpleName();
    /**
     * Request parameter names for paging: start carries offset and limit carries pageSize.
     */
    private static final String START_KEY = "start";
    private static final String LIMIT_KEY = "limit";

    private LoadMoreListView listView;
    private LoadMoreFooter footUpdate;
    private SwipeRefreshLayout refreshLayout;
    /**
     * userList backs userAdapter and grows across pages, while userResults holds only the latest
     * page. On the first page both fields point to the same list object, so later addAll calls
     * append to it. groupList and groupResults work the same way for groups.
     */
    private List<UserInfo> userList;
    private List<UserInfo> userResults;
    private List<GroupInfo> groupList;
    private List<GroupInfo> groupResults;
    private SearchUserAdapter userAdapter;
    private CircleGroupAdapter groupAdapter;
    private ActionBar actionBar;
    /**
     * Start index of the next page. With pageSize 10 the first load sends start 0, and each
     * loadMore adds 10, so the next requests send 10, 20 and so on; onRefresh sets it back to 0.
     */
    private int offset = 0;
    private int pageSize = 10;
    private String uid = "";
    private String type = "";
    private TextView topButton;
    /**
     * Mirrors whether topButton is shown, so onScroll changes visibility only on a change of state
     * rather than on every scroll callback.
     */
    private boolean topVisible = false;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_mypage_common;
    }

    @Override
    protected void initView() {
        uid = getIntent().getStringExtra(UID_KEY);
        type = getIntent().getStringExtra(TYPE_KEY);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        listView = (LoadMoreListView) findViewById(R.id.list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        topButton = (TextView) findViewById(R.id.top_tv);
        // The footer is attached to listView with this activity as its LoadMore callback, so
        // reaching the end of the list calls loadMore.
        footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(this), this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityNavigator.finishActivity(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setListener() {
        listView.setLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        listView.setMyScrollListener(this);
        topButton.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        // The first page is requested here, after initView has filled uid and type, which loadData
        // reads.
        loadData();
    }

    @Override
    protected void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.top_tv:
                // Hiding the button, jumping to the first row and clearing the flag happen
                // together so onScroll stays in step with what is shown.
                topButton.setVisibility(View.GONE);
                listView.setSelection(0);
                topVisible = false;
                break;
            default:
                break;
        }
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

    private void loadData() {

        String url = null;
        // The type chooses only the endpoint; all three types share the same paging, auth and uid
        // parameters.
        if (type.equals(FANS_TYPE)) {
            url = "http://api.service.example/profile/fans";
        } else if (type.equals(INTEREST_TYPE)) {
            url = "http://api.service.example/profile/follow";
        } else if (type.equals(GROUP_TYPE)) {
            url = "http://api.service.example/profile/group_join";
        }
        RequestParams params = new RequestParams();
        params.put(START_KEY, offset + "");
        params.put(LIMIT_KEY, pageSize + "");

        // auth is added only for a logged-in user, so a guest still requests the list without it.
        if (GlobalApp.mApp.isLogin()) {
            params.put("auth", GlobalApp.mApp.getUserInfo().getAuth());
        }
        params.put("uid", uid);

        ApiClient.request(url, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading state appears only while no list exists for the current type, which
                // means only on the very first request. Later pages and pull-to-refresh keep the
                // existing rows on screen.
                if (type.equals(GROUP_TYPE) && groupList == null) {
                    loadingStart();
                } else if ((type.equals(FANS_TYPE) || type
                        .equals(INTEREST_TYPE))
                        && userList == null) {
                    loadingStart();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Both outcomes stop the refresh spinner, so a pull-to-refresh does not stay
                // spinning after the response.
                refreshLayout.setRefreshing(false);
                loadFail();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                refreshLayout.setRefreshing(false);
                try {
                    ResultInfo resultInfo = JSON
                            .parseObject(s, ResultInfo.class);
                    // The data field is parsed only into the results list for the current type;
                    // the other results field keeps whatever it held.
                    if (resultInfo.isSuccess()) {
                        if (type.equals(GROUP_TYPE)) {
                            groupResults = JSON.parseArray(
                                    resultInfo.getData(), GroupInfo.class);
                        } else {
                            userResults = JSON.parseArray(
                                    resultInfo.getData(), UserInfo.class);
                        }
                        // total is the server's overall count used in the title, not the number of
                        // rows loaded so far.
                        String count = resultInfo.getTotal() + "";
                        showResult(count);
                    } else {
                        ToastUtils.show(MyPageHomeItemActivity.this,
                                resultInfo.getErrorMsg());
                        loadFail();
                    }

                } catch (Exception e) {
                    // A parse error or a missing field ends in loadFail, the same as a failed
                    // request.
                    e.printStackTrace();
                    loadFail();
                }
            }
        });
    }

    private void showResult(String count) {
        if (type.equals(GROUP_TYPE)) {
            if (groupResults != null && groupResults.size() != 0) {
                // groupAdapter is null on the first page and after onRefresh. In that case
                // groupList is replaced by the new page, a fresh adapter is set and the title is
                // written, for example "加入小组 · 3个" for a total of 3.
                if (groupAdapter == null) {
                    groupList = groupResults;
                    groupAdapter = new CircleGroupAdapter(groupList,
                            MyPageHomeItemActivity.this);
                    listView.setAdapter(groupAdapter);
                    actionBar.setTitle("加入小组 · " + count + "个");
                    refreshLayout.setRefreshing(false);
                } else {
                    groupList.addAll(groupResults);
                    groupAdapter.notifyDataSetChanged();
                }
                loadSuccess();
            } else {
                // An empty page marks the end when rows are already shown, and the footer says so.
                // An empty first load has no rows to keep, so it is reported through loadFail
                // instead. Example: with 23 rows paged 10 at a time, offsets 0, 10 and 20 return
                // 10, 10 and 3 rows, and the request at offset 30 returns none, so showEnd runs.
                if (groupList != null) {
                    footUpdate.showEnd();
                } else {
                    loadFail();
                }
            }
        } else {
            if (userResults != null && userResults.size() != 0) {
                // Same first-page logic as for groups; the title label is chosen by type, with
                // fans getting one label and everything else the followed label.
                if (userAdapter == null) {
                    userList = userResults;
                    userAdapter = new SearchUserAdapter(MyPageHomeItemActivity.this,
                            userResults);
                    listView.setAdapter(userAdapter);
                    actionBar.setTitle((type.equals(FANS_TYPE) ? "粉丝 · "
                            : "关注 · ")
                            + count + "人");
                    refreshLayout.setRefreshing(false);
                } else {
                    userList.addAll(userResults);
                    userAdapter.notifyDataSetChanged();
                }
                loadSuccess();
            } else {
                if (userList != null) {
                    footUpdate.showEnd();
                } else {
                    loadFail();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled: it finishes through ActivityNavigator and consumes
        // the event. Repeats from a held key fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            ActivityNavigator.finishActivity(this);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void loadMore() {
        // offset is advanced before the request so that loadData sends the start of the next page.
        offset += pageSize;
        loadData();
    }

    @Override
    public void onRefresh() {
        // Clearing both adapters sends the next successful page down the first-page branch of
        // showResult, which swaps in the new list and adapter instead of appending. The old lists
        // stay set until then, so onStart skips the loading state during a refresh.
        userAdapter = null;
        groupAdapter = null;
        offset = 0;
        loadData();
    }

    /**
     * Required by OnScrollListener; the scroll state itself is not used.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                           int visibleItemCount, int totalItemCount) {
        // the back-to-top button shows once the list is scrolled past the tenth item
        if (firstVisibleItem > 10 && !topVisible) {
            topButton.setVisibility(View.VISIBLE);
            topVisible = true;
        }
        // At exactly item 10 neither condition holds, so the button keeps its current state there.
        if (firstVisibleItem < 10 && topVisible) {
            topButton.setVisibility(View.GONE);
            topVisible = false;
        }
    }
}
