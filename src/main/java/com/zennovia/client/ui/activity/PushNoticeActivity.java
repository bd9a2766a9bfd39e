/*
 * Shows three on/off switches for push settings, each stored as a preference boolean that defaults
 * to true. setData draws all three icons from the stored values when the screen opens. Each tap
 * flips its preference and icon. For the hot and message switches, the tap also updates JPush tags
 * or the alias and logs whether that worked. The preference and icon change at once, whatever
 * JPush later reports.
 */
package com.zennovia.client.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.PreferenceUtils;

import java.util.HashSet;
import java.util.Set;

public class PushNoticeActivity extends BaseActivity {
	
	private final static String TAG = PushNoticeActivity.class.getSimpleName();

	private TextView titleTextView;
	private View backView;
	/**
	 * Switch icons, each showing ic_on or ic_off for its preference.
	 */
	private ImageView messageImageView, hotImageView, secretImageView;
	
	@Override
	protected int getLayoutResource() {
		
		return R.layout.activity_push_notice;
	}

	@Override
	protected void initView() {
		
		titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
		backView = findViewById(R.id.title_bar_back_view);
		hotImageView = (ImageView) findViewById(R.id.push_notice_hot_img);
		messageImageView = (ImageView) findViewById(R.id.push_notice_message_img);
		secretImageView = (ImageView) findViewById(R.id.push_notice_secret_img);

		
	}

	@Override
	protected void setListener() {
		
		backView.setOnClickListener(this);
		messageImageView.setOnClickListener(this);
		hotImageView.setOnClickListener(this);
		secretImageView.setOnClickListener(this);
	}

	@Override
	protected void progressLogic() {
		
		titleTextView.setText("消息推送");
		
		setData();
	}

	@Override
	protected void onClickEvent(View v) {
		
		switch (v.getId()) {
		
			case R.id.title_bar_back_view:
				finish();
				break;
				
			case R.id.push_notice_hot_img:
				changeHot();
				break;
				
			case R.id.push_notice_message_img:
				changeMessage();
				break;
			case R.id.push_notice_secret_img:
				changeSecret();
				break;
		}
		
	}
	
	/**
	 * Only the preference and the icon change here; no JPush call is made for this switch.
	 */
	private void changeSecret() {
		boolean isSecretEnabled = PreferenceUtils.getBooleanOrDefault(
				"com.zennovia.client.secret_timeline_feed", true);
		if (isSecretEnabled) {
			secretImageView.setImageResource(R.drawable.ic_off);
		} else {
			secretImageView.setImageResource(R.drawable.ic_on);
		}
		PreferenceUtils.putBoolean("com.zennovia.client.secret_timeline_feed", !isSecretEnabled);
	}
	
	/**
	 * A missing key counts as enabled, so on first use all three switches show as on.
	 */
	private void setData() {
		boolean isPushEnabled = PreferenceUtils.getBooleanOrDefault("com.zennovia.client.push", true);
		boolean isMessageEnabled = PreferenceUtils.getBooleanOrDefault("com.zennovia.client.message.push", true);
		boolean isSecretEnabled = PreferenceUtils.getBooleanOrDefault(
				"com.zennovia.client.secret_timeline_feed", true);
		if (isPushEnabled) {
			hotImageView.setImageResource(R.drawable.ic_on);
		} else {
			hotImageView.setImageResource(R.drawable.ic_off);
		}
		
		if (isMessageEnabled) {
			messageImageView.setImageResource(R.drawable.ic_on);
		} else {
			messageImageView.setImageResource(R.drawable.ic_off);
		}
		
		if (isSecretEnabled) {
			secretImageView.setImageResource(R.drawable.ic_on);
		} else {
			secretImageView.setImageResource(R.drawable.ic_off);
		}
	}
	
	/**
	 * Reads the stored value and writes its opposite, with true as default. Turning it off always
	 * sets an empty alias through JPush.
	 */
	private void changeMessage() {
		if (PreferenceUtils.getBooleanOrDefault("com.zennovia.client.message.push", true)) {
			PreferenceUtils.putBoolean("com.zennovia.client.message.push", false);
			messageImageView.setImageResource(R.drawable.ic_off);
			
			// 设置别名
			JPushInterface.setAlias(this, "", new TagAliasCallback() {
				
				@Override
				public void gotResult(int code, String alias, Set<String> tags) {
					
					// In each JPush callback, code 0 means success and anything else is logged as
					// failure; no setting is undone either way.
					if(code == 0) {
						LogUtil.d(TAG, "取消别名成功");
					} else {
						LogUtil.d(TAG, "取消别名失败");
					}
				}
			});
			
		} else {
			PreferenceUtils.putBoolean("com.zennovia.client.message.push", true);
			messageImageView.setImageResource(R.drawable.ic_on);
			
			// 设置别名
			if (GlobalApp.mApp.isLogin()) {
				JPushInterface.setAlias(this, GlobalApp.mApp.getUserInfo().getUid(), new TagAliasCallback() {
					
					@Override
					public void gotResult(int code, String alias, Set<String> tags) {
						
						if(code == 0) {
							LogUtil.d(TAG, "别名设置成功");
						} else {
							LogUtil.d(TAG, "别名设置失败");
						}
					}
				});
			}
			
		}
	}
	
	/**
	 * Flips the hot-push preference, with true as default. Turning it off replaces the device's
	 * JPush tags with an empty set; turning it on sets exactly one tag.
	 */
	private void changeHot() {
		if (PreferenceUtils.getBooleanOrDefault("com.zennovia.client.push", true)) {
			
			PreferenceUtils.putBoolean("com.zennovia.client.push", false);	
			hotImageView.setImageResource(R.drawable.ic_off);
			HashSet<String> set = new HashSet<>();
			
			// 不添加TAG
			JPushInterface.setTags(this, set, new TagAliasCallback() {
				
				@Override
				public void gotResult(int code, String alias, Set<String> tags) {
					
					if(code == 0) {
						LogUtil.d(TAG, "取消标签成功");
					} else {
						LogUtil.d(TAG, "取消标签失败");
					}
				}
			});
			
			
		} else {
			
			PreferenceUtils.putBoolean("com.zennovia.client.push", true);
			hotImageView.setImageResource(R.drawable.ic_on);
			
			Set<String> set = new HashSet<>();
			set.add("zennovia_boardcast");
			
			// 添加 TAG
			JPushInterface.setTags(this, set, new TagAliasCallback() {
				
				@Override
				public void gotResult(int code, String alias, Set<String> tags) {
					
					if(code == 0) {
						LogUtil.d(TAG, "标签设置成功");
					} else {
						LogUtil.d(TAG, "标签设置失败");
					}
				}
			});
		}
	}
}
