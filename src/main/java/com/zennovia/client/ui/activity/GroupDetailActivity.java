/*
 * Shows one group as a header (banner, member and topic counts, join button) above a paged list of
 * posts, with pull-to-refresh and load-more paging. initView reads the group id from the intent,
 * builds the header and footer, and calls loadGroupInfo, which fetches the group info together
 * with the first page of posts. A full load clears the adapter and the page offset, so showPosts
 * builds a fresh list. loadMore moves the offset forward and loadPosts appends the next page.
 * groupDetailInfo carries the membership state that decides the join endpoint, gates posting from
 * the action-bar edit button, and is updated from GroupInfoActivity's result.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zennovia.client.R;
import com.zennovia.client.adapter.TalkAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.model.GroupDetailInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TalkInfo;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import cz.msebera.android.httpclient.Header;

public class GroupDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMore {
    private static final String TAG = GroupDetailActivity.class.getSimpleName();

    /**
     * Membership value 0 in is_member. After a successful join this screen stores 3 instead, which
     * bindGroupInfo shows as joined.
     */
    private static final int NOT_MEMBER = 0;
    /**
     * Request code used when opening GroupInfoActivity, matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_GROUP_INFO = 10;

    private static final String START_PARAM = "start";
    private static final String LIMIT_PARAM = "limit";

    private ActionBar actionBar;
    private TalkAdapter talkAdapter;
    private DisplayImageOptions displayOptions;
    private List<TalkInfo> talkList;
    /**
     * The page of posts from the latest response, waiting to be consumed by showPosts, which
     * either makes it the list or appends it.
     */
    private List<TalkInfo> newTalks;
    private View headerView;

    private LoadMoreListView listView;
    private LoadMoreFooter footUpdate;
    private SwipeRefreshLayout refreshLayout;

    private ImageView bannerImage;
    private TextView membersText;
    private TextView talksText;
    private Button joinButton;
    private GroupDetailInfo groupDetailInfo;

    private String groupId = "";
    /**
     * Offset sent as the start parameter. It is reset to 0 on every full load and grows by
     * pageLimit for each load-more: 0, then 10, then 20.
     */
    private int pageStart = 0;
    private int pageLimit = 10;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_listview_common;
    }

    @Override
    protected void initView() {
        displayOptions =
                new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_defaut)
                .showImageOnFail(R.drawable.ic_defaut)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, which replaces the empty-string
        // default.
        groupId = intent.getStringExtra("groupid");

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        listView = (LoadMoreListView) findViewById(R.id.list);

        // The header is added here, before showPosts sets the adapter, because ListView on older
        // Android versions rejects headers added after setAdapter.
        headerView = View.inflate(this, R.layout.include_adapter_group_detail_head, null);
        listView = (LoadMoreListView) this.findViewById(R.id.list);
        listView.addHeaderView(headerView);
        footUpdate = new LoadMoreFooter();
        // The activity is passed as the LoadMore callback, so the footer's load-more trigger
        // reaches loadMore below.
        footUpdate.setup(listView, LayoutInflater.from(this), this);

        bannerImage = (ImageView) headerView.findViewById(R.id.include_groupdetail_img);
        membersText = (TextView) headerView.findViewById(R.id.include_groupdetail_members_tx);
        talksText = (TextView) headerView.findViewById(R.id.include_groupdetail_talks_tx);
        joinButton = (Button) headerView.findViewById(R.id.include_groupdetail_join_btn);

        initActionBarControls();

        loadGroupInfo();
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

    private void initActionBarControls() {
        View actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_timeline_control, null);
        LinearLayout btnTag = (LinearLayout) actionBarView.findViewById(R.id.btn_tag_click);
        LinearLayout btnEdit = (LinearLayout) actionBarView.findViewById(R.id.btn_edit_click);
        // INVISIBLE rather than GONE keeps the tag button's space, so the edit button keeps its
        // position in the custom view.
        btnTag.setVisibility(View.INVISIBLE);
        // onClickEvent has a case for this id, which opens the writer only for members.
        btnEdit.setOnClickListener(this);
        ActionBar.LayoutParams actionbarParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        getSupportActionBar().setCustomView(actionBarView, actionbarParams);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    protected void setListener() {
        refreshLayout.setOnRefreshListener(this);
        listView.setLoadMoreListener(this);
        joinButton.setOnClickListener(this);
        bannerImage.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
    }

    @Override
    protected void onClickEvent(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.include_groupdetail_join_btn:
                if (this.groupDetailInfo != null) {
                    // Passes the membership state as it was before the request. toggleMembership
                    // uses it to pick the add or delete endpoint.
                    toggleMembership(groupDetailInfo.getIs_member());
                }
                break;
            case R.id.include_groupdetail_img:
                intent.setClass(this, GroupInfoActivity.class);
                intent.putExtra("groupId", groupId);// 传递当前groupId
                ActivityNavigator.startForResult(this, intent, REQUEST_CODE_GROUP_INFO);
                break;
            case R.id.btn_edit_click:
            	if(groupDetailInfo != null) {
            		// Every membership value other than 0 may post, including 1 and 2.
            		if(groupDetailInfo.getIs_member() == NOT_MEMBER) {// 非成员不可发帖
            			ToastUtils.show(this, "请加入小组");
            		} else {
            			openWriteActivity();
            		}
            	}
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED is 0, so any other result is accepted here. GroupInfoActivity sets
        // RESULT_OK only when its state is 0 or 3, and backing out before that yields 0 and leaves
        // the button as it was.
        if (resultCode != 0 && requestCode == REQUEST_CODE_GROUP_INFO) {
            int member = data.getExtras().getInt("member");
            joinButton.setBackgroundResource((member == NOT_MEMBER) ? R.drawable.ic_groupdetail_join : R.drawable.ic_groupdetail_joinded);
            joinButton.setText((member == NOT_MEMBER) ? "加入" : "已加入");
            joinButton.setEnabled((member == NOT_MEMBER) ? true : false);
            joinButton.setTextColor((member == NOT_MEMBER) ? getResources().getColor(R.color.color_FFFFFF) : getResources().getColor(R.color.color_666666));

            if (this.groupDetailInfo != null) {
                // Keeps the stored state in step with the button so the edit gate and the next
                // join click agree. Every non-zero result is stored as 3.
                this.groupDetailInfo.setIs_member((member == NOT_MEMBER) ? NOT_MEMBER : 3);
            }
        }
    }
    
    private void openWriteActivity() {
        Intent intent = new Intent(this, WriteActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", this.groupId);
        bundle.putInt("write_type", 3);
        intent.putExtras(bundle);
        ActivityNavigator.startActivity(this, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down event is handled, so holding back does not call goBack
        // repeatedly. Returning true consumes the event.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            ActivityNavigator.goBack(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void loadGroupInfo() {
        RequestParams params = new RequestParams();
        params.put("groupid", groupId);
        // The auth token is sent only for a logged-in user. Otherwise the request carries just the
        // group id.
        if (GlobalApp.mApp.isLogin()) {
            params.put("auth", GlobalApp.mApp.getUserInfo().getAuth());
        }

        ApiClient.get("https://api2.example/group/group_info", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The full-screen loading state appears only before any posts have been shown.
                // Later reloads rely on the pull-to-refresh spinner.
                if (talkList == null)
                    loadingStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseText, Throwable error) {
                refreshLayout.setRefreshing(false);
                loadFail();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                refreshLayout.setRefreshing(false);
                try {
                    ResultInfo result = JSON.parseObject(content, ResultInfo.class);
                    if (result.isSuccess()) {
                        groupDetailInfo = JSON.parseObject(result.getData(), GroupDetailInfo.class);
                        newTalks = groupDetailInfo.getPostslist();
                        // Clearing the adapter and the offset makes showPosts replace the list
                        // instead of appending, so a refresh starts again from the first page.
                        talkAdapter = null;
                        pageStart = 0;

                        bindGroupInfo();
                        // The header is bound before the posts so the title and membership state
                        // are set even when showPosts reports a failure for an empty list.
                        showPosts();
                    } else {
                        ToastUtils.show(GroupDetailActivity.this, result.getErrorMsg());
                        loadFail();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    loadFail();
                }
            }

        });
    }

    private void loadPosts() {
        RequestParams params = new RequestParams();
        // Both paging values go as strings. The second page, for example, sends start=10 and
        // limit=10.
        params.put(START_PARAM, pageStart + "");
        params.put(LIMIT_PARAM, pageLimit + "");
        params.put("groupid", groupId);
        if (GlobalApp.mApp.isLogin()) {
            params.put("auth", GlobalApp.mApp.getUserInfo().getAuth());
        }

        ApiClient.get("https://api2.example/group/posts_list", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseText, Throwable error) {
                // Undoes the increment from loadMore so a retry asks for the same page. For
                // example, 10 fails and becomes 0, then the next loadMore sends 10 again.
                pageStart = pageStart - pageLimit;
                ToastUtils.show(GroupDetailActivity.this, "加载失败");
                footUpdate.showError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                try {
                    ResultInfo result = JSON.parseObject(content, ResultInfo.class);
                    if (result.isSuccess()) {
                        GroupDetailInfo info = JSON.parseObject(result.getData(), GroupDetailInfo.class);
                        // Only the post list of this response is used. The header and
                        // groupDetailInfo keep the values from the last full load.
                        newTalks = info.getPostslist();

                        showPosts();
                    } else {
                        ToastUtils.show(GroupDetailActivity.this, result.getErrorMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * member is the state before the click: 0 calls the add endpoint and any other value calls the
     * delete endpoint. On success the button and the stored state flip to the opposite side.
     */
    private void toggleMembership(final int member) {
        RequestParams params = new RequestParams();
        if (GlobalApp.mApp.isLogin()) {
            params.put("auth", GlobalApp.mApp.getUserInfo().getAuth());
        }
        params.put("groupid", groupId);

        ApiClient.get(member == NOT_MEMBER ? "http://api2.example/group/member_add" : "http://api2.example/group/member_del", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseText, Throwable error) {
                ToastUtils.show(GroupDetailActivity.this, "操作失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                try {
                    ResultInfo result = JSON.parseObject(content, ResultInfo.class);
                    if (result.isSuccess()) {
                        joinButton.setBackgroundResource((member == NOT_MEMBER) ? R.drawable.ic_groupdetail_joinded : R.drawable.ic_groupdetail_join);
                        joinButton.setText((member == NOT_MEMBER) ? "已加入" : "加入");
                        joinButton.setTextColor((member == NOT_MEMBER) ? getResources().getColor(R.color.color_666666) : getResources().getColor(R.color.color_FFFFFF));
                        joinButton.setEnabled((member == NOT_MEMBER) ? false : true);

                        // Storing the new state makes the next click pick the other endpoint and
                        // lets members reach the writer.
                        groupDetailInfo.setIs_member((member == NOT_MEMBER) ? 3 : NOT_MEMBER);
                        // Shows the server's message even on success, as the response's only text.
                        ToastUtils.show(GroupDetailActivity.this, result.getErrorMsg());
                    } else {
                        ToastUtils.show(GroupDetailActivity.this, result.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void showPosts() {
        // An empty page after posts are already shown means the end of the list. An empty result
        // on the first load counts as a failure.
        if (newTalks == null || newTalks.size() == 0) {
            if (talkList != null) {
                footUpdate.showEnd();
            } else {
                loadFail();
            }
        } else {
            // 刷新
            if (talkAdapter == null) {
                // The list shares the parsed page object, and later pages are added into it by
                // addAll.
                talkList = newTalks;
                talkAdapter = new TalkAdapter(this, talkList);
                listView.setAdapter(talkAdapter);

                // Stops the pull-to-refresh spinner, since a refresh always arrives here with a
                // null adapter.
                refreshLayout.setRefreshing(false);
            } else {
                // 加载更多
                talkList.addAll(newTalks);
                talkAdapter.notifyDataSetChanged();
            }
            loadSuccess();
        }
    }

    private void bindGroupInfo() {
        if (groupDetailInfo != null) {
            actionBar.setTitle(groupDetailInfo.getGroupinfo().getTitle());
            ImageLoader.getInstance().displayImage(groupDetailInfo.getGroupinfo().getBannerimg(), bannerImage, displayOptions);
            membersText.setText("成员: " + groupDetailInfo.getGroupinfo().getMembernum() + "人");
            talksText.setText("话题: " + groupDetailInfo.getGroupinfo().getPostsnum() + "个");

            // State 0 shows an enabled join button; 1 and 2 hide the button; 3 shows a disabled
            // joined button with grey text. Any other value only resets the background.
            switch (groupDetailInfo.getIs_member()) {
                case NOT_MEMBER:
                    joinButton.setVisibility(View.VISIBLE);
                    joinButton.setBackgroundResource(R.drawable.ic_groupdetail_join);
                    joinButton.setText("加入");
                    joinButton.setEnabled(true);
                    break;
                case 1:
                    joinButton.setVisibility(View.GONE);
                    break;
                case 2:
                    joinButton.setVisibility(View.GONE);
                    break;
                case 3:
                    joinButton.setBackgroundResource(R.drawable.ic_groupdetail_joinded);
                    joinButton.setText("已加入");
                    joinButton.setTextColor(getResources().getColor(R.color.color_666666));
                    joinButton.setEnabled(false);
                    break;
                default:
                    joinButton.setBackgroundResource(R.drawable.ic_groupdetail_join);
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityNavigator.goBack(this);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        loadGroupInfo();
    }

    @Override
    public void loadMore() {
        // The offset moves forward before the request, and loadPosts' failure handler moves it
        // back.
        pageStart = pageStart + pageLimit;
        loadPosts();
    }

}
