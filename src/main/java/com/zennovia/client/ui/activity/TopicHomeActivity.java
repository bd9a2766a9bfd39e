/*
 * Shows a screen whose title bar reads 话题 and TOPIC and that closes itself when the title bar's
 * back view is clicked.
 */
package com.zennovia.client.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.zennovia.client.R;

public class TopicHomeActivity extends BaseActivity {


    private TextView chTitleTextView; // 中文标题文本控件
    private TextView enTitleTextView; // 英文标题文本控件
    private View backView; // 返回按钮

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_topic_home;
    }

    @Override
    protected void initView() {
        chTitleTextView = (TextView) findViewById(R.id.fragment_center_title_bar_ch_title);
        enTitleTextView = (TextView) findViewById(R.id.fragment_center_title_bar_en_title);
        backView = findViewById(R.id.fragment_center_title_bar_back_view);

    }

    @Override
    protected void setListener() {
        // Passing the activity itself as listener means BaseActivity must implement
        // View.OnClickListener.
        backView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        // The Chinese and English titles are fixed strings set in code rather than taken from the
        // layout.
        chTitleTextView.setText("话题");
        enTitleTextView.setText("TOPIC");

    }

    @Override
    protected void onClickEvent(View view) {
        switch (view.getId()) {
            // Only the back view is handled here; a click from any other view id falls through the
            // switch and does nothing.
            case R.id.fragment_center_title_bar_back_view:
                finish();
                break;
        }

    }
}
