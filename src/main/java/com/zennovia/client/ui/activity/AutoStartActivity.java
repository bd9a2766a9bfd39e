/*
 * Lets the user turn a once-a-day alarm on or off and choose its hour and minute. The enabled flag
 * and the chosen time are kept in preferences. initView restores the switch and the picker from
 * those preferences. Turning the switch off cancels the alarm and stores the flag as false.
 * Pressing the confirm button schedules a repeating RTC_WAKEUP alarm aimed at AlarmReceiver, then
 * stores the flag and the time. scheduleAlarm and cancelAlarm build the same broadcast
 * PendingIntent, so a cancel matches the alarm that was set.
 */
package com.zennovia.client.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.zennovia.client.R;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.receiver.AlarmReceiver;
import com.zennovia.client.view.SwitchButton;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class AutoStartActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = AutoStartActivity.class.getSimpleName();

    private TimePicker timePicker;
    private Button sureButton;
    private SwitchButton switchButton;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_autostart_layout;
    }

    @Override
    protected void initView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        timePicker = (TimePicker) findViewById(R.id.auto_start_timePicker);
        // This only changes how the picker is shown; getCurrentHour still yields 0 to 23, which is
        // the range Calendar.HOUR_OF_DAY expects.
        timePicker.setIs24HourView(true);

        sureButton = (Button)findViewById(R.id.auto_start_sure_btn);
        switchButton = (SwitchButton)findViewById(R.id.auto_start_switch_button);


        // The same key is written by scheduleAlarm (true) and by onCheckedChanged (false), so this
        // reflects the last confirm or switch-off.
        boolean autoStart = PreferenceUtils.getBoolean("com.zennovia.client.auto.start", false);
        switchButton.setChecked(autoStart);

        if(autoStart){
            timePicker.setVisibility(View.VISIBLE);
            sureButton.setVisibility(View.VISIBLE);

            // These are the values scheduleAlarm saved from the picker the last time the user
            // confirmed.
            int hour = PreferenceUtils.getInt("auto_start_hour");
            int minute = PreferenceUtils.getInt("auto_start_minute");
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        }else{
            // When disabled, the screen cancels on every open, so no alarm with the matching
            // PendingIntent stays registered.
            cancelAlarm();
            timePicker.setVisibility(View.GONE);
            sureButton.setVisibility(View.GONE);
        }


        LogUtil.debug(TAG,timePicker.getCurrentHour() + "");

    }

    @Override
    protected void setListener() {
        sureButton.setOnClickListener(this);
        switchButton.setOnCheckedChangeListener(this);
    }

    @Override
    protected void progressLogic() {

    }


    /**
     * In setListener this activity is the click listener only for sureButton, so the clicked view
     * is not checked.
     */
    @Override
    protected void onClickEvent(View v) {
        scheduleAlarm();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityNavigator.finish(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for a repeat count of zero means a held key finishes the screen only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ActivityNavigator.finish(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the switch on only reveals the controls; the enabled flag is saved only when the
        // user confirms through scheduleAlarm.
        if(isChecked){
            timePicker.setVisibility(View.VISIBLE);
            sureButton.setVisibility(View.VISIBLE);
        }else{
            cancelAlarm();
            timePicker.setVisibility(View.GONE);
            sureButton.setVisibility(View.GONE);
            PreferenceUtils.putBoolean("com.zennovia.client.auto.start",isChecked);
        }
    }

    private void scheduleAlarm(){
        // Builds today's date at the picked hour and minute, with seconds and milliseconds zeroed
        // so the alarm fires on the minute.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.set(Calendar.HOUR_OF_DAY,timePicker.getCurrentHour());
        cal.set(Calendar.MINUTE,timePicker.getCurrentMinute());
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);

        long nowTime = System.currentTimeMillis();
        long startTime = cal.getTimeInMillis();

        // 今天的时间已过，则从明天开始
        if(nowTime>startTime){
            cal.add(Calendar.DAY_OF_MONTH,1);
            startTime = cal.getTimeInMillis();
        }

        Intent intent = new Intent(this,AlarmReceiver.class);
        // Request code 0, flags 0 and the same component are also used in cancelAlarm, so the two
        // PendingIntents match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,0,intent,0);

        long delayTime = startTime - nowTime;

        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        LogUtil.debug(TAG,delayTime+"");
        // The first trigger is startTime plus the few milliseconds spent since nowTime was read;
        // the interval 24*60*60*1000 is one day in milliseconds.
        am.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+delayTime,24*60*60*1000,pendingIntent);

        ToastUtils.show(this,"定时已经设置成功");
        // The enabled flag is saved only after the alarm has been handed to AlarmManager.
        PreferenceUtils.putBoolean("com.zennovia.client.auto.start",true);

        // The time is stored so that initView can put the picker back to it on the next open.
        PreferenceUtils.putInt("auto_start_hour",timePicker.getCurrentHour());
        PreferenceUtils.putInt("auto_start_minute",timePicker.getCurrentMinute());
    }

    /**
     * AlarmManager.cancel removes any alarm whose PendingIntent matches this one; if none is set,
     * the call does nothing.
     */
    private void cancelAlarm(){
        Intent intent = new Intent(this,AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,0,intent,0);
        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        am.cancel(pendingIntent);

    }
}
