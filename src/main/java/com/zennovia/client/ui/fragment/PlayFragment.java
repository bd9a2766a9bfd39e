/*
 * Drives the player screen for the current PlayList item: a cover image that spins during
 * playback, a seek bar with current and total time, and like and comment buttons. The fragment
 * registers itself as the player service's PlayCallBack. Buffer, progress, start and switch events
 * from the service then update the bar, the time labels and the cover. Rotation depends on two
 * flags: isLoadImage marks a finished cover load, and isStart marks an animation that has already
 * been started, after which it is paused and resumed rather than started again. Liking posts to
 * the server and, on success, toggles isLike on the current TingInfo.
 */
package com.zennovia.client.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.animation.PausableRotateAnimation;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.player.PlayCallBack;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.ui.activity.CommentActivity;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NumberFormatUtil;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

/**
 * 播放fragment
 */
public class PlayFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener, PlayCallBack {
    private static final String TAG = PlayFragment.class.getSimpleName();
    private View rootView;
    /**
     * One animation instance is reused for every item: switchTing clears it from rotateView, and
     * the image listener or resumeAnim attaches it again.
     */
    private PausableRotateAnimation myRotateAnimation;
    private View rotateView;
    //图片加载 相关
    private CircleImageView circleImageView;
    //拖动条
    private SeekBar seekBar;
    private TextView totalTimeTextView, currentTimeTextView;
    //喜欢
    private TextView likeCountTextView;
    //评论
    private TextView commentCountTextView;
    //喜欢图片
    private ImageView likeImageView;
    //喜欢按钮
    private View likeView;
    //评论按钮
    private View commentView;
    //加载标记
    private boolean isLoadImage;
    /**
     * isStart is true once myRotateAnimation has been attached to rotateView and started;
     * resumeAnim then resumes it instead of starting it.
     */
    private boolean isStart;
    private boolean isPrepared;
    //动画
    private Animation heartAnimation;
    //handler
    private Handler mHandler;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // As in the article fragment, inflation, initView and setListener run once; later calls
        // return the cached view, detached from its old parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_play_layout, container, false);
            initView(rootView);
            setListener();
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        isPrepared = true;
        return rootView;
    }

    @Override
    protected void initView(View rootView) {
        // Handler() binds to the looper of the thread running initView, so the delayed post in
        // progressLogic runs on that thread.
        mHandler = new Handler();
        //旋转动画
        myRotateAnimation = new PausableRotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        final LinearInterpolator lin = new LinearInterpolator();
        myRotateAnimation.setInterpolator(lin);
        // One full 0 to 360 degree turn takes 30000 ms, which is 12 degrees per second. It repeats
        // without end, at constant speed because of the linear interpolator.
        myRotateAnimation.setDuration(30000);
        myRotateAnimation.setRepeatCount(Animation.INFINITE);
        //图片
        circleImageView = (CircleImageView) rootView.findViewById(R.id.fragment_play_img);
        rotateView = rootView.findViewById(R.id.fragment_rotate_layout);
        // 拖动条
        seekBar = (SeekBar) rootView.findViewById(R.id.fragment_play_seekBar);
        totalTimeTextView = (TextView) rootView.findViewById(R.id.fragment_play_total_time_tx);
        currentTimeTextView = (TextView) rootView.findViewById(R.id.fragment_play_current_time_tx);
        // If the service already exists, the bar and labels start from its current values, so
        // opening the screen mid-track shows the position before the next onProgress call.
        if (GlobalApp.mApp.getPlayerService() != null) {
            totalTimeTextView.setText(GlobalApp.mApp.getPlayerService().getTotalTime());
            currentTimeTextView.setText(GlobalApp.mApp.getPlayerService().getCurrentTime());
            seekBar.setProgress(GlobalApp.mApp.getPlayerService().getCurrentProgress());
        }
        //喜欢
        commentCountTextView = (TextView) rootView.findViewById(R.id.fragment_play_comment_count_tx);
        likeCountTextView = (TextView) rootView.findViewById(R.id.fragment_play_like_count_tx);
        likeImageView = (ImageView) rootView.findViewById(R.id.fragment_play_like_img);
        likeView = rootView.findViewById(R.id.fragment_play_like_layout);
        commentView = rootView.findViewById(R.id.fragment_play_comment_layout);
        heartAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.heart);
        //加载图片
        loadImage();

    }

    @Override
    protected void setListener() {
        // The callback is registered only if the service exists at this point; otherwise no player
        // events reach this fragment.
        if (GlobalApp.mApp.getPlayerService() != null) {
            GlobalApp.mApp.getPlayerService().setPlayCallBack(this);
        }
        seekBar.setOnSeekBarChangeListener(this);
        commentView.setOnClickListener(this);
        likeView.setOnClickListener(this);
    }


    @Override
    protected void progressLogic() {
        if (isPrepared) {
            isPrepared = false;
        }
        // Rotation resumes only while the service reports playback, and only after a 1000 ms
        // delay; even then resumeAnim does nothing until the cover has loaded.
        if (myRotateAnimation != null && GlobalApp.mApp.getPlayerService() != null && GlobalApp.mApp.getPlayerService().isPlaying()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resumeAnim();
                }
            }, 1000);
        }
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.fragment_play_comment_layout:// 评论
                Intent intent = new Intent(getActivity(), CommentActivity.class);
                // Does nothing without a current item with user info.
                if (PlayList.getInstance().getCurrent() == null || PlayList.getInstance().getCurrent().getUserinfo() == null) {
                    break;
                }
                // The content id goes under extra_id and the user-info uid under extra_author_id.
                intent.putExtra("extra_id", PlayList.getInstance().getCurrent().getContentid());
                intent.putExtra("extra_author_id", PlayList.getInstance().getCurrent().getUserinfo().getUid());
                LogUtil.debug(TAG, PlayList.getInstance().getCurrent().getContentid() + "====");
                LogUtil.debug(TAG, PlayList.getInstance().getCurrent().getTingid());
                startActivity(intent);
                break;
            case R.id.fragment_play_like_layout:// 喜欢
                doLike();
                break;
        }
    }


    @Override
    public void onBuffer(int progress) {
        // Secondary progress marks the buffered amount on the same bar.
        seekBar.setSecondaryProgress(progress);
    }

    @Override
    public void onProgress(int progress, String currentTime, String totalTime) {
        seekBar.setProgress(progress);
        currentTimeTextView.setText(currentTime);
        totalTimeTextView.setText(totalTime);
    }

    @Override
    public void onPlayStart(String totalTime) {
        totalTimeTextView.setText(totalTime);
    }

    @Override
    public void onSwitch() {
        switchTing();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses the cover rotation; pauseAnim does nothing if the rotation was
        // never started.
        pauseAnim();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek. Progress set by onProgress arrives with fromUser false, so
        // it does not feed back into the player. The value is divided by 100, e.g. progress 25
        // becomes skip(0.25).
        if (fromUser) {
            playSkip(progress * 1f / 100);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 初始化基本数据
     */
    private void setData() {
        TingInfo current = PlayList.getInstance().getCurrent();
        if (current != null) {
            // A count of zero or less hides the label with INVISIBLE, which keeps its layout space
            // so the neighbouring views do not shift.
            if (current.getLikes() > 0) {
                likeCountTextView.setVisibility(View.VISIBLE);
                likeCountTextView.setText(NumberFormatUtil.formatCount(current.getLikes()));
            } else {
                likeCountTextView.setVisibility(View.INVISIBLE);
            }
            if (current.getComments() > 0) {
                commentCountTextView.setVisibility(View.VISIBLE);
                commentCountTextView.setText(NumberFormatUtil.formatCount(current.getComments()));
            } else {
                commentCountTextView.setVisibility(View.INVISIBLE);
            }
            // Any positive isLike shows the red heart; zero or below shows the white one.
            if (current.getIsLike() > 0) {
                likeImageView.setImageResource(R.drawable.ic_heart_red);
            } else {
                likeImageView.setImageResource(R.drawable.ic_heart_white);
            }
        }
    }

    public void pauseAnim() {
        // The isStart guard means an animation that was never started is never paused.
        if (isStart) {
            LogUtil.debug(TAG, "pauseAnim");
            myRotateAnimation.pause();
        }

    }

    public void resumeAnim() {
        // Before the cover has loaded nothing happens; the image listener starts the rotation
        // itself if audio is already playing.
        if (isLoadImage) {
            if (isStart) {
                LogUtil.debug(TAG, "isStart");
                myRotateAnimation.resume();
            } else {
                // The first start attaches the animation to rotateView and starts it, then sets
                // isStart so that later calls resume instead.
                rotateView.setAnimation(myRotateAnimation);
                myRotateAnimation.start();
                LogUtil.debug(TAG, "setAnimation");
                isStart = true;
            }
        }

    }

    private void playSkip(float duration) {
        try {
            // Any exception thrown here, including one from a missing player service, is printed
            // and the seek is dropped.
            GlobalApp.mApp.getPlayerService().skip(duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadImage() {
        // Counts and the heart icon are refreshed first, so they update even if the image load
        // below throws.
        setData();
        try {
            // The application context keeps this Glide request independent of the fragment's
            // lifecycle. A null current item throws here and is printed by the catch below.
            Glide.with(GlobalApp.mContext).load(PlayList.getInstance().getCurrent().getImgUrl()).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // Returning false lets Glide handle the failure in its usual way; isLoadImage
                    // stays false, so resumeAnim keeps doing nothing.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Rotation starts at once only if audio is already playing. Otherwise a later
                    // resumeAnim starts it, which is now allowed because isLoadImage becomes true.
                    if (GlobalApp.mApp.getPlayerService() != null && GlobalApp.mApp.getPlayerService().isPlaying()) {
                        rotateView.setAnimation(myRotateAnimation);
                        myRotateAnimation.start();
                        isStart = true;
                        LogUtil.debug(TAG, "=========");
                    }
                    isLoadImage = true;
                    LogUtil.debug(TAG, "===onLoadingComplete======");
                    // Returning false lets Glide still put the image into circleImageView.
                    return false;
                }

            }).into(circleImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换了播放的内容 重新加载图片
     */
    public void switchTing() {
        // Does nothing before the view exists; in that case initView's call to loadImage shows the
        // new item.
        if (rotateView != null) {
            // Clearing the animation and both flags makes the next image load start the rotation
            // afresh for the new item, through the listener or resumeAnim.
            rotateView.clearAnimation();
            isStart = false;
            isLoadImage = false;
            myRotateAnimation.resume();
            loadImage();
        }
    }

    /**
     * 喜欢
     */
    private void doLike() {
        if (!GlobalApp.mApp.isLogin()) {
            DialogUtil.showNotLoginDialog(getActivity());
        } else {
            final TingInfo tingInfo = PlayList.getInstance().getCurrent();
            String url = "https://api.example/version5.0/like/add.php";
            RequestParams params = new RequestParams();
            params.put("contentid", tingInfo.getContentid());
            // A positive isLike selects the delete endpoint, otherwise the add endpoint; only the
            // add path records pk4_ting_player_like.
            if (tingInfo.getIsLike() > 0) {
                url = "https://api.example/version5.0/like/del.php";
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("contentid", tingInfo.getContentid());
                AnalyticsUtil.trackEvent("pk4_ting_player_like", map);
            }
            ApiClient.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                        if (resultInfo.isSuccess()) {
                            // isLike is read again when the response arrives, on the same TingInfo
                            // captured at the tap, and set to 0 or 1. The heart animation plays
                            // only when liking.
                            if (tingInfo.getIsLike() > 0) {
                                tingInfo.setIsLike(0);
                                likeImageView.setImageResource(R.drawable.ic_heart_white);
                            } else {
                                tingInfo.setIsLike(1);
                                likeImageView.setImageResource(R.drawable.ic_heart_red);
                                likeImageView.startAnimation(heartAnimation);
                            }
                        } else {
                            // When the server refuses, its message is shown and isLike stays as it
                            // was.
                            ToastUtils.showToast(getActivity(), resultInfo.getErrorMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
