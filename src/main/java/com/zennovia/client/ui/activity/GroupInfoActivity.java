/*
 * Shows a group's profile (title, owner avatar and name, member and topic counts, description,
 * tags), loaded by group id from the group-detail endpoint. It also has one action button whose
 * role follows the membership state in groupDetail. progressLogic reads the id and starts the
 * request, and on success bindGroupInfo fills the views and calls updateActionButton. For states 0
 * and 3 the button joins or leaves through the add and delete endpoints, flips the stored state,
 * and records the new state as the result GroupDetailActivity reads. For states 1 and 2 it opens
 * GroupManagerActivity. Tapping the owner's avatar opens MyHomePageActivity with the owner's uid.
 */
package com.zennovia.client.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.model.GroupDetailInfo;
import com.zennovia.client.model.GroupInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.view.CircleImageView;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

public class GroupInfoActivity extends BaseActivity {
    private static final String TAG = GroupInfoActivity.class.getSimpleName();

    /**
     * Same key GroupDetailActivity uses when it starts this screen.
     */
    public static final String EXTRA_GROUP_ID = "groupId";

    private GroupDetailInfo groupDetail;
    private GroupInfo groupInfo;
    private CircleImageView headImage;
    private TextView nameText;
    private TextView tagText;
    private TextView userNameText;
    private TextView memberCountText;
    private TextView talkCountText;
    private TextView descText;
    private Button actionButton;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private String groupId = "";

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_group_info;
    }

    @Override
    protected void initView() {
        nameText = (TextView) findViewById(R.id.group_info_name_tx);
        tagText = (TextView) findViewById(R.id.group_info_tag_tx);
        headImage = (CircleImageView) findViewById(R.id.group_info_head_img);
        userNameText = (TextView) findViewById(R.id.group_info_user_name_tx);

        memberCountText = (TextView) findViewById(R.id.group_info_user_count_tx);
        talkCountText = (TextView) findViewById(R.id.group_info_talk_count_tx);
        descText = (TextView) findViewById(R.id.group_info_desc_tx);
        actionButton = (Button) findViewById(R.id.group_info_action_btn);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The display options must exist before bindGroupInfo passes them to displayImage for the
        // owner's avatar.
        initImageLoader();
    }

    @Override
    protected void setListener() {
        headImage.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        // The id is read first because loadGroupDetail sends it as the groupid parameter.
        readGroupIdExtra();
        loadGroupDetail();
    }

    private void readGroupIdExtra() {
        this.groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        // The default head image covers three cases: an empty URI, a failed load, and the time
        // while loading.
        displayOptions =
                new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default_head)
                .showImageOnFail(R.drawable.ic_default_head)
                .showImageOnLoading(R.drawable.ic_default_head)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
    }

    /**
     * 加入统计分析方法
     */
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

    private void loadGroupDetail() {
        RequestParams params = new RequestParams();
        // Only the group id is sent here. The auth token is added only for membership changes.
        params.put("groupid", groupId);

        ApiClient.get("http://api2.example/group/group_detail", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseText, Throwable error) {
                ToastUtils.show(GroupInfoActivity.this, "加载小组信息失败，请稍后重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headerst, String content) {
                try {
                    ResultInfo result = JSON.parseObject(content, ResultInfo.class);
                    if (result.isSuccess()) {
                        groupDetail = JSON.parseObject(result.getData(), GroupDetailInfo.class);

                        bindGroupInfo();
                    } else {
                        ToastUtils.show(GroupInfoActivity.this, result.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(GroupInfoActivity.this, "小组信息解析失败");
                }
            }

        });
    }

    private void bindGroupInfo() {
        // Stays null until a successful parse, so the views keep their layout defaults after a
        // failure.
        if (groupDetail != null) {
            groupInfo = groupDetail.getGroupinfo();

            getSupportActionBar().setTitle(groupInfo.getTitle());
            nameText.setText(groupInfo.getTitle());
            imageLoader.displayImage(groupInfo.getUserinfo().getIcon(), headImage, displayOptions);
            userNameText.setText(groupInfo.getUserinfo().getUname());
            // Appending an empty string makes a String, so setText never treats the count as a
            // resource id.
            memberCountText.setText(groupInfo.getMembernum() + "");
            talkCountText.setText(groupInfo.getPostsnum() + "");
            descText.setText(groupInfo.getDesc());

            // Joins the tags with slashes: ["a","b","c"] gives "a/b/c", and an empty list leaves
            // the tag text empty.
            String tag = "";
            for (int i = 0; i < groupInfo.getTags().size(); i++) {
                if (i == 0) {
                    tag += groupInfo.getTags().get(i);
                } else {
                    tag += "/" + groupInfo.getTags().get(i);
                }
            }
            tagText.setText(tag);

            updateActionButton();
        }
    }

    /**
     * Only states 0 and 3 also record a result for the caller. States 1 and 2 only relabel the
     * button, and any other value leaves the text and the result unchanged.
     */
    private void updateActionButton() {
        switch (groupDetail.getIs_member()) {
            case 0:
                actionButton.setText("加入小组");
                setMembershipResult(0);
                break;
            case 1:
                actionButton.setText("管理小组");
                break;
            case 2:
                actionButton.setText("管理小组");
                break;
            case 3:
                actionButton.setText("退出小组");
                setMembershipResult(3);
                break;
        }
    }
    
    /**
     * 将成员状态返回给 GroupDetailActivity
     */
    private void setMembershipResult(int membershipId) {
        // GroupDetailActivity.onActivityResult reads only the member extra from this intent.
        Intent intent = new Intent(this, GroupDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("member", membershipId);
        intent.putExtras(bundle);
        // Each call replaces the earlier result, so the caller receives the state from the last
        // update before this screen finishes.
        setResult(Activity.RESULT_OK, intent);
    }

    private void toggleMembership() {
        RequestParams params = new RequestParams();
        if (GlobalApp.mApp.isLogin()) {
            params.put("auth", GlobalApp.mApp.getUserInfo().getAuth());
        }
        params.put("groupid", groupId);

        // Fixed before the request, so the endpoint matches the state at click time.
        final boolean isJoinAction = groupDetail.getIs_member() == 0;
        String apiPath = isJoinAction ? "http://api2.example/group/member_add" : "http://api2.example/group/member_del";

        ApiClient.get(apiPath, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // A progress dialog covers the request, and onFinish dismisses it after either
                // success or failure.
                ProgressDialogUtil.show(GroupInfoActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ProgressDialogUtil.dismiss();
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseText, Throwable error) {
                ToastUtils.show(GroupInfoActivity.this, "操作失败，请稍后重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                try {
                    ResultInfo result = JSON.parseObject(content, ResultInfo.class);
                    if (result.isSuccess()) {
                        // Flips between 0 and 3. For example, 0 becomes 3 after a join, then
                        // updateActionButton shows the leave label and records member=3 as the
                        // result.
                        if (groupDetail.getIs_member() == 0) {
                            groupDetail.setIs_member(3);
                        } else {
                            groupDetail.setIs_member(0);
                        }
                        updateActionButton();
                    } else {
                        ToastUtils.show(GroupInfoActivity.this, result.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ActivityNavigator.goBack(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onClickEvent(View v) {
        // The default intent is used only by the manager branch. The avatar branch replaces it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.group_info_head_img:
                if (groupDetail != null) {
                    intent = new Intent(GroupInfoActivity.this, MyHomePageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", groupDetail.getGroupinfo().getUserinfo().getUid());
                    intent.putExtras(bundle);
                    ActivityNavigator.startActivity(GroupInfoActivity.this, intent);
                }
                break;
            case R.id.group_info_action_btn:
                if (groupDetail != null) {
                    // States 0 and 3 both toggle membership. toggleMembership reads the state
                    // itself to choose join or leave.
                    if (groupDetail.getIs_member() == 0) {
                        toggleMembership();
                    } else if (groupDetail.getIs_member() == 3) {
                        toggleMembership();
                    } else if (groupDetail.getIs_member() == 1) {// 管理成员
                        intent.setClass(GroupInfoActivity.this, GroupManagerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("groupId", groupId);
                        intent.putExtras(bundle);
                        ActivityNavigator.startActivity(GroupInfoActivity.this, intent);
                    } else if (groupDetail.getIs_member() == 2) {// 管理成员
                        intent.setClass(GroupInfoActivity.this, GroupManagerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("groupId", groupId);
                        intent.putExtras(bundle);
                        ActivityNavigator.startActivity(GroupInfoActivity.this, intent);
                    }
                }
                break;
            default:
                break;
        }
    }

}
