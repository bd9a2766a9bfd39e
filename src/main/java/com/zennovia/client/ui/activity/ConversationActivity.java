/*
 * Hosts the conversation list fragment supplied by the app's IM kit under a fixed title, with a
 * back button that closes the screen.
 */
package com.zennovia.client.ui.activity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;

public class ConversationActivity extends BaseActivity {
    private TextView titleTextView;
    private View backView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_conversation;
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        backView = findViewById(R.id.title_bar_back_view);
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        titleTextView.setText("片邮");
        createFragment();
    }

    @Override
    protected void onClickEvent(View view) {
        // The back view is the only registered click target, so any click finishes the activity.
        finish();
    }

    // 创建列表
    private void createFragment() {
        // If the IM kit is not available, no fragment is added and the container stays empty.
        if (GlobalApp.mApp.getIMKit() != null) {
            Fragment fragment = GlobalApp.mApp.getIMKit().getConversationFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.conversation_container, fragment).commit();
        }
    }
}
