/*
 * Edits the timer settings held in the app-wide PlayerController: a switch turns the timer on or
 * off, and a radio group picks 10, 20, 30, 60 or 90 minutes, stored as milliseconds. progressLogic
 * copies the controller's current state into the widgets and shows the choices only when the timer
 * is on. Each choice row forwards its click to onClickEvent, which checks the matching radio
 * button; the group's change callback then calls setTimer, so the time is written in one place.
 * onResume and onPause open and close the MobclickAgent session.
 */
package com.zennovia.client.ui.activity;

import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.player.PlayerController;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.view.SwitchButton;
import com.umeng.analytics.MobclickAgent;

/**
 * 定时器
 * 
 */
public class TimerActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

	private RadioGroup timerRadioGroup;
	private SwitchButton switchButton;
	private View timerLayout;
	/**
	 * The shared PlayerController; every change is written straight to it and no separate save
	 * step exists here.
	 */
	private PlayerController config;
	/**
	 * Clickable rows around the radio buttons, each mapped to its button in onClickEvent.
	 */
	private View timer10MinLayout;
	private View timer20MinLayout;
	private View timer30MinLayout;
	private View timer60MinLayout;
	private View timer90MinLayout;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_timer;
	}

	@Override
	protected void initView() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		timerRadioGroup = (RadioGroup) findViewById(R.id.timer_radio_group);
		switchButton = (SwitchButton) findViewById(R.id.timer_switch_button);
		timerLayout = findViewById(R.id.timer_layout);
		timer10MinLayout = findViewById(R.id.timer_10_min_layout);
		timer20MinLayout = findViewById(R.id.timer_20_min_layout);
		timer30MinLayout = findViewById(R.id.timer_30_min_layout);
		timer60MinLayout = findViewById(R.id.timer_60_min_layout);
		timer90MinLayout = findViewById(R.id.timer_90_min_layout);
		// 初始配置

		config = GlobalApp.getPlayerController();
	}

	@Override
	protected void setListener() {
		timerRadioGroup.setOnCheckedChangeListener(this);
		switchButton.setOnCheckedChangeListener(this);
		// Row clicks go to onClickEvent, which checks the matching radio button, so the whole row
		// works as the target.
		timer10MinLayout.setOnClickListener(this);
		timer20MinLayout.setOnClickListener(this);
		timer30MinLayout.setOnClickListener(this);
		timer60MinLayout.setOnClickListener(this);
		timer90MinLayout.setOnClickListener(this);
	}

	@Override
	protected void progressLogic() {
		// The choices are visible only while the timer is enabled, matching what onCheckedChanged
		// does when the switch is toggled.
		if (config.isTimerEnabled()) {
			switchButton.setChecked(true);
			timerLayout.setVisibility(View.VISIBLE);
		} else {
			switchButton.setChecked(false);
			timerLayout.setVisibility(View.GONE);
		}
		syncRadioGroup();
	}

	/**
	 * Resume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Pause
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 设置时间按钮为选中
	 */
	private void syncRadioGroup() {
		// Matches the stored milliseconds against each choice, e.g. 1000*60*30 = 1,800,000 checks
		// the 30-minute button; any other value checks nothing and leaves the group as the layout
		// set it.
		switch (config.getTimerTime()) {
		case 1000 * 60 * 10:
			// If the group listener is already attached, this check also runs onCheckedChanged,
			// which writes the same value back to the controller.
			timerRadioGroup.check(R.id.timer_10_min);
			break;
		case 1000 * 60 * 20:
			timerRadioGroup.check(R.id.timer_20_min);
			break;
		case 1000 * 60 * 30:
			timerRadioGroup.check(R.id.timer_30_min);
			break;
		case 1000 * 60 * 60:
			timerRadioGroup.check(R.id.timer_60_min);
			break;
		case 1000 * 60 * 90:
			timerRadioGroup.check(R.id.timer_90_min);
			break;
		}
	}

	private void setTimer(int time) {
		// Takes milliseconds, e.g. 90 minutes arrives as 5,400,000.
		config.setTimerTime(time);
	}

	@Override
	protected void onClickEvent(View v) {
		// Only checks the radio button; the time itself is stored when the group reports the
		// change.
		switch (v.getId()) {
		case R.id.timer_10_min_layout:
			timerRadioGroup.check(R.id.timer_10_min);
			break;
		case R.id.timer_20_min_layout:
			timerRadioGroup.check(R.id.timer_20_min);
			break;
		case R.id.timer_30_min_layout:
			timerRadioGroup.check(R.id.timer_30_min);
			break;
		case R.id.timer_60_min_layout:
			timerRadioGroup.check(R.id.timer_60_min);
			break;
		case R.id.timer_90_min_layout:
			timerRadioGroup.check(R.id.timer_90_min);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids that match no choice, including the -1 reported when the group is cleared, leave the
		// stored time unchanged.
		switch (checkedId) {
		case R.id.timer_10_min:
			setTimer(1000 * 60 * 10);
			break;
		case R.id.timer_20_min:
			setTimer(1000 * 60 * 20);
			break;
		case R.id.timer_30_min:
			setTimer(1000 * 60 * 30);
			break;
		case R.id.timer_60_min:
			setTimer(1000 * 60 * 60);
			break;
		case R.id.timer_90_min:
			setTimer(1000 * 60 * 90);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Toggling only flips the enabled flag and visibility; the previously chosen time stays
		// stored.
		config.setTimerEnabled(isChecked);
		if (isChecked) {
			timerLayout.setVisibility(View.VISIBLE);
		} else {
			timerLayout.setVisibility(View.GONE);
		}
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == 4 && event.getRepeatCount() == 0) {
			ActivityNavigator.finishActivity(this);
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

}
