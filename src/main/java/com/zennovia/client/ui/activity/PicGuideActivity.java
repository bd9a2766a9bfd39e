/*
 * Runs a four-page picture guide: a ViewPager shows four drawables through GuidePagerAdapter, and
 * a row of four dot indicators, built in code, marks the current page. initView finds the pager
 * and dot container and creates the dots, then sets the adapter; progressLogic highlights the
 * first dot and registers a listener that swaps dot images whenever a page is selected, so it
 * depends on initView having created the dots. start() leaves the guide for MainActivity.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennovia.client.R;
import com.zennovia.client.adapter.GuidePagerAdapter;

public class PicGuideActivity extends BaseActivity {

    private ViewPager viewPager;
    /**
     * One dot per guide page, in page order; onPageSelected addresses them by positions 0 to 3.
     */
    private ImageView mOneDot, mTwoDot, mThreeDot, mForDot;
    private LinearLayout mLinearLayout;
    private int mDistance;

    @Override
    protected int getLayoutResource() {
        openFullScreen();
        return R.layout.activity_pic_guide;
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.activity_pic_guide_viewpager);
        mLinearLayout = (LinearLayout) findViewById(R.id.in_ll);
        // The dots must exist before progressLogic and the page listener touch them.
        addDots();
        // The four drawables here match the four dots; a fifth page would scroll, but no case in
        // onPageSelected would update the dots for it.
        viewPager.setAdapter(new GuidePagerAdapter(this, new int[]{
                R.drawable.ic_pic_guide_1, R.drawable.ic_pic_guide_2,
                R.drawable.ic_pic_guide_3, R.drawable.ic_pic_guide_4}));

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void progressLogic() {
        // The pager starts on page 0 without a selection callback, so the first dot is highlighted
        // by hand.
        mOneDot.setImageResource(R.drawable.ic_pic_guide_select);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int p) {
                // Each case lights exactly one dot and resets the other three, so the old
                // highlight is cleared wherever the user came from; jumping from page 3 to page 1
                // clears the fourth dot and lights the second.
                switch (p) {
                    case 0:
                        mOneDot.setImageResource(R.drawable.ic_pic_guide_select);
                        mTwoDot.setImageResource(R.drawable.ic_pic_guide);
                        mThreeDot.setImageResource(R.drawable.ic_pic_guide);
                        mForDot.setImageResource(R.drawable.ic_pic_guide);
                        break;
                    case 1:
                        mOneDot.setImageResource(R.drawable.ic_pic_guide);
                        mTwoDot.setImageResource(R.drawable.ic_pic_guide_select);
                        mThreeDot.setImageResource(R.drawable.ic_pic_guide);
                        mForDot.setImageResource(R.drawable.ic_pic_guide);
                        break;
                    case 2:
                        mOneDot.setImageResource(R.drawable.ic_pic_guide);
                        mTwoDot.setImageResource(R.drawable.ic_pic_guide);
                        mThreeDot.setImageResource(R.drawable.ic_pic_guide_select);
                        mForDot.setImageResource(R.drawable.ic_pic_guide);
                        break;
                    case 3:
                        mOneDot.setImageResource(R.drawable.ic_pic_guide);
                        mTwoDot.setImageResource(R.drawable.ic_pic_guide);
                        mThreeDot.setImageResource(R.drawable.ic_pic_guide);
                        mForDot.setImageResource(R.drawable.ic_pic_guide_select);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int s) {

            }
        });
    }


    @Override
    protected void onClickEvent(View view) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void start() {
        // Finishing right after starting MainActivity drops the guide from the back stack, so Back
        // from MainActivity does not return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void addDots() {
        mOneDot = new ImageView(this);
        // Every dot starts in the unselected image; progressLogic then marks the first.
        mOneDot.setImageResource(R.drawable.ic_pic_guide);
        // One params object is shared by all four dots, giving each a 40-pixel right margin; the
        // last dot keeps that gap too, so the row sits slightly left of center if the container
        // centers it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 0, 40, 0);
        mLinearLayout.addView(mOneDot, params);
        mTwoDot = new ImageView(this);
        mTwoDot.setImageResource(R.drawable.ic_pic_guide);
        mLinearLayout.addView(mTwoDot, params);
        mThreeDot = new ImageView(this);
        mThreeDot.setImageResource(R.drawable.ic_pic_guide);
        mLinearLayout.addView(mThreeDot, params);
        mForDot = new ImageView(this);
        mForDot.setImageResource(R.drawable.ic_pic_guide);
        mLinearLayout.addView(mForDot, params);
    }


}
