/*
 * Collects a phone number and an area code, asks the server to send an SMS verification code, and
 * on success opens either the password-reset screen or the registration screen. The mode comes
 * from the EXTRA_TYPE intent extra. It decides which views are hidden, which "ext" value is sent
 * and which screen follows. Area-code dialog callbacks write into the area-code TextView, which
 * getCaptcha reads at send time. A broadcast receiver closes this screen when a login or
 * password-reset completion action is broadcast.
 */
package com.zennovia.client.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.ui.dialog.AreaCodeDialog;
import com.zennovia.client.ui.dialog.AreaEditDialog;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

public class CaptchaActivity extends BaseActivity implements TextWatcher, AreaCodeDialog.AreaCodeListener {

    /**
     * Read in getIntentData: 1 selects the password-reset flow, and any other value selects
     * registration; a missing extra reads as 0.
     */
    public static final String EXTRA_TYPE = "extra_type";
    private static final String TAG = CaptchaActivity.class.getSimpleName();
    private TextView nextButton;
    private View backView;
    private TextView titleTextView;
    private AreaCodeDialog areaCodeDialog;
    private AreaEditDialog areaEditDialog;
    private MyReceiver receiver;
    /**
     * Mode from EXTRA_TYPE. It is read by getIntentData, the "ext" request parameter and the
     * choice of next screen.
     */
    private int type;
    private EditText phoneEditText;
    private TextView descTextView;
    private View agreementView;
    private TextView areaCodeTextView;
    private View areaCodeView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_captcha;
    }

    @Override
    protected void initView() {
        // The dialogs and the receiver are created here because setListener and registerBroadcast
        // use them, so initView has to run before either of those.
        areaCodeDialog = new AreaCodeDialog(CaptchaActivity.this);
        areaEditDialog = new AreaEditDialog(CaptchaActivity.this, R.style.Dialog_Style);
        receiver = new MyReceiver();
        nextButton = (TextView) findViewById(R.id.captcha_send_captcha_btn);
        backView = findViewById(R.id.title_bar_back_view);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        phoneEditText = (EditText) findViewById(R.id.captcha_phone_number_edit);
        descTextView = (TextView) findViewById(R.id.captcha_desc_tx);
        agreementView = findViewById(R.id.captcha_agreement_view);
        areaCodeTextView = (TextView) findViewById(R.id.captcha_area_code_tx);
        areaCodeView = findViewById(R.id.captcha_area_code_view);

    }

    @Override
    protected void setListener() {
        nextButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        phoneEditText.addTextChangedListener(this);
        agreementView.setOnClickListener(this);
        areaCodeView.setOnClickListener(this);
        areaCodeDialog.setAreaCodeListener(this);
    }

    @Override
    protected void progressLogic() {
        getIntentData();
        titleTextView.setText("获取验证码");
        // The receiver registered here is unregistered in onDestroy. It is never null there
        // because initView creates it.
        registerBroadcast();
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;
            case R.id.captcha_send_captcha_btn:
                toNext();
                break;
            case R.id.captcha_agreement_view:
                Intent intent = new Intent(this, MyWebViewActivity.class);
                // Passes 0 to the web view screen under the same key string as EXTRA_TYPE.
                intent.putExtra("extra_type", 0);
                startActivity(intent);
                break;
            case R.id.captcha_area_code_view:
                areaCodeDialog.show();
                break;
            default:break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // TextUtils.isEmpty is true only for zero length, so text made only of spaces still
        // switches the button to the green style.
        if (TextUtils.isEmpty(s.toString())) {
            nextButton.setBackgroundResource(R.drawable.gray_ovals_border_bg_register);
            nextButton.setTextColor(Color.parseColor("#999999"));
        } else {
            nextButton.setBackgroundResource(R.drawable.green_ovals_border_bg);
            nextButton.setTextColor(Color.parseColor("#57AD68"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra(EXTRA_TYPE, 0);
            // The reset-password mode hides the agreement link and the description text.
            if (type == 1) {
                agreementView.setVisibility(View.GONE);
                descTextView.setVisibility(View.GONE);
            }
        }
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        // Either action finishes this activity through MyReceiver, so the screen is removed once
        // login or a password reset completes.
        intentFilter.addAction("user_login_complete");
        intentFilter.addAction("user_reset_pwd_complete");
        // 注册广播
        registerReceiver(receiver, intentFilter);
    }

    /**
     * 到下一步
     */
    private void toNext() {
        final String phone = phoneEditText.getText().toString();
        // The only check is non-empty: an empty field shows a toast and sends no request.
        if (!TextUtils.isEmpty(phone)) {
            getCaptcha(phone);
        } else {
            ToastUtils.showToast(this, "请输入你的手机号");
        }

    }

    private void getCaptcha(final String phone) {
        // The progress dialog is dismissed in onFinish, which runs after both success and failure.
        ProgressDialogUtil.show(this);
        NetworkUtils.checkNetwork();
        RequestParams params = new RequestParams();
        final String areaCode = areaCodeTextView.getText().toString();
        // The area code is the displayed text, with "+" turned into "00" and prepended. For
        // example, "+852" and "12345678" give "0085212345678". With "+86" the phone number is sent
        // without a prefix.
        if (!areaCode.equals("+86")) {
            params.put("mobile", areaCode.replace("+", "00") + phone);
        } else {
            params.put("mobile", phone);
        }
        // "type" is always 1. "ext" is "1" in registration mode and "2" in reset mode.
        params.put("type", 1);
        if (type == 0) {
            params.put("ext", "1");
        } else {
            params.put("ext", "2");
        }
        String url = "https://api5.app.example/version5.0/user/captcha.php";
        ApiClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(CaptchaActivity.this, "操作失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // If the parse fails, or returns null and the next line dereferences it, the
                    // exception lands in the catch below and the "数据异常" toast is shown.
                    ResultInfo result = com.alibaba.fastjson.JSON.parseObject(responseString, ResultInfo.class);
                    if (result.isSuccess()) {
                        ToastUtils.showToast(CaptchaActivity.this, "短信验证码已经发送");
                        Intent intent = new Intent();
                        // Both flows pass the raw phone and the displayed area code, including its
                        // "+", so the next screen can rebuild the same number.
                        if (type == 1) {//重置密码
                            intent.setClass(CaptchaActivity.this, ResetPwdActivity.class);
                            intent.putExtra("extra_phone", phone);
                            intent.putExtra("extra_area_code", areaCode);
                        } else {//注册的流程
                            intent.setClass(CaptchaActivity.this, RegisterActivity.class);
                            intent.putExtra("extra_phone", phone);
                            intent.putExtra("extra_area_code", areaCode);
                        }
                        startActivity(intent);
                    } else {
                        // On failure the server's own error message is shown, and the screen stays
                        // open for a retry.
                        ToastUtils.showToast(CaptchaActivity.this, result.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(CaptchaActivity.this, "数据异常");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ProgressDialogUtil.dismiss();
            }
        });
    }

    @Override
    public void code(String code) {
        // Replaces the displayed code chosen in AreaCodeDialog. Nothing is sent until the user
        // taps send.
        areaCodeTextView.setText(code);
    }

    @Override
    public void input() {
        // Hands AreaEditDialog the same TextView that getCaptcha reads the area code from.
        areaEditDialog.setTextView(areaCodeTextView);
        areaEditDialog.show();
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every registered action is handled the same way, without checking which one arrived.
            finish();
        }
    }
}
