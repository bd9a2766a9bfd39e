/*
 * Resets the password of a phone number passed in by the launching Intent: the user enters the SMS
 * captcha and the new password twice, and resetPassword posts them to a forgot-password endpoint.
 * progressLogic reads the phone extras and starts a 60-second countdown on mHandler, and the
 * resend link in timeTextView works only after the countdown has cleared isTiming.
 * afterTextChanged colours the submit button green when all three fields are filled and gray
 * otherwise. On success the activity broadcasts user_reset_pwd_complete and finishes.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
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
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

/**
 * 重置密码Activity
 */
public class ResetPwdActivity extends BaseActivity implements TextWatcher {

    private static final String TAG = ResetPwdActivity.class.getSimpleName();

    // Extra
    public static final String EXTRA_PHONE = "extra_phone";
    /**
     * Keys for the phone number and its area code, for example "+86", read by getIntentData.
     */
    public static final String EXTRA_AREA_CODE = "extra_area_code";

    // Views
    private View backView;
    private TextView titleTextView;
    private EditText captchaEditText;
    private EditText newPasswordEditText;
    private EditText surePasswordEditText;
    private TextView timeTextView;
    private TextView commitView;

    private String phoneString;
    /**
     * Both come from the Intent extras; the request methods concatenate them into the mobile
     * parameter.
     */
    private String areaCode;

    // 用于计时
    private Handler mHandler;
    /**
     * Seconds left in the countdown; onClickEvent allows a resend only when this is back at 60 and
     * isTiming is false.
     */
    private int time = 60;
    /**
     * Starts true, so a resend is refused until the countdown has run at least once.
     */
    private boolean isTiming = true;

    /**
     * Ticks once a second: from 60 the first run shows 59 and the sixtieth shows 0, then time
     * resets to 60, the resend prompt appears and isTiming is cleared. The repost after that reset
     * queues one last run, which sees isTiming false and stops.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (isTiming) {
                time--;
                timeTextView.setText("验证码已发送:  " + time + "秒");
                if (time == 0) {
                    time = 60;
                    mHandler.removeCallbacks(this);
                    timeTextView.setText("收听语音验证码");
                    isTiming = false;
                }
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Guards against mHandler being null, then removes any queued tick so timerRunnable cannot
        // update timeTextView after destruction.
        if (mHandler != null) {
            mHandler.removeCallbacks(timerRunnable);
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_reset_pwd;
    }

    @Override
    protected void initView() {
        // Bound to the thread running initView, so the countdown's view updates run on that
        // thread.
        mHandler = new Handler();

        backView = findViewById(R.id.title_bar_back_view);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        captchaEditText = (EditText) findViewById(R.id.reset_pwd_captcha_edit);
        newPasswordEditText = (EditText) findViewById(R.id.reset_pwd_new_edit);
        surePasswordEditText = (EditText) findViewById(R.id.reset_pwd_sure_edit);
        timeTextView = (TextView) findViewById(R.id.reset_pwd_time_tx);
        commitView = (TextView) findViewById(R.id.reset_pwd_commit_view);

    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        captchaEditText.addTextChangedListener(this);
        newPasswordEditText.addTextChangedListener(this);
        surePasswordEditText.addTextChangedListener(this);
        timeTextView.setOnClickListener(this);
        commitView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        titleTextView.setText("重置密码");

        getIntentData();
    }

    @Override
    protected void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;
            case R.id.reset_pwd_commit_view:
                resetPassword();
                break;
            case R.id.reset_pwd_time_tx:
                // The resend is allowed only after the countdown has finished and reset time to
                // 60.
                if (time == 60 && !isTiming)
                    getCaptcha();
                break;
        }
    }


    /**********************
     * 工具方法开始
     *****************************/

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * All three EditTexts share this watcher, so each edit re-checks every field rather than only
     * the edited one.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // 根据输入是否完整切换提交按钮样式
        if (TextUtils.isEmpty(captchaEditText.getText())
                || TextUtils.isEmpty(newPasswordEditText.getText())
                || TextUtils.isEmpty(surePasswordEditText.getText())) {
            commitView.setBackgroundResource(R.drawable.gray_ovals_border_bg_register);
            commitView.setTextColor(Color.parseColor("#999999"));
        } else {
            commitView.setBackgroundResource(R.drawable.green_ovals_border_bg);
            commitView.setTextColor(Color.parseColor("#57AD68"));
        }
    }

    /**********************
     * 工具方法结束
     *****************************/


    /**********************
     * 网络访问代码开始
     *****************************/

    /**
     * get extra data
     */
    private void getIntentData() {
        areaCode = getIntent().getStringExtra(EXTRA_AREA_CODE);
        // A missing or empty phone only shows a toast; isTiming stays true, so the resend link
        // stays disabled.
        phoneString = getIntent().getStringExtra(EXTRA_PHONE);

        if (!TextUtils.isEmpty(phoneString)) {
            // 发送获得短信开始计时
            mHandler.post(timerRunnable);
            isTiming = true;
        } else {
            ToastUtils.showToast(this, "未获取到手机号");
        }
    }

    /**
     * 发送验证码
     */
    private void getCaptcha() {
        // Sends type 2 with ext "2"; on success the countdown is restarted.
        if (isTiming) {
            ToastUtils.showToast(ResetPwdActivity.this, "请稍后再试");
        } else {

            NetworkUtils.prepareRequest();
            RequestParams rp = new RequestParams();
            // Outside +86 the plus becomes 00, so +852 is sent as a 00852 prefix before the phone
            // number; for +86 the bare number is sent.
            if (!areaCode.equals("+86")) {
                rp.put("mobile", areaCode.replace("+", "00") + phoneString);
            } else {
                rp.put("mobile", phoneString);
            }
            rp.put("type", 2);
            rp.put("ext", "2");
            ApiClient.post("https://api.service.example/version5.0/user/captcha.php", rp, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ToastUtils.showToast(ResetPwdActivity.this, "数据异常");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    LogUtil.info(TAG, responseString + "");

                    try {
                        ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                        if (resultInfo.isSuccess()) {
                            // post only queues the tick, so isTiming is already true when it first
                            // runs.
                            mHandler.post(timerRunnable);
                            isTiming = true;
                        } else {
                            ToastUtils.showToast(ResetPwdActivity.this, resultInfo.getErrorMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(ResetPwdActivity.this, "数据异常");
                    }
                }
            });
        }
    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        String captcha = captchaEditText.getText().toString();
        String newPassword = newPasswordEditText.getText().toString();
        String surePassword = surePasswordEditText.getText().toString();

        // All three fields must be non-empty, and the two passwords must match, before any request
        // is sent.
        if (TextUtils.isEmpty(captcha)
                || TextUtils.isEmpty(newPassword)
                || TextUtils.isEmpty(surePassword)) {
            ToastUtils.showToast(this, "请输入完整信息 ");
            return;
        }

        if (!newPassword.equals(surePassword)) {
            ToastUtils.showToast(this, "两次密码输入不一致");
            return;
        }

        // Dismissed in onFinish after either outcome of the request.
        ProgressDialogUtil.show(this);

        NetworkUtils.prepareRequest();

        RequestParams rp = new RequestParams();
        if (!areaCode.equals("+86")) {
            // Here the plus is only removed, so +852 becomes 852 before the number, unlike the 00
            // prefix in getCaptcha.
            rp.put("mobile", areaCode.replace("+", "") + phoneString);
        } else {
            rp.put("mobile", phoneString);
        }
        // surePassword equals newPassword at this point because of the check above.
        rp.put("pwd", surePassword);
        rp.put("captcha", captcha);

        ApiClient.post("https://api.service.example/version5.0/user/forgotPass.php", rp, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(ResetPwdActivity.this, "数据异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil.info(TAG, responseString);

                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        ToastUtils.showToast(ResetPwdActivity.this, "密码修改成功");
                        // 发送重置密码完成广播
                        Intent intent = new Intent();
                        // The user_reset_pwd_complete broadcast lets listening screens react
                        // before this activity finishes.
                        intent.setAction("user_reset_pwd_complete");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        ToastUtils.showToast(ResetPwdActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(ResetPwdActivity.this, "数据异常");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after either onSuccess or onFailure.
                ProgressDialogUtil.dismiss();
            }
        });
    }
}
