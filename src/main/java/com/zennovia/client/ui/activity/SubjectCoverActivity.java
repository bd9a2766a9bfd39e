/*
 * Shows a subject's cover and, when the contents image is tapped, opens SubjectActivity with the
 * type and id this screen was launched with; the back view just closes it.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.zennovia.client.R;

public class SubjectCoverActivity extends BaseActivity {

    private ImageView contentsImageView;
    private View backView;
    private String id;
    private int type;

    /**
     * Same key strings as SubjectActivity's constants, which is what lets SubjectActivity read the
     * forwarded values.
     */
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_ID = "extra_id";

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_subject_cover;
    }

    @Override
    protected void initView() {
        contentsImageView = (ImageView) findViewById(R.id.subject_cover_contents_img);
        backView = findViewById(R.id.title_bar_back_view);
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        contentsImageView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        getIntentData();
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;

            case R.id.subject_cover_contents_img:
                Intent intent = new Intent(SubjectCoverActivity.this, SubjectActivity.class);
                intent.putExtra(EXTRA_TYPE, type);
                intent.putExtra(EXTRA_ID, id);
                startActivity(intent);
                break;
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // type defaults to 1 when absent, the same default SubjectActivity uses; id is null when
        // the extra is missing.
        type = intent.getIntExtra(EXTRA_TYPE, 1);
        id = intent.getStringExtra(EXTRA_ID);
    }
}
