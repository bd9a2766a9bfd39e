/*
 * Shows a settings screen: initView sets the title text, and setListener wires the back view, the
 * only control onClickEvent handles, to close the activity.
 */
package com.zennovia.client.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.zennovia.client.R;

/**
 * description:设置
 */
public class SetActivity extends BaseActivity {

    private TextView titleTextView;
    private View backView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_set;
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        backView = findViewById(R.id.title_bar_back_view);
        titleTextView.setText("设置");
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
    }

    /**
     * Nothing is loaded here; the screen's content comes from its layout alone.
     */
    @Override
    protected void progressLogic() {

    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;
        }
    }
}
