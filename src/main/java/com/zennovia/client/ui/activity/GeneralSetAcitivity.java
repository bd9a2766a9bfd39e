/*
 * Settings screen with two notification switches and a cache cleaner. progressLogic reads both
 * switches from PreferenceUtils, defaulting to on, and shows the size of the AppConstants.PIC_DIR
 * directory. onCheckedChanged writes each switch back under the same keys, and the broadcast
 * switch also subscribes to or unsubscribes from a MiPush topic. Tapping the clear-cache label
 * deletes that directory's contents on a worker thread behind a progress dialog. The up arrow and
 * the first Back press close the screen through ActivityNavigator.finishActivity.
 */
package com.zennovia.client.ui.activity;

import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.utils.FileUtil;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;

public class GeneralSetAcitivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private static final int DEFAULT_VALUE = 0;
    private CheckBox pushCheckBox,messageCheckBox;
    private TextView clearCacheView,cacheSizeView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_general_set;
    }

    @Override
    protected void initView() {
        pushCheckBox = (CheckBox)findViewById(R.id.hot_send_select);
        messageCheckBox = (CheckBox)findViewById(R.id.checkbox_msg_notification);
        clearCacheView = (TextView)findViewById(R.id.clear_rubish_tx);
        cacheSizeView = (TextView)findViewById(R.id.clear_size_tx);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("通用设置");
    }

    @Override
    protected void setListener() {
        pushCheckBox.setOnCheckedChangeListener(this);
        messageCheckBox.setOnCheckedChangeListener(this);
        clearCacheView.setOnClickListener(this);
    }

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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                ActivityNavigator.finishActivity(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void progressLogic() {
        // Both default to true, so a user who never touched the switches sees them on. The keys
        // must match the ones written in onCheckedChanged.
        boolean isMessagePush = PreferenceUtils.getBoolean("com.zennovia.client.message.push", true);
        boolean isHotPush = PreferenceUtils.getBoolean("com.zennovia.client.push", true);
        // setChecked calls an attached OnCheckedChangeListener only when the state changes; if the
        // listener is already attached, such a change writes the same value back and repeats the
        // MiPush call.
        messageCheckBox.setChecked(isMessagePush);
        pushCheckBox.setChecked(isHotPush);

        // If measuring or formatting fails, the error is only printed and the size label keeps its
        // layout text.
        try {
            String cacheSize = FileUtil.formatSize(FileUtil.getDirectorySize(new File(AppConstants.PIC_DIR)));
            cacheSizeView.setText(cacheSize);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()){
            case R.id.clear_rubish_tx:
                clearCache();
                // The label is reset right away, while deletion is still running on the worker
                // thread started by clearCache.
                cacheSizeView.setText("0KB");
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.hot_send_select:
                PreferenceUtils.putBoolean("com.zennovia.client.push",isChecked);
                // The stored flag and the MiPush topic subscription change together; the third
                // argument is passed as null in both calls.
                if(isChecked){
                    MiPushClient.subscribe(this, "zennovia_boardcast", null);
                }else {
                    MiPushClient.unsubscribe(this,"zennovia_boardcast",null);
                }
                break;
            case R.id.checkbox_msg_notification:
                // Only the preference is stored here; no push call accompanies this switch.
                PreferenceUtils.putBoolean("com.zennovia.client.message.push",isChecked);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            ActivityNavigator.finishActivity(this);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 清理缓存
     */
    private void clearCache() {
        // The dialog is dismissed on the main thread once deletion finishes.
        ProgressDialogUtil.show(this);
        // Deletion runs off the main thread so the progress dialog can stay on screen while files
        // are removed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.deleteDirectoryContents(AppConstants.PIC_DIR);
                // The toast must also be shown from the main thread, so it is posted there
                // together with the dismissal.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(GeneralSetAcitivity.this, "缓存已清除");
                        ProgressDialogUtil.dismiss();
                    }
                });
            }
        }).start();

    }
}
