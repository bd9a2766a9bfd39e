/*
 * Lets the logged-in user view and edit three social-account strings, for weixin, weibo and
 * douban, taken from the app's user info. Tapping a row opens one shared EditDialog prefilled with
 * that row's text and tagged with the row's text-view id. The dialog's getText callback uses the
 * tag to pick the field, updates userInfo and the view at once, and sends the change to the
 * modifyInfo endpoint. The three previous values are saved before each edit so that a failed or
 * refused save can put them back, and a successful save writes userInfo as JSON to preferences.
 */
package com.zennovia.client.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.ui.dialog.EditDialog;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.utils.NetworkUtils;

import cz.msebera.android.httpclient.Header;

public class SocialAccountActivity extends BaseActivity implements EditDialog.EditDialogInterface {

    private EditDialog editDialog;
    private TextView weixinTextView;
    private TextView weiboTextView;
    private TextView doubanTextView;
    private View weixinView;
    private View weiboView;
    private View doubanView;
    private View backView;
    /**
     * User object whose fields are edited directly and later serialized on a successful save.
     */
    private UserInfo userInfo;
    /**
     * Snapshot of the weixin value taken in getText before an edit is applied; restoreLastValues
     * writes it back.
     */
    private String lastWeixin;
    /**
     * Snapshot of the weibo value from before the current edit.
     */
    private String lastWeibo;
    /**
     * Snapshot of the douban value from before the current edit.
     */
    private String lastDouban;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_social_account;
    }

    @Override
    protected void initView() {
        backView = findViewById(R.id.title_bar_back_view);

        weixinTextView = (TextView) findViewById(R.id.user_basic_info_weixin_tx);
        weiboTextView = (TextView) findViewById(R.id.user_basic_info_weibo_tx);
        doubanTextView = (TextView) findViewById(R.id.user_basic_info_douban_tx);
        weixinView = findViewById(R.id.user_basic_info_weixin_layout);
        weiboView = findViewById(R.id.user_basic_info_weibo_layout);
        doubanView = findViewById(R.id.user_basic_info_douban_layout);
        // A single dialog serves all three rows; which row it edits is carried by the tag set in
        // onClickEvent.
        editDialog = new EditDialog(this, R.style.Dialog_Style, 0);
    }

    @Override
    protected void setListener() {
        weixinView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
        doubanView.setOnClickListener(this);
        backView.setOnClickListener(this);
        editDialog.setEditDialogListener(this);
    }

    /**
     * Reads the user from GlobalApp rather than from the intent. Without a user there is nothing
     * to edit, so the screen shows an error toast and closes; otherwise the three rows show the
     * stored values.
     */
    private void getIntentData() {
        userInfo = GlobalApp.mApp.getUserInfo();
        if (userInfo == null) {
            ToastUtils.show(this, "参数错误");
            finish();
        } else {
            weixinTextView.setText(userInfo.getWeixin());
            weiboTextView.setText(userInfo.getWeibo());
            doubanTextView.setText(userInfo.getDouban());
        }
    }

    @Override
    protected void progressLogic() {
        getIntentData();
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.user_basic_info_weixin_layout:
                // The dialog starts from the row's current text. The tag is the text view's id,
                // which getText compares to decide which field was edited.
                editDialog.setEditText(weixinTextView.getText().toString());
                editDialog.setTag(weixinTextView.getId());
                editDialog.show();
                break;
            case R.id.user_basic_info_weibo_layout:
                editDialog.setEditText(weiboTextView.getText().toString());
                editDialog.setTag(weiboTextView.getId());
                editDialog.show();
                break;
            case R.id.user_basic_info_douban_layout:
                editDialog.setEditText(doubanTextView.getText().toString());
                editDialog.setTag(doubanTextView.getId());
                editDialog.show();
                break;
            case R.id.title_bar_back_view:
                finish();
                break;
        }
    }

    /**
     * The loading dialog is shown before the request and dismissed in onFinish after either
     * outcome. params carries only the field that changed, if any.
     */
    private void saveUserInfo(RequestParams params) {
        ProgressDialogUtil.show(this);
        final String timeStamp = NetworkUtils.getNonce();
        ApiClient.get("https://api.client.example/version4.0/user/modifyInfo.php" + getSigString(timeStamp), params,
                timeStamp, new TextHttpResponseHandler() {

                    // A failed request puts the previous values back in userInfo and in the text views.
                    // c() below still dismisses the loading dialog.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ToastUtils.show(SocialAccountActivity.this, "操作失败");
                        restoreLastValues();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            // On success the edited userInfo is saved as JSON under the user-info
                            // preference key. A server refusal or a parse exception shows a toast
                            // and rolls back all three values.
                            ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                            if (resultInfo.isSuccess()) {
                                PreferenceUtils.putString("com.zennovia.client.userinfo",
                                        JSON.toJSONString(userInfo));
                                ToastUtils.show(SocialAccountActivity.this, "操作成功");
                            } else {
                                ToastUtils.show(SocialAccountActivity.this, resultInfo.getErrorMsg());
                                restoreLastValues();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(SocialAccountActivity.this, "操作失败");
                            restoreLastValues();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        ProgressDialogUtil.dismiss();
                    }
                });
    }

    /**
     * Puts the snapshot from getText back into both userInfo and the three text views, so the
     * model and the screen agree after a failed save.
     */
    private void restoreLastValues() {
        userInfo.setWeixin(lastWeixin);
        userInfo.setWeibo(lastWeibo);
        userInfo.setDouban(lastDouban);
        weixinTextView.setText(lastWeixin);
        weiboTextView.setText(lastWeibo);
        doubanTextView.setText(lastDouban);
    }

    /**
     * Called by EditDialog with the entered text and the tag id. The snapshot is taken before any
     * field changes. A field is updated only when the text differs from what its view shows:
     * entering the same weibo name leaves params empty, but saveUserInfo still runs.
     */
    @Override
    public void getText(String str, int tagId) {
        RequestParams params = new RequestParams();
        lastWeixin = userInfo.getWeixin();
        lastWeibo = userInfo.getWeibo();
        lastDouban = userInfo.getDouban();
        if (tagId == weixinTextView.getId()) {
            if (!str.equals(weixinTextView.getText().toString())) {
                params.put("weixin", str);
                userInfo.setWeixin(str);
                weixinTextView.setText(str);
            }
        } else if (tagId == weiboTextView.getId()) {
            if (!str.equals(weiboTextView.getText().toString())) {
                params.put("weibo", str);
                userInfo.setWeibo(str);
                weiboTextView.setText(str);
            }
        } else if (tagId == doubanTextView.getId()) {
            if (!str.equals(doubanTextView.getText().toString())) {
                params.put("douban", str);
                userInfo.setDouban(str);
                doubanTextView.setText(str);
            }
        }
        saveUserInfo(params);
    }
}
