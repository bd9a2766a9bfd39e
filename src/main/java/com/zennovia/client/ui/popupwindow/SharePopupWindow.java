/*
 * Full-screen share popup that offers five platform icons and forwards each tap to a ShareHelper
 * built in the constructor. On show the content panel plays an enter animation. Closing plays an
 * exit animation whose end callback dismisses the window, so the popup only goes away once that
 * animation finishes. The isAniming flag is set when the exit animation starts and cleared when it
 * ends, which keeps repeated close taps from restarting it.
 */
package com.zennovia.client.ui.popupwindow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zennovia.client.R;
import com.zennovia.client.utils.ShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class SharePopupWindow extends PopupWindow implements OnClickListener,
		AnimationListener {
	private static final String TAG = SharePopupWindow.class.getSimpleName();

	private Activity mActivity;

	private View rootView;

	private View contentView;

	private View closeView;

	private ImageView shareCircleImageView;

	private ImageView shareWeixinImageView;

	private ImageView shareQzoneImageView;

	private ImageView shareQQImageView;

	private ImageView shareSinaImageView;

	private Animation enterAnimation;

	private Animation exitAnimation;

	/**
	 * True while the exit animation runs; only the exit animation has this listener, so the enter
	 * animation never sets it.
	 */
	private boolean isAniming;

	/**
	 * Used to run dismiss after the animation-end callback returns.
	 */
	private Handler mHandler;

	private ShareHelper shareUtil;

	public SharePopupWindow(Activity activity,
			String url, String desc,
			String targetUrl, String imgUrl, String title, Bitmap bmp, String shareTag) {
		super(activity);
		this.mActivity = activity;
		this.init();
		// The helper is built and share() is called right away, before show(), from the url, text,
		// image, bitmap and tag given here.
		shareUtil = new ShareHelper(mActivity, url, desc, targetUrl, 
				imgUrl, title, bmp, shareTag);
		shareUtil.share();
	}

	private void init() {
		this.mHandler = new Handler();
		View popupView = LayoutInflater.from(mActivity).inflate(
				R.layout.popup_share, null);

		this.setContentView(popupView);

		this.setWidth(LayoutParams.MATCH_PARENT);

		this.setHeight(LayoutParams.MATCH_PARENT);

		this.setBackgroundDrawable(new BitmapDrawable());

		this.enterAnimation = AnimationUtils.loadAnimation(mActivity,
				R.anim.share_popup_enter);
		this.exitAnimation = AnimationUtils.loadAnimation(mActivity,
				R.anim.share_popup_exit);

		// Only the exit animation reports its start and end to this class, and its end is what
		// dismisses the popup.
		this.exitAnimation.setAnimationListener(this);

		this.findViewById(popupView);

		this.setListener();

	}

	private void findViewById(View parent) {
		this.rootView = parent.findViewById(R.id.popup_share_layout);
		this.contentView = parent.findViewById(R.id.popup_share_content_layout);
		this.closeView = parent.findViewById(R.id.popup_share_close_layout);

		this.shareCircleImageView = (ImageView) parent
				.findViewById(R.id.popup_share_circle_img);
		this.shareWeixinImageView = (ImageView) parent
				.findViewById(R.id.popup_share_weixin_img);

		this.shareSinaImageView = (ImageView) parent
				.findViewById(R.id.popup_share_sina_img);

		this.shareQzoneImageView = (ImageView) parent
				.findViewById(R.id.popup_share_qzone_img);

		this.shareQQImageView = (ImageView) parent
				.findViewById(R.id.popup_share_qq_img);

	}

	private void setListener() {
		this.closeView.setOnClickListener(this);
		this.rootView.setOnClickListener(this);
		// The content panel is clickable but has no case in onClick, so taps inside it are
		// consumed there and do not reach the root layout, which would close the popup.
		this.contentView.setOnClickListener(this);
		this.shareCircleImageView.setOnClickListener(this);
		this.shareWeixinImageView.setOnClickListener(this);
		this.shareSinaImageView.setOnClickListener(this);
		this.shareQzoneImageView.setOnClickListener(this);
		this.shareQQImageView.setOnClickListener(this);

	}

	public void show(View anchor) {
		showAtLocation(anchor, Gravity.CENTER, 0, 0);
		this.contentView.startAnimation(enterAnimation);

	}

	public void close() {
		// A close during a running exit animation is ignored, since that animation's end will
		// dismiss the window anyway.
		if (!isAniming) {
			this.contentView.startAnimation(exitAnimation);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the area around the panel closes the popup through the same guarded exit
		// animation as the close button.
		case R.id.popup_share_layout:
			this.close();
			break;

		case R.id.popup_share_weixin_img:
			// Each icon maps to one SHARE_MEDIA value, and the popup stays open after posting.
			shareUtil.postToPlatform(SHARE_MEDIA.WEIXIN);
			break;

		case R.id.popup_share_circle_img:
			shareUtil.postToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;

		case R.id.popup_share_sina_img:
			shareUtil.postToPlatform(SHARE_MEDIA.SINA);
			break;

		case R.id.popup_share_qzone_img:
			shareUtil.postToPlatform(SHARE_MEDIA.QZONE);
			break;

		case R.id.popup_share_qq_img:
			shareUtil.postToPlatform(SHARE_MEDIA.QQ);
			break;

		case R.id.popup_share_close_layout:
			if (!isAniming) {
				this.contentView.startAnimation(exitAnimation);
			}
			break;
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.isAniming = false;
		// Dismiss is posted to run on a later pass of the message queue, not inside the animation
		// callback.
		this.mHandler.post(new Runnable() {
			@Override
			public void run() {
				SharePopupWindow.this.dismiss();
			}
		});
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		this.isAniming = true;
	}

}
