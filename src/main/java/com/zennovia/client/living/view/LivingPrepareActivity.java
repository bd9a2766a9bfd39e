/*
 * Pre-broadcast screen. On start it reads a live id from the launching intent, asks the presenter
 * for the broadcast details and renders them. If the broadcast is already started, it opens
 * LivingBeginActivity with the details serialized as JSON and closes itself. Otherwise it shows
 * the host's name and avatar, recent works, and either a waiting message if the start time has
 * passed or a countdown to it. mIsLoading blocks overlapping requests, and the countdown timer is
 * replaced on each refresh and cancelled in onDestroy.
 */
package com.zennovia.client.living.view;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zennovia.client.R;
import com.zennovia.client.adapter.OpusListAdapter;
import com.zennovia.client.living.present.ILivingPresent;
import com.zennovia.client.living.present.LivingPresenter;
import com.zennovia.client.model.LivingInfo;
import com.zennovia.client.ui.activity.BaseActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.view.LoadMoreListView;

import de.hdodenhof.circleimageview.CircleImageView;

public class LivingPrepareActivity extends BaseActivity implements ILivingPrepareView {

    /**
     * Intent key for the live id. The same key carries the host uid when MyCafeActivity is opened.
     */
    public static final String EXTRA_ID = "extra_id";

    @BindView(R.id.activity_prepare_living_back_view)
    ImageView mBackView;

    @BindView(R.id.activity_prepare_living_time_textView)
    TextView mTimeTextView;

    @BindView(R.id.activity_prepare_living_top_view)
    RelativeLayout mTopView;

    @BindView(R.id.activity_prepare_living_des_textView)
    TextView mDesTextView;

    @BindView(R.id.activity_prepare_living_share_imageView)
    ImageView mShareImageView;

    @BindView(R.id.activity_prepare_living_opus_load_more_listView)
    LoadMoreListView mLoadMoreListView;

    @BindView(R.id.activity_prepare_living_head_imageView)
    CircleImageView mHeadImageView;

    @BindView(R.id.activity_prepare_living_name_textView)
    TextView mNameTextView;

    @BindView(R.id.activity_prepare_living_light_imageView)
    ImageView mLightImageView;

    @BindView(R.id.activity_prepare_living_show_preview_view)
    LinearLayout mShowPreviewView;

    @BindView(R.id.activity_prepare_living_author_hurry_textView)
    TextView mAuthorHurryTextView;

    @BindView(R.id.loading_reload_imageView)
    ImageView mReloadImageView;

    @BindView(R.id.activity_prepare_living_background_imageView)
    ImageView mBackgroundImageView;

    @BindView(R.id.activity_living_prepare_online_view)
    LinearLayout mOnlineView;

    @BindView(R.id.activity_prepare_living_ic_goto_living_room_ImageView)
    ImageView mGotoLivingRoomImageView;

    @BindView(R.id.activity_living_prepare_state_textView)
    TextView mStateTextView;

    private String livingId;

    private ILivingPresent mLivingPresent;

    private LivingInfo mLivingInfo;

    /**
     * Set before each presenter call and cleared in livingInfo, whatever the result, so only one
     * request is pending at a time.
     */
    private boolean mIsLoading;

    private CountDownTimer mCountDownTimer;

    // startTime is given in seconds
    private void refreshCountdownTime(long startTime) {
        // Example: a start 90 seconds away gives a duration of 90000 ms, which is shown as
        // 00:01:30 until the first tick.
        long stop = startTime * 1000;
        long duration = stop - System.currentTimeMillis();
        String[] arr = getCountdownTime(duration);
        mTimeTextView.setText(arr[0] + ":" + arr[1] + ":" + arr[2]);
        // Any earlier timer is cancelled, and a new one ticks once per second until the start
        // time is reached.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // The new timer ticks every 1000 ms. When it finishes, the preview panel is swapped for
        // the enter-room button.
        mCountDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String[] countdownArr = getCountdownTime(millisUntilFinished);
                mTimeTextView.setText(countdownArr[0] + ":" + countdownArr[1] + ":" + countdownArr[2]);
            }

            @Override
            public void onFinish() {
                mGotoLivingRoomImageView.setVisibility(View.VISIBLE);
                mShowPreviewView.setVisibility(View.INVISIBLE);
            }
        }.start();
    }

    // Returns hours, minutes and seconds as two-digit strings
    private String[] getCountdownTime(long duration) {
        long s = duration;
        // sMils holds seconds, sS minutes and sM hours. s / 1000 is long division, so each part is
        // already truncated before Math.ceil sees it. Seconds and minutes wrap at 60, but hours
        // are not capped, so 100 hours prints as 100.
        String sMils = String.valueOf((long) Math.ceil(s / 1000) % 60);
        String sS = String.valueOf((long) Math.ceil(s / 1000 / 60) % 60);
        String sM = String.valueOf((long) Math.ceil(s / 1000 / 60 / 60));
        sMils = formatNum(sMils);
        sS = formatNum(sS);
        sM = formatNum(sM);
        return new String[]{sM, sS, sMils};
    }

    private String formatNum(String num) {
        // Pads a single character with a leading zero. Longer strings, including a negative value
        // such as -5, are returned unchanged.
        return num.length() < 2 ? "0" + num : "" + num;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_living_prepare;
    }

    @Override
    protected void initView() {
        // Binding runs first so the view fields are set before the loading setup or any result
        // handling uses them.
        ButterKnife.bind(this);
        initLoading();
        // The presenter is built with this activity as the prepare view, so results come back
        // through livingInfo.
        mLivingPresent = new LivingPresenter(this);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void progressLogic() {
        livingId = getIntent().getStringExtra(EXTRA_ID);
        // Skipped while a request is pending. Only this first load calls loadingStart; the enter
        // and reload paths in onClick call the presenter without it.
        if (!mIsLoading) {
            loadingStart();
            mIsLoading = true;
            mLivingPresent.getLivingInfo(livingId);
        }
    }

    @Override
    protected void onClickEvent(View v) {

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from writing to views after the activity is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void livingInfo(LivingInfo livingInfo) {
        // Cleared for every result, so a null result lets the reload and enter buttons request
        // again.
        mIsLoading = false;
        if (livingInfo != null) {
            mLivingInfo = livingInfo;
            // equals is called on the play status, so that status is expected to be non-null. The
            // value started means the broadcast is live, and this screen is replaced.
            if (livingInfo.getPlayStatus().equals("started")) {
                Intent intent = new Intent(this, LivingBeginActivity.class);
                intent.putExtra("extra_info", JSON.toJSONString(mLivingInfo));
                // The id is read again from the launching intent; it holds the same extra as
                // livingId.
                intent.putExtra(EXTRA_ID, getIntent().getStringExtra(EXTRA_ID));
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            } else {
                // Exceptions thrown while starting the image loads are logged, so the text fields
                // and list below are still filled.
                try {
                    Glide.with(this).load(livingInfo.getNjInfo().getIcon()).into(mHeadImageView);
                    // The same avatar is loaded a second time, blurred with radius 10 and sampling
                    // 1, as the background.
                    Glide.with(this).load(livingInfo.getNjInfo().getIcon())
                            .bitmapTransform(new Transformation[]{new jp.wasabeef.glide.transformations.BlurTransformation(this, 10, 1)})
                            .into(mBackgroundImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mNameTextView.setText(livingInfo.getNjInfo().getUname());
                mStateTextView.setText(livingInfo.getStatusStr());
                mLoadMoreListView.setAdapter(new OpusListAdapter(this, livingInfo.getRecent()));
                // Start time is in seconds; multiplying by 1000L compares it with the clock in
                // milliseconds. If that time has passed but the status is not started, the waiting
                // message is shown in place of a countdown.
                if (livingInfo.getStartTime() * 1000L <= System.currentTimeMillis()) {
                    mGotoLivingRoomImageView.setVisibility(View.GONE);
                    mDesTextView.setVisibility(View.INVISIBLE);
                    mAuthorHurryTextView.setVisibility(View.VISIBLE);
                    mOnlineView.setVisibility(View.VISIBLE);
                    mLightImageView.setImageResource(R.drawable.ic_light_bigger_off);
                    mShowPreviewView.setVisibility(View.GONE);
                    // A status of end says the host has left; any other status that is not started
                    // says the host is on the way.
                    String authorInfo = livingInfo.getPlayStatus().equals("end") ? "主播已离开直播间" : "主播正在赶来的路上...";
                    mAuthorHurryTextView.setText(authorInfo);
                } else {
                    mShowPreviewView.setVisibility(View.VISIBLE);
                    mDesTextView.setVisibility(View.VISIBLE);
                    mDesTextView.setText(livingInfo.getTitle());
                    // Otherwise the title is shown and a countdown to the start time is started.
                    refreshCountdownTime(livingInfo.getStartTime());
                }
                loadSuccess();
            }
        } else {
            // A null result, from a network error, a server error or a parse failure, shows the
            // failure state.
            loadFail();
        }
    }

    @Override
    public void lightState(boolean turnOn) {

    }

    @Override
    public void authorOtherOpus() {

    }

    @OnClick({R.id.activity_prepare_living_head_imageView, R.id.activity_prepare_living_ic_goto_living_room_ImageView,
            R.id.activity_prepare_living_name_textView, R.id.activity_prepare_living_back_view,
            R.id.activity_prepare_living_share_imageView, R.id.loading_reload_imageView})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_prepare_living_back_view:
                finish();
                break;
            case R.id.activity_prepare_living_head_imageView:
            case R.id.activity_prepare_living_name_textView:
                // Until details have loaded there is no host uid, so the tap is ignored.
                if (mLivingInfo == null) {
                    break;
                }
                Intent intent = new Intent(this, MyCafeActivity.class);
                intent.putExtra(EXTRA_ID, mLivingInfo.getNjInfo().getUid());
                startActivity(intent);
                break;
            case R.id.activity_prepare_living_ic_goto_living_room_ImageView:
                // The enter button fetches the details again instead of opening the room directly.
                // If the status is now started, livingInfo makes the hand-off.
                if (!mIsLoading) {
                    mIsLoading = true;
                    mLivingPresent.getLivingInfo(livingId);
                }
                break;
            case R.id.loading_reload_imageView:
                // Reload sends the same request as the first load, guarded by the same flag.
                if (!mIsLoading) {
                    mIsLoading = true;
                    mLivingPresent.getLivingInfo(livingId);
                }
                break;
        }
    }
}
