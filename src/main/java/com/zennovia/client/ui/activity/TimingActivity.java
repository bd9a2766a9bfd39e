/*
 * Shows a list through a TimingAdapter. When the global player service exists and reports a
 * positive timing, that value is given to the adapter through setTime before the list is bound.
 * The back view closes the screen, and the public closeActivity lets other code close it as well.
 */
package com.zennovia.client.ui.activity;

import android.view.View;
import android.widget.ListView;

import com.zennovia.client.R;
import com.zennovia.client.adapter.TimingAdapter;
import com.zennovia.client.app.GlobalApp;

public class TimingActivity extends BaseActivity {

    private static final String TAG = TimingActivity.class.getSimpleName();

    private View backView;
    private ListView listView;

    private TimingAdapter adapter;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_timing;
    }

    @Override
    protected void initView() {
        backView = findViewById(R.id.title_bar_back_view);
        listView = (ListView) findViewById(R.id.timing_list);
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        adapter = new TimingAdapter(this);
        // If there is no service, or its timing is 0 or less, the adapter is bound without
        // setTime.
        if (GlobalApp.mApp.getPlayerService() != null) {
            if (GlobalApp.mApp.getPlayerService().getTiming() > 0) {
                adapter.setTime(GlobalApp.mApp.getPlayerService().getTiming());
            }
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;
        }
    }

    public void closeActivity() {
        finish();
    }
}
