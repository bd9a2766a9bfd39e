/*
 * Handles the first login page: phone-and-password login, links to the captcha screen for sign-up
 * or password reset, and third-party login. Password login posts the fields and lets LoginHandler
 * parse the ResultInfo reply. Third-party login first runs the social SDK's authorization for a
 * uid, then fetches the platform profile, then posts uid, source, name and avatar to the server. A
 * reply with a user who has a mobile number ends in loginComplete, which stores the user as JSON
 * in preferences, sets the push alias if push is on, and broadcasts user_login_complete; a
 * third-party user without a mobile number is sent to BindPhoneActivity instead.
 */
package com.zennovia.client.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.zennovia.client.R;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.http.ApiUrls;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.ui.activity.BindPhoneActivity;
import com.zennovia.client.ui.activity.CaptchaActivity;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.Map;
import java.util.Set;

/**
 * 手机号登录: 手机号 + 密码, 注册, 忘记密码, 第三方登录 (LoginActivity 的第一页)
 */
public class LoginByPhoneFragment extends BaseFragment {

    private static final String TAG = LoginByPhoneFragment.class.getSimpleName();

    // 第三方平台, 作为 source 发给服务器
    public static final int SOURCE_WEIBO = 1;
    public static final int SOURCE_WEIXIN = 2;
    public static final int SOURCE_QQ = 3;

    private View rootView;
    private EditText phoneEditText;
    private EditText passwordEditText;
    private View commitView;
    private View registerView;
    private View forgotPwdView;
    private View weixinView;
    private View weiboView;
    private View qqView;

    // Same descriptor as LoginActivity, which hands SSO results back to it
    private UMSocialService mController;

    @Override
    protected void initView(View view) {
        // Set only when the view is first built, and oauthLogin uses it without a null check, so
        // initView must have run before any third-party button is clicked.
        mController = UMServiceFactory.getUMSocialService("com.umeng.login");

        phoneEditText = (EditText) view.findViewById(R.id.login_by_phone_number_edit);
        passwordEditText = (EditText) view.findViewById(R.id.login_by_phone_password_edit);
        commitView = view.findViewById(R.id.login_by_phone_commit_view);
        registerView = view.findViewById(R.id.login_by_phone_register_tx);
        forgotPwdView = view.findViewById(R.id.login_by_phone_forgot_pwd_tx);
        weixinView = view.findViewById(R.id.login_by_phone_weixin_view);
        weiboView = view.findViewById(R.id.login_by_phone_weibo_view);
        qqView = view.findViewById(R.id.login_by_phone_qq_view);
    }

    @Override
    protected void setListener() {
        commitView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        forgotPwdView.setOnClickListener(this);
        weixinView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
        qqView.setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_login_by_phone, container, false);
            initView(rootView);
            setListener();
        }
        // Detaches a cached view from its previous container so it can be returned and added
        // again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void progressLogic() {
    }

    @Override
    protected void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.login_by_phone_commit_view:
                login();
                break;
            case R.id.login_by_phone_register_tx: {// 注册
                // EXTRA_TYPE 0 opens CaptchaActivity for sign-up; the forgot-password case below
                // opens the same screen with 1.
                Intent intent = new Intent(getActivity(), CaptchaActivity.class);
                intent.putExtra(CaptchaActivity.EXTRA_TYPE, 0);
                startActivity(intent);
                break;
            }
            case R.id.login_by_phone_forgot_pwd_tx: {// 忘记密码
                Intent intent = new Intent(getActivity(), CaptchaActivity.class);
                intent.putExtra(CaptchaActivity.EXTRA_TYPE, 1);
                startActivity(intent);
                break;
            }
            case R.id.login_by_phone_weixin_view:
                // Each platform button pairs the SDK platform with the numeric source sent to the
                // server, e.g. WEIXIN with 2.
                oauthLogin(SHARE_MEDIA.WEIXIN, SOURCE_WEIXIN);
                break;
            case R.id.login_by_phone_weibo_view:
                oauthLogin(SHARE_MEDIA.SINA, SOURCE_WEIBO);
                break;
            case R.id.login_by_phone_qq_view:
                oauthLogin(SHARE_MEDIA.QQ, SOURCE_QQ);
                break;
            default:
                break;
        }
    }

    /**
     * 手机号密码登录
     */
    private void login() {
        // Either field empty shows a toast and sends no request, so no progress dialog is left
        // open.
        if (TextUtils.isEmpty(phoneEditText.getText()) || TextUtils.isEmpty(passwordEditText.getText())) {
            ToastUtils.showToast(getActivity(), "请填写完整信息");
            return;
        }
        ProgressDialogUtil.show(getActivity());
        RequestParams params = new RequestParams();
        params.put("mobile", phoneEditText.getText().toString());
        params.put("password", passwordEditText.getText().toString());
        // LoginHandler is shared with the email page; its onFinish dismisses the dialog shown
        // above.
        ApiClient.post(ApiUrls.loginUrl, params, new LoginHandler(getActivity()));
    }

    /**
     * 第三方授权, 取得平台用户信息后登录
     */
    private void oauthLogin(final SHARE_MEDIA platform, final int source) {
        // Two SDK steps run one after the other: authorization supplies the uid, then
        // getPlatformInfo supplies the profile; loginByOauth runs only after both succeed.
        mController.doOauthVerify(getActivity(), platform, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // A null bundle or missing uid stops the flow before any server call, so no
                // progress dialog has been shown yet.
                if (value == null || TextUtils.isEmpty(value.getString("uid"))) {
                    ToastUtils.showToast(getActivity(), "授权失败");
                    return;
                }
                // Held in a final local so the nested profile callback can pass it on.
                final String ouid = value.getString("uid");
                mController.getPlatformInfo(getActivity(), platform, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        // Only status 200 with a non-null map goes on. String.valueOf turns a
                        // missing key into the text "null" rather than a null parameter.
                        if (status == 200 && info != null) {
                            loginByOauth(ouid, source, String.valueOf(info.get("screen_name")), String.valueOf(info.get("profile_image_url")));
                        } else {
                            ToastUtils.showToast(getActivity(), "获取用户信息失败");
                        }
                    }
                });
            }
        });
    }

    private void loginByOauth(final String ouid, final int source, String uname, String icon) {
        // Dismissed in onFinish of the handler below.
        ProgressDialogUtil.show(getActivity());
        RequestParams params = new RequestParams();
        params.put("ouid", ouid);
        // source is the SOURCE_ constant chosen in onClickEvent, e.g. 3 for the QQ button.
        params.put("source", source);
        params.put("uname", uname);
        params.put("icon", icon);
        ApiClient.post(ApiUrls.loginByOauthUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtils.showToast(getActivity(), "操作失败");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // Appending "" means a null body is logged as the text "null".
                LogUtil.info(TAG, s + "");
                try {
                    // A null or malformed body fails on this parse or on the calls that follow it,
                    // and ends in the catch below with a generic data-error toast.
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        UserInfo userInfo = JSON.parseObject(resultInfo.getData(), UserInfo.class);
                        // A user without a mobile number is not logged in here: loginComplete is
                        // skipped and BindPhoneActivity receives the ouid, the source, the parsed
                        // user and the bind-phone type.
                        if (TextUtils.isEmpty(userInfo.getMobile())) {
                            // 还没有绑定手机号, 先去绑定
                            Intent intent = new Intent(getActivity(), BindPhoneActivity.class);
                            intent.putExtra(BindPhoneActivity.EXTRA_OUID, ouid);
                            intent.putExtra(BindPhoneActivity.EXTRA_SOURCE, source);
                            intent.putExtra(BindPhoneActivity.EXTRA_USER_INFO, userInfo);
                            intent.putExtra(BindPhoneActivity.EXTRA_TYPE, BindPhoneActivity.EXTRA_VALUE_BIND_PHONE);
                            startActivity(intent);
                        } else {
                            loginComplete(getActivity(), userInfo);
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getActivity(), "数据异常");
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after success or failure, so the dialog is dismissed on every
                // outcome.
                super.onFinish();
                ProgressDialogUtil.dismiss();
            }
        });
    }

    /**
     * 保存用户, 设置推送别名, 发送登录成功广播 (LoginActivity 收到后关闭)
     */
    static void loginComplete(Context context, UserInfo userInfo) {
        // The whole UserInfo is stored as JSON under a fixed key; a later login overwrites it.
        PreferenceUtils.putString("com.zennovia.client.userinfo", JSON.toJSONString(userInfo));

        // The push setting defaults to true, so a user who never changed it gets their uid set as
        // the alias.
        if (PreferenceUtils.getBooleanOrDefault("com.zennovia.client.message.push", true)) {
            JPushInterface.setAlias(context, userInfo.getUid(), new TagAliasCallback() {
                @Override
                public void gotResult(int code, String alias, Set<String> tags) {
                    // The callback only logs the result; code 0 is success, any other code is
                    // logged as failure, and the login still completes either way.
                    LogUtil.d(TAG, code == 0 ? "别名设置成功" : "别名设置失败");
                }
            });
        }

        ToastUtils.showToast(context, "登录成功");
        Intent intent = new Intent();
        // This action string is the only link to the receiver, so it must match the receiver's
        // filter.
        intent.setAction("user_login_complete");
        context.sendBroadcast(intent);
    }

    /**
     * 账号密码登录的返回处理, 手机号和邮箱登录共用
     */
    static class LoginHandler extends TextHttpResponseHandler {
        /**
         * Captured when the request starts; used for toasts and passed on to loginComplete.
         */
        private Context context;

        LoginHandler(Context context) {
            this.context = context;
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            // A network or HTTP failure only shows a toast; the dialog closes in onFinish.
            ToastUtils.showToast(context, "操作失败");
        }

        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            LogUtil.info(TAG, s + "");
            try {
                ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                if (resultInfo.isSuccess()) {
                    // Unlike the third-party path, there is no mobile-number check here: any
                    // successful reply logs the user in.
                    loginComplete(context, JSON.parseObject(resultInfo.getData(), UserInfo.class));
                } else {
                    ToastUtils.showToast(context, resultInfo.getErrorMsg());
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(context, "数据异常");
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            ProgressDialogUtil.dismiss();
        }
    }
}
