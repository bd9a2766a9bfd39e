/*
 * Collects an email address and password and, on a click of the commit view, posts them to the
 * email login endpoint. The reply is handled by LoginByPhoneFragment.LoginHandler, so a success
 * goes through the same loginComplete step as phone login. onCreateView inflates the layout once,
 * binding the fields in initView before setListener attaches the click listener, and later calls
 * return that same view.
 */
package com.zennovia.client.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.zennovia.client.R;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.http.ApiUrls;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.utils.ToastUtils;

/**
 * 邮箱登录: 邮箱 + 密码 (LoginActivity 的第二页)
 */
public class LoginByEmailFragment extends BaseFragment {

    /**
     * Kept across view recreation, so onCreateView inflates and binds only on its first call.
     */
    private View rootView;
    private EditText emailEditText;
    private EditText passwordEditText;
    private View commitView;

    @Override
    protected void initView(View view) {
        emailEditText = (EditText) view.findViewById(R.id.login_by_email_edit);
        passwordEditText = (EditText) view.findViewById(R.id.login_by_email_password_edit);
        commitView = view.findViewById(R.id.login_by_email_commit_view);
    }

    @Override
    protected void setListener() {
        commitView.setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_login_by_email, container, false);
            initView(rootView);
            setListener();
        }
        // A cached view may still be attached to the container it was first added to; detaching it
        // lets the fragment manager add it again instead of failing because the child already has
        // a parent.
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
        if (view.getId() == R.id.login_by_email_commit_view) {
            login();
        }
    }

    /**
     * 邮箱密码登录, 结果的处理与手机号登录相同
     */
    private void login() {
        // Only emptiness is checked, not the email format; if either field is empty a toast is
        // shown and nothing is sent.
        if (TextUtils.isEmpty(emailEditText.getText()) || TextUtils.isEmpty(passwordEditText.getText())) {
            ToastUtils.showToast(getActivity(), "请填写完整信息");
            return;
        }
        // The dialog shown here is dismissed in LoginHandler.onFinish, which runs after both
        // success and failure.
        ProgressDialogUtil.show(getActivity());
        RequestParams params = new RequestParams();
        params.put("email", emailEditText.getText().toString());
        params.put("password", passwordEditText.getText().toString());
        // getActivity() is captured as the handler's context when the request starts.
        ApiClient.post(ApiUrls.loginByEmailUrl, params, new LoginByPhoneFragment.LoginHandler(getActivity()));
    }
}
