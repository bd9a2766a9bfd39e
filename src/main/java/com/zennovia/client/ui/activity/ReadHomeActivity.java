package com.zennovia.client.ui.activity;

import android.view.View;

import com.zennovia.client.R;
import com.zennovia.client.ui.fragment.ReadFragment;

/**
 * The Reading channel: hosts ReadFragment, whose back view finishes this screen.
 */
public class ReadHomeActivity extends BaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_read_home;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void progressLogic() {
        if (getSupportFragmentManager().findFragmentById(R.id.read_home_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.read_home_container, new ReadFragment()).commit();
        }
    }

    @Override
    protected void onClickEvent(View v) {
    }
}
