/*
 * A guide overlay that shows either a home guide or a feed guide, chosen by a type constant at
 * construction. The constructor inflates the layout, sets the window animation, binds the views
 * through ButterKnife and then makes the chosen guide visible. For the feed guide it also fades in
 * two images one after the other. Tapping the visible guide stores a per-guide preference flag,
 * hides the guide and dismisses the dialog.
 */
package com.zennovia.client.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennovia.client.R;
import com.zennovia.client.utils.PreferenceUtils;

/**
 * 引导页dialog
 */

public class GuideDialog extends Dialog {

    /**
     * Pass one of these as guideType; any other value leaves both guides as the layout defines
     * them.
     */
    public static final int GuideDialogTypeHome = 1;
    public static final int GuideDialogTypeFeed = 2;

    @BindView(R.id.include_dialog_guide_home_view)
    LinearLayout mGuideHomeView;
    @BindView(R.id.include_dialog_guide_feed_view)
    RelativeLayout mGuideFeedView;
    @BindView(R.id.include_dialog_guide_feed_user_center)
    ImageView mGuideFeedUserCenter;
    @BindView(R.id.include_dialog_guide_feed_new_feed)
    ImageView mGuideFeedNewFeed;

    public GuideDialog(Context context, int guideType) {
        super(context, R.style.Dialog_Guide_Style);
        setContentView(R.layout.dialog_guide);
        getWindow().setWindowAnimations(R.style.Dialog_guide_Anim);
        // Binding must follow setContentView, which inflates the views, and must precede initView,
        // which uses the bound fields.
        ButterKnife.bind(this);
        initView(guideType);
    }

    private void initView(int type) {
        switch (type) {
            case GuideDialogTypeHome:
                mGuideHomeView.setVisibility(View.VISIBLE);
                break;
            case GuideDialogTypeFeed:
                mGuideFeedView.setVisibility(View.VISIBLE);
                showGuideImage(mGuideFeedUserCenter, mGuideFeedNewFeed);
                break;
        }
    }

    @OnClick({R.id.include_dialog_guide_home_view, R.id.include_dialog_guide_feed_view})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_dialog_guide_home_view:
                // Stores true under this guide's own key before the guide is hidden and the dialog
                // closed.
                PreferenceUtils.putBoolean("com.zennovia.client.guide_home", true);
                mGuideHomeView.setVisibility(View.GONE);
                dismiss();
                break;
            case R.id.include_dialog_guide_feed_view:
                PreferenceUtils.putBoolean("com.zennovia.client.guide_feed", true);
                mGuideFeedView.setVisibility(View.GONE);
                dismiss();
                break;
        }
    }

    /**
     * Chains two 500 ms fades. The first image goes from transparent to opaque, and only when that
     * fade ends is the second image made visible and faded in, about one second in all.
     */
    public void showGuideImage(ImageView guideImage, final ImageView feedNewFeed) {
        //用户中心图动画
        ObjectAnimator userCenterAlpha = ObjectAnimator.ofFloat(guideImage, "alpha", 0f, 1f);
        userCenterAlpha.setDuration(500).start();
        // Adding the listener right after start() still catches the end, because the end callback
        // arrives on a later animation frame.
        userCenterAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                feedNewFeed.setVisibility(View.VISIBLE);
                ObjectAnimator newFeedAlpha = ObjectAnimator.ofFloat(feedNewFeed, "alpha", 0f, 1f);
                newFeedAlpha.setDuration(500).start();
            }
        });
    }
}
