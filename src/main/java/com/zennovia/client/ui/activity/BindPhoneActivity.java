/*
 * Binds a phone number to the user's account, or replaces the bound one, depending on the type
 * passed in the intent. The captcha button first asks the server whether the typed number already
 * belongs to a username. If it is free, or the user confirms in UnBindPhoneDialog, getCaptcha
 * requests a code and starts a 60-second countdown that mHandler drives by reposting
 * timerRunnable. Commit sends one of three requests; each success saves the updated UserInfo as
 * JSON in preferences and finishes. A shared TextWatcher keeps the captcha flag and button colors
 * in step with the inputs.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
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
import com.zennovia.client.model.PwdInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.ui.dialog.AreaCodeDialog;
import com.zennovia.client.ui.dialog.AreaEditDialog;
import com.zennovia.client.ui.dialog.UnBindPhoneDialog;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

public class BindPhoneActivity extends BaseActivity implements AreaCodeDialog.AreaCodeListener, UnBindPhoneDialog.UnBindPhoneListener {
	private static final String TAG = BindPhoneActivity.class.getSimpleName();
	public static final int EXTRA_VALUE_BIND_PHONE = 1;
	public static final int EXTRA_VALUE_CHANGE_PHONE = 2;
	public static final String EXTRA_TYPE = "extra_type";
	public static final String EXTRA_USER_INFO = "extra_user_info";
	public static final String EXTRA_OUID = "extra_ouid";
	public static final String EXTRA_SOURCE = "extra_source";
	private AreaCodeDialog areaCodeDialog;
	private AreaEditDialog areaEditDialog;
	private TextView areaCodeTextView;
	private View areaCodeView;
	private TextView titleTextView;
	private View backView;
	private EditText phoneEditText;
	private EditText captchaEditText;
	private EditText passwordEditText;
	private View captchaView;
	private View commitView;
	private TextView captchaTextView;
	private Handler mHandler;
	/**
	 * True only while the phone field is non-empty; set by textWatcher and checked before any
	 * captcha request is made.
	 */
	private boolean isEnableCaptcha;
	/**
	 * Seconds left in the countdown; it reads 60 only when no countdown is running, which the
	 * captcha gates rely on.
	 */
	private int time = 60;
	/**
	 * Set while a captcha request is in flight so a second tap cannot send another; cleared in
	 * onFinish whether the request succeeded or failed.
	 */
	private boolean isLoading;
	private boolean isTiming = false;
	/**
	 * Captcha type sent to the server: the first request sends 1, and every later one sends 2
	 * because both callers set it right after calling getCaptcha.
	 */
	private int type = 1;
	/**
	 * From EXTRA_TYPE; only EXTRA_VALUE_BIND_PHONE selects binding, and any other value, including
	 * the default 0, is handled as a change.
	 */
	private int valueType;
	private UserInfo userInfo;
	private String ouid;
	private int source;
	/**
	 * One countdown tick. The first post runs without delay, so the label shows 59 at once and
	 * reaches 0 after 59 more seconds. At 0 the time, label and isTiming are reset; the runnable
	 * is still reposted, but that next run sees isTiming false and ends the chain.
	 */
	private Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			if (isTiming) {
				time--;
				captchaTextView.setText("验证码已发送:  " + time + "秒");
				if (time == 0) {
					time = 60;
					mHandler.removeCallbacks(this);
					captchaTextView.setText("收听语音验证码");
					isTiming = false;
				}
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_bind_phone;
	}

	@Override
	protected void initView() {
		areaCodeDialog = new AreaCodeDialog(BindPhoneActivity.this);
		areaEditDialog = new AreaEditDialog(BindPhoneActivity.this,R.style.Dialog_Style);
		areaCodeTextView = (TextView) findViewById(R.id.bind_phone_area_code_tx);
		areaCodeView = findViewById(R.id.bind_phone_area_code_view);
		titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
		backView = findViewById(R.id.title_bar_back_view);
		phoneEditText = (EditText) findViewById(R.id.bind_phone_number_edit);
		captchaEditText = (EditText) findViewById(R.id.bind_phone_captcha_edit);
		passwordEditText = (EditText) findViewById(R.id.bind_phone_password_edit);
		captchaView = findViewById(R.id.bind_phone_captcha_view);
		commitView = findViewById(R.id.bind_phone_commit_view);
		captchaTextView = (TextView) findViewById(R.id.bind_phone_captcha_tx);
		// Created on the main thread, so timer ticks run there and can update views directly.
		mHandler= new Handler();
	}

	@Override
	protected void setListener() {
		backView.setOnClickListener(this);
		phoneEditText.addTextChangedListener(textWatcher);
		captchaEditText.addTextChangedListener(textWatcher);
		passwordEditText.addTextChangedListener(textWatcher);
		captchaView.setOnClickListener(this);
		commitView.setOnClickListener(this);
		areaCodeView.setOnClickListener(this);
		areaCodeDialog.setAreaCodeListener(this);
	}

	@Override
	protected void progressLogic() {
		titleTextView.setText("绑定手机号");
		getIntentData();
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
			case R.id.title_bar_back_view:
				finish();
				break;
			case R.id.bind_phone_area_code_view:
				areaCodeDialog.show();
				break;
			case R.id.bind_phone_captcha_view://验证码
				getUserNameByPhone();
				break;
			case R.id.bind_phone_commit_view://提交
				// Commit does nothing unless phone, password and captcha are all filled; the
				// commit button color set by textWatcher reflects the same test.
				if (!TextUtils.isEmpty(phoneEditText.getText()) && !TextUtils.isEmpty(passwordEditText.getText()) && !TextUtils.isEmpty(captchaEditText.getText())) {
					if (valueType == EXTRA_VALUE_BIND_PHONE) {//绑定
						// A non-empty ouid selects the oauth endpoint, which also receives ouid
						// and source.
						if (!TextUtils.isEmpty(ouid)) {//绑定第三方接口
							bindPhoneByOauth();
						}else{
							bindPhoneByEmail();
							//绑定邮箱账号接口
						}
					}else {//更改
						changePhone();
					}
				}
				break;
		}
	}

	private void getIntentData() {
		userInfo = (UserInfo) getIntent().getSerializableExtra(EXTRA_USER_INFO);
		if (userInfo == null) {
			ToastUtils.showToast(this, "数据错误");
			finish();
		}
		ouid = getIntent().getStringExtra(EXTRA_OUID);
		source = getIntent().getIntExtra(EXTRA_SOURCE, 0);
		valueType = getIntent().getIntExtra(EXTRA_TYPE, 0);
		if (valueType == EXTRA_VALUE_BIND_PHONE) {
			titleTextView.setText("绑定手机号");
		}else {
			titleTextView.setText("更换手机号");
		}
		// With an ouid the password field asks the user to set a login password; in every other
		// case it asks for the existing one.
		if (valueType == EXTRA_VALUE_BIND_PHONE) {
			if (!TextUtils.isEmpty(ouid)) {
				passwordEditText.setHint("设置登录密码");
			} else {
				passwordEditText.setHint("输入登录密码");
			}
		}else {
			passwordEditText.setHint("输入登录密码");
		}
	}

	private void getUserNameByPhone() {
		RequestParams params = new RequestParams();
		// The raw number is sent here, without the area code prefix that getMobile adds for the
		// captcha and bind requests.
		params.put("mobile",phoneEditText.getText().toString());
		ApiClient.request("https://api.example/version5.0/user/getUnameByMobile.php", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				ToastUtils.showToast(BindPhoneActivity.this,"系统异常请重试");
			}

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				try {
					ResultInfo resultInfo = JSON.parseObject(s,ResultInfo.class);
					if (resultInfo.isSuccess()) {
						UserInfo userInfo = JSON.parseObject(resultInfo.getData(),UserInfo.class);
						// An empty username means no account holds this number, so a captcha is
						// requested at once if the gate allows; otherwise the dialog shows who
						// owns it and the user can continue through unBind.
						if (TextUtils.isEmpty(userInfo.getUname())) {
							// The gate needs a non-empty phone field and no countdown running;
							// time equal to 60 with isTiming false means any earlier countdown has
							// fully ended.
							if (isEnableCaptcha && time == 60 && !isTiming) {
								getCaptcha(type);
								type = 2;
							}
						} else {
							UnBindPhoneDialog unBindPhoneDialog = new UnBindPhoneDialog(BindPhoneActivity.this,phoneEditText.getText().toString(),userInfo.getUname());
							unBindPhoneDialog.setUnBindPhoneListener(BindPhoneActivity.this);
							unBindPhoneDialog.show();
						}
					}else {
						ToastUtils.showToast(BindPhoneActivity.this,resultInfo.getErrorMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showToast(BindPhoneActivity.this,"数据异常");
				}
			}
		});
	}

	/**
	 * The number as typed, with the area code in front as 00 and its digits unless it is +86.
	 */
	private String getMobile() {
		// Example: area code "+852" and number "12345678" give "0085212345678"; with "+86" the
		// number is returned unchanged.
		String mobile = phoneEditText.getText().toString();
		String areaCode = areaCodeTextView.getText().toString();
		if (!areaCode.equals("+86")) {
			areaCode = areaCode.replace("+","00");
			mobile = areaCode+mobile;
		}
		return mobile;
	}

	private void getCaptcha(int type) {
		// Guards callers that reach here while a countdown is still running.
		if (isTiming) {
			ToastUtils.showToast(BindPhoneActivity.this,"请稍后再试");
			return;
		}
		if (!isLoading) {
			isLoading = true;
			RequestParams params = new RequestParams();
			params.put("mobile",getMobile());
			params.put("type",type);
			ApiClient.request("https://api.example/version5.0/user/captcha.php", params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
					ToastUtils.showToast(BindPhoneActivity.this,"系统异常请重试");
				}

				@Override
				public void onSuccess(int i, Header[] headers, String s) {
					LogUtil.log(TAG,s+"");
					try {
						ResultInfo resultInfo = JSON.parseObject(s,ResultInfo.class);
						if (resultInfo.isSuccess()) {
							// isTiming is set right after posting; the handler runs the tick later
							// on the main thread, so the first tick already sees it true.
							mHandler.post(timerRunnable);
							isTiming = true;
						}else {
							ToastUtils.showToast(BindPhoneActivity.this,resultInfo.getErrorMsg());
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.showToast(BindPhoneActivity.this,"数据异常");
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					isLoading = false;
				}
			});
		}
	}

	private void bindPhoneByEmail() {
		// The progress dialog shown here is dismissed in onFinish, which runs after both success
		// and failure.
		ProgressDialogUtil.show(this);
		RequestParams params = new RequestParams();
		params.put("uid",userInfo.getUid());
		params.put("mobile",getMobile());
		params.put("pwd",passwordEditText.getText().toString());
		params.put("captcha",captchaEditText.getText().toString());
		ApiClient.request("https://api.example/version5.0/user/bindMobileForEmail.php", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				ToastUtils.showToast(BindPhoneActivity.this,"系统异常请重试");
			}

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				ResultInfo resultInfo = JSON.parseObject(s,ResultInfo.class);
				if (resultInfo.isSuccess()) {
					PwdInfo pwdInfo = JSON.parseObject(resultInfo.getData(),PwdInfo.class);
					// The stored mobile is the number as typed, without the prefix sent to the
					// server, and the password comes from the server's reply.
					userInfo.setMobile(phoneEditText.getText().toString());
					userInfo.setPassword(pwdInfo.getPwd());
					// The saved JSON replaces the stored user info under this key, so later reads
					// of it get the new number and password.
					PreferenceUtils.putString("com.zennovia.client.userinfo", JSON.toJSONString(userInfo));
					ToastUtils.showToast(BindPhoneActivity.this,"手机号绑定成功");
					Intent intent = new Intent();
					intent.putExtra("mobile",userInfo.getMobile());
					// The caller receives the new number in the "mobile" extra.
					setResult(RESULT_OK,intent);
					finish();
				}else {
					ToastUtils.showToast(BindPhoneActivity.this,resultInfo.getErrorMsg());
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
	 * 绑定手机号
	 */
	private void bindPhoneByOauth() {
		ProgressDialogUtil.show(this);
		RequestParams params = new RequestParams();
		// Unlike bindPhoneByEmail, this also sends the third-party ouid and source along with the
		// uid.
		params.put("ouid",ouid);
		params.put("source",source);
		params.put("uid",userInfo.getUid());
		params.put("mobile",getMobile());
		params.put("pwd",passwordEditText.getText().toString());
		params.put("captcha",captchaEditText.getText().toString());
		ApiClient.request("https://api.example/version5.0/user/bindMobileForOauth.php", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				ToastUtils.showToast(BindPhoneActivity.this,"系统异常请重试");
			}

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				ResultInfo resultInfo = JSON.parseObject(s,ResultInfo.class);
				if (resultInfo.isSuccess()) {
					PwdInfo pwdInfo = JSON.parseObject(resultInfo.getData(),PwdInfo.class);
					userInfo.setMobile(phoneEditText.getText().toString());
					userInfo.setPassword(pwdInfo.getPwd());
					PreferenceUtils.putString("com.zennovia.client.userinfo", JSON.toJSONString(userInfo));
					ToastUtils.showToast(BindPhoneActivity.this,"手机绑定成功");
					ToastUtils.showToast(BindPhoneActivity.this,"晨光欢迎你");
					Intent intent = new Intent();
					// On success this path sends a login-complete broadcast instead of returning a
					// result to the caller.
					intent.setAction("user_login_complete");
					sendBroadcast(intent);
					finish();
				}else {
					ToastUtils.showToast(BindPhoneActivity.this,resultInfo.getErrorMsg());
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				ProgressDialogUtil.dismiss();
			}
		});
	}

	private void changePhone() {
		ProgressDialogUtil.show(this);
		RequestParams params = new RequestParams();
		// Builds the same prefixed number as getMobile; no uid is sent to this endpoint.
		String mobile = phoneEditText.getText().toString();
		String areaCode = areaCodeTextView.getText().toString();
		if (!areaCode.equals("+86")) {
			areaCode = areaCode.replace("+","00");
			mobile = areaCode+mobile;
		}
		params.put("mobile",mobile);
		params.put("pwd",passwordEditText.getText().toString());
		params.put("captcha",captchaEditText.getText().toString());
		ApiClient.request("https://api.example/version5.0/user/bindMobile.php", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				ToastUtils.showToast(BindPhoneActivity.this,"系统异常请重试");
			}

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				ResultInfo resultInfo = JSON.parseObject(s,ResultInfo.class);
				if (resultInfo.isSuccess()) {
					PwdInfo pwdInfo = JSON.parseObject(resultInfo.getData(),PwdInfo.class);
					userInfo.setMobile(phoneEditText.getText().toString());
					userInfo.setPassword(pwdInfo.getPwd());
					PreferenceUtils.putString("com.zennovia.client.userinfo", JSON.toJSONString(userInfo));
					ToastUtils.showToast(BindPhoneActivity.this,"手机绑定成功");
					Intent intent = new Intent();
					intent.putExtra("mobile",userInfo.getMobile());
					setResult(RESULT_OK,intent);
					finish();
				}else {
					ToastUtils.showToast(BindPhoneActivity.this,resultInfo.getErrorMsg());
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
	protected void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			// Removes any pending tick so timerRunnable does not touch the views after the
			// activity is gone.
			mHandler.removeCallbacks(timerRunnable);
		}
	}

	/**
	 * Called when the user confirms in UnBindPhoneDialog; applies the same gate as the free-number
	 * path before requesting a captcha and switching type to 2.
	 */
	@Override
	public void unBind() {
		if (isEnableCaptcha && time == 60 && !isTiming) {
			getCaptcha(type);
			type = 2;
		}
	}

	/**
	 * Declining in the dialog needs no action, and no captcha is requested.
	 */
	@Override
	public void cancel() {

	}

	/**
	 * Writes the picked area code into the label that getMobile and changePhone read when building
	 * the number.
	 */
	@Override
	public void code(String code) {
		areaCodeTextView.setText(code);
	}

	@Override
	public void input() {
		// The edit dialog is handed the label itself, so the code it accepts is written straight
		// into it.
		areaEditDialog.setTextView(areaCodeTextView);
		areaEditDialog.show();
	}

	/**
	 * Shared by all three inputs, so any edit re-evaluates both the captcha flag and the commit
	 * button color from the current contents of every field.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!TextUtils.isEmpty(phoneEditText.getText())) {
				captchaView.setBackgroundColor(getResources().getColor(R.color.color_57ad68));
				isEnableCaptcha = true;
			}else {
				captchaView.setBackgroundColor(getResources().getColor(R.color.color_333333));
				isEnableCaptcha = false;
			}
			if (!TextUtils.isEmpty(phoneEditText.getText()) && !TextUtils.isEmpty(passwordEditText.getText()) && !TextUtils.isEmpty(captchaEditText.getText())) {
				commitView.setBackgroundColor(getResources().getColor(R.color.color_57ad68));
			}else {
				commitView.setBackgroundColor(getResources().getColor(R.color.color_333333));
			}
		}
	};
}
