/*
 * Shows a full-screen "more" popup that combines a row of social-share icons with a set of action
 * entries, and routes taps on them. The constructor inflates the layout, wires every clickable
 * view to this object, and builds a ShareHelper from the content to share. onClick sends share
 * taps to that helper with a platform constant and action taps to an optional ActionListener.
 * Report and favourite are the entries that first check the login state. Closing plays an exit
 * animation, and its end callback dismisses the window, so callers should use close() rather than
 * dismiss() to get the animation.
 */
package com.zennovia.client.ui.popupwindow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.ShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class MorePopupWindow extends PopupWindow implements View.OnClickListener,
        Animation.AnimationListener {

    /**
     * Callbacks for the non-share entries. Each is invoked only when a listener has been set, and
     * none of these taps closes the window, so the listener decides whether to call close().
     */
    public interface ActionListener {

        void font();

        void report();

        void del();

        void edit();

        void link();

        void fav();

        void download();

    }

    private static final String TAG = MorePopupWindow.class.getSimpleName();

    private Activity mActivity;

    private View contentView;

    private ShareHelper shareUtil;
    private ImageView shareCircleImageView;
    private ImageView shareWeixinImageView;
    private ImageView shareSinaImageView;
    private ImageView shareQzoneImageView;
    private ImageView shareQQImageView;

    private View closeView;
    private View rootView;
    private View fontView;
    private View downloadView;
    private View favView;
    private View reportView;
    private View editView;
    private View deleteView;

    private Handler mHandler;

    private boolean isAniming;

    private Animation enterAnimation;
    private Animation exitAnimation;

    private ActionListener actionListener;

    private View linkView;

    public MorePopupWindow(Activity activity, String title, String url,
            String text, String imageUrl, String imageLocalUrl,
            Bitmap bitmap, String body) {
        // init() runs before ShareHelper is built, so every view and listener exists even if
        // building or running the helper fails.
        super(activity);
        this.mActivity = activity;
        init();

        shareUtil = new ShareHelper(activity, title, url, text, imageUrl,
                imageLocalUrl, bitmap, body);

        // share() runs once at construction, before any icon is tapped; every later postToPlatform
        // call goes through this same helper instance.
        shareUtil.share();
    }

    private void init() {
        mHandler = new Handler();

        View view = LayoutInflater.from(mActivity).inflate(
                R.layout.popup_more, null);

        setContentView(view);

        // Both dimensions fill the screen, so rootView acts as a backdrop around the content panel
        // and a tap on it closes the window.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);


        // PopupWindow needs a non-null background drawable to handle outside-touch and back-key
        // dismissal, so an empty BitmapDrawable is set here.
        setBackgroundDrawable(new BitmapDrawable());

        enterAnimation = AnimationUtils.loadAnimation(mActivity,
                R.anim.share_popup_enter);
        exitAnimation = AnimationUtils.loadAnimation(mActivity,
                R.anim.share_popup_exit);

        // the window is dismissed once the exit animation has finished
        exitAnimation.setAnimationListener(this);

        findViewById(view);

        setListener();

    }

    private void findViewById(View view) {

        rootView = view.findViewById(R.id.popup_more_layout);
        contentView = view.findViewById(R.id.popup_more_content_layout);
        closeView = view.findViewById(R.id.popup_more_close_layout);

        shareCircleImageView = (ImageView) view
                .findViewById(R.id.popup_more_share_circle_img);
        shareWeixinImageView = (ImageView) view
                .findViewById(R.id.popup_more_share_weixin_img);
        shareSinaImageView = (ImageView) view
                .findViewById(R.id.popup_more_share_sina_img);
        shareQzoneImageView = (ImageView) view
                .findViewById(R.id.popup_more_share_qzone_img);
        shareQQImageView = (ImageView) view
                .findViewById(R.id.popup_more_share_qq_img);

        fontView = view.findViewById(R.id.popup_more_font_view);
        downloadView = view.findViewById(R.id.popup_more_download_view);
        favView = view.findViewById(R.id.popup_more_collect_view);
        reportView = view.findViewById(R.id.popup_more_report_view);
        editView = view.findViewById(R.id.popup_more_edit_view);
        deleteView = view.findViewById(R.id.popup_more_delete_view);
        linkView = view.findViewById(R.id.popup_more_link_view);
    }

    private void setListener() {

        closeView.setOnClickListener(this);
        rootView.setOnClickListener(this);
        // contentView has no case in onClick and falls to default. Registering it still makes the
        // panel clickable, so taps on its empty area stop there instead of reaching rootView and
        // closing the window.
        contentView.setOnClickListener(this);

        shareCircleImageView.setOnClickListener(this);
        shareWeixinImageView.setOnClickListener(this);
        shareSinaImageView.setOnClickListener(this);
        shareQzoneImageView.setOnClickListener(this);
        shareQQImageView.setOnClickListener(this);

        fontView.setOnClickListener(this);
        favView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        editView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        linkView.setOnClickListener(this);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Each isShow/isSHow toggle switches between VISIBLE and GONE, so a hidden entry takes no
     * space in the layout; they can be called before or after show().
     */
    public void isSHowFont(boolean show) {
        if (show) {
            fontView.setVisibility(View.VISIBLE);
        } else {
            fontView.setVisibility(View.GONE);
        }
    }

    public void isShowDown(boolean show) {
        if (show) {
            downloadView.setVisibility(View.VISIBLE);
        } else {
            downloadView.setVisibility(View.GONE);
        }
    }

    public void isShowEdit(boolean show) {
        if (show) {
            editView.setVisibility(View.VISIBLE);
        } else {
            editView.setVisibility(View.GONE);
        }
    }

    public void isShowFav(boolean show) {
        if (show) {
            favView.setVisibility(View.VISIBLE);
        } else {
            favView.setVisibility(View.GONE);
        }
    }

    public void isShowReport(boolean show) {
        if (show) {
            reportView.setVisibility(View.VISIBLE);
        } else {
            reportView.setVisibility(View.GONE);
        }
    }

    public void isShowDelete(boolean show) {
        if (show) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }
    }

    /**
     * The window appears at once centred on the screen, and only the content panel plays the enter
     * animation, so the backdrop is visible immediately.
     */
    public void show(View parent) {

        showAtLocation(parent, Gravity.CENTER, 0, 0);

        contentView.startAnimation(enterAnimation);
    }

    /**
     * isAniming is true only while the exit animation runs, so repeated taps on close or the
     * backdrop do not restart it.
     */
    public void close() {

        if (!isAniming) {
            contentView.startAnimation(exitAnimation);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Share taps pass the matching SHARE_MEDIA constant to the helper and leave the window
            // open.
            case R.id.popup_more_share_weixin_img:

                shareUtil.postToPlatform(SHARE_MEDIA.WEIXIN);

                break;

            case R.id.popup_more_share_circle_img:

                shareUtil.postToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);

                break;

            case R.id.popup_more_share_sina_img:

                shareUtil.postToPlatform(SHARE_MEDIA.SINA);

                break;

            case R.id.popup_more_share_qzone_img:

                shareUtil.postToPlatform(SHARE_MEDIA.QZONE);

                break;

            case R.id.popup_more_share_qq_img:

                shareUtil.postToPlatform(SHARE_MEDIA.QQ);

                break;

            // The close button falls through to the backdrop case, so both run close().
            case R.id.popup_more_close_layout:

            case R.id.popup_more_layout:

                close();

                break;

            case R.id.popup_more_font_view:
                if (null != actionListener) {
                    actionListener.font();
                }
                break;

            case R.id.popup_more_report_view:
                // If the user is not logged in, a login prompt is shown and the method returns
                // before the listener is reached; favourite uses the same gate below.
                if (!GlobalApp.mApp.isLogin()) {
                    DialogUtil.showNotLoginDialog(mActivity);
                    return;
                }
                if (null != actionListener) {
                    actionListener.report();
                }
                break;

            case R.id.popup_more_delete_view:
                if (null != actionListener) {
                    actionListener.del();
                }
                break;

            case R.id.popup_more_edit_view:
                if (null != actionListener) {
                    actionListener.edit();
                }
                break;

            case R.id.popup_more_link_view:
                if (null != actionListener) {
                    actionListener.link();
                }
                break;

            case R.id.popup_more_collect_view:
                if (!GlobalApp.mApp.isLogin()) {
                    DialogUtil.showNotLoginDialog(mActivity);
                    return;
                }
                if (null != actionListener) {
                    actionListener.fav();
                }
                break;

            case R.id.popup_more_download_view:
                if (null != actionListener) {
                    actionListener.download();
                }
                break;

            default:
                break;
        }

    }


    /**
     * Only exitAnimation has this object as its listener, so isAniming tracks the exit animation
     * alone.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        isAniming = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        isAniming = false;
        // The dismiss is posted to the handler instead of being called directly, so the view is
        // removed after the animation callback has returned.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                MorePopupWindow.this.dismiss();
            }
        });

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
