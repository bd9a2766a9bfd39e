/*
 * Hosts MusicListFragment inside music_list_content and nothing else. The listener, logic and
 * click hooks are empty because the fragment drives the screen.
 */
package com.zennovia.client.ui.activity;

import android.view.View;

import com.zennovia.client.R;
import com.zennovia.client.ui.fragment.MusicListFragment;

/**
 * All shared music: holds MusicListFragment (hot and new tabs), whose own title bar closes this
 * screen.
 */
public class MusicListActivity extends BaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_music_list;
    }

    @Override
    protected void initView() {
        // After a configuration change the fragment manager restores the earlier fragment. A new
        // one is added only when the container is empty, so two lists never stack.
        if (getSupportFragmentManager().findFragmentById(R.id.music_list_content) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.music_list_content, new MusicListFragment()).commit();
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void progressLogic() {

    }

    @Override
    protected void onClickEvent(View v) {

    }
}
