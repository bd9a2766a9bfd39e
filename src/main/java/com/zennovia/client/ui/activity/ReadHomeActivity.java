package com.zennovia.client.ui.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.zennovia.client.R;
import com.zennovia.client.ui.fragment.MusicFragment;
import com.zennovia.client.ui.fragment.RadioFragment;
import com.zennovia.client.ui.fragment.ReadFragment;

/**
 * A channel of MainActivity's channel panel: hosts ReadFragment, or RadioFragment or MusicFragment when
 * extra_type is "radio" or "music". Each fragment's back view finishes this screen.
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
            String type = getIntent().getStringExtra("extra_type");
            Fragment channel = "radio".equals(type) ? new RadioFragment() : "music".equals(type) ? new MusicFragment() : new ReadFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.read_home_container, channel).commit();
        }
    }

    @Override
    protected void onClickEvent(View v) {
    }
}
