/*
 * Records a short voice clip while the user holds a button, then lets them play it back and hand
 * it to a caller. A long press requests the audio and storage permissions and, if the permission
 * flag is already set, takes transient audio focus, starts an MP3Recorder writing to one fixed
 * file, and schedules a one-second countdown from 60. Lifting the finger, the countdown reaching
 * zero, or an audio-focus change all go through stopRecoding. That method either discards a clip
 * shorter than two seconds and resets the screen, or switches to the playback view. The state
 * time, hasMp3 and mp3Recorder is shared between these paths. The complete button passes the file
 * and its length to RecodingCallBack, and release() must be called to free the GIF.
 */
package com.zennovia.client.ui.popupwindow;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.common.AppConstants;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.utils.VoicePlayerUtil;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import rx.functions.Action1;

public class RecodingPopupWindow extends PopupWindow implements View.OnClickListener, Animation.AnimationListener {

    private static final String TAG = RecodingPopupWindow.class.getSimpleName();

    private Activity mActivity;

    private View contentView;

    private Handler mHandler;

    private MP3Recorder mp3Recorder;

    /**
     * Every recording overwrites this one name under AppConstants.MP3_DIR; recording, playback and
     * onComplete all build the same path from it.
     */
    private String mp3FileName = "recoding.mp3";
    private boolean hasMp3;
    /**
     * Holds the seconds remaining, starting at 60, so the recorded length is always derived as 60
     * - time.
     */
    private int time = 60;

    private Animation enterAnimation;
    private Animation exitAnimation;

    private GifDrawable gifDrawable;

    private TextView timeTextView;
    private TextView completeTextView;
    private GifImageView gifImageView;
    private ImageView recodingImageView;
    private TextView recodingDescTextView;
    private TextView cancelTextView;
    private ImageView stateImageView;
    private ImageView closeImageView;

    private AudioManager mAm;

    private RecodingCallBack callBack;

    private boolean isAniming;
    /**
     * Set by the long press and cleared on release, so the touch listener ends only a recording
     * that a long press started.
     */
    private boolean isLongClick;
    private RxPermissions permissions;
    /**
     * Becomes true only inside the permission callback and is never set back to false.
     */
    private boolean isHasPermission;

    public RecodingPopupWindow(Activity activity) {
        super(activity);
        this.mActivity = activity;
        init();
    }

    public void setCallBack(RecodingCallBack callBack) {
        this.callBack = callBack;
    }

    private void init() {

        permissions = new RxPermissions(mActivity);

        mHandler = new Handler();

        // AudioManager comes from the application-wide context, not the activity.
        mAm = (AudioManager) GlobalApp.mContext.getSystemService(Context.AUDIO_SERVICE);

        View view = LayoutInflater.from(mActivity).inflate(R.layout.popup_recoding, null);
        setContentView(view);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // A focusable popup takes key events such as back for itself instead of leaving them to
        // the activity.
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        enterAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.share_popup_enter);
        exitAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.share_popup_exit);
        exitAnimation.setAnimationListener(this);

        findViewById(view);
        setListener();
        // The GIF starts animating here, although its view stays hidden until a recording begins.
        loadingGif();
    }

    private void findViewById(View view) {

        timeTextView = (TextView) view.findViewById(R.id.popup_recoding_time_tx);
        completeTextView = (TextView) view.findViewById(R.id.popup_recoding_complete_tx);
        gifImageView = (GifImageView) view.findViewById(R.id.popup_recoding_gif_img);
        recodingImageView = (ImageView) view.findViewById(R.id.popup_recoding_recoding_img);
        recodingDescTextView = (TextView) view.findViewById(R.id.popup_recoding_desc_tx);
        contentView = view.findViewById(R.id.popup_recoding_content_view);
        stateImageView = (ImageView) view.findViewById(R.id.popup_recoding_state_img);
        closeImageView = (ImageView) view.findViewById(R.id.popup_recoding_close_img);
        cancelTextView = (TextView) view.findViewById(R.id.popup_recoding_cancel_tx);
    }

    private void setListener() {

        completeTextView.setOnClickListener(this);
        recodingImageView.setOnTouchListener(touchListener);
        recodingImageView.setOnLongClickListener(longClickListener);

        stateImageView.setOnClickListener(this);
        closeImageView.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
    }

    private void loadingGif() {
        try {
            // The GIF is loaded from the app's assets. Any failure is printed and leaves
            // gifDrawable null, a case release() checks for.
            gifDrawable = new GifDrawable(mActivity.getAssets(), "voice.gif");
            gifDrawable.setSpeed(8.0f);
            gifDrawable.start();
            gifImageView.setImageDrawable(gifDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkPermission() {
        // Both permissions are requested together, and RxPermissions emits a single Boolean that
        // is true only when all of them are granted.
        permissions.request(android.Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1() {

                    @Override
                    public void call(Object o) {
                        handlePermissionResult((Boolean) o);
                    }

                    public void handlePermissionResult(Boolean granted) {
                        if (!granted) {
                            // permanently denied: only the system settings can grant it now
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                                    android.Manifest.permission.RECORD_AUDIO)
                                    && !ActivityCompat
                                    .shouldShowRequestPermissionRationale(mActivity,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                DialogUtil.showCustomConfirmDialog(mActivity, new DialogUtil.ConfirmListener() {
                                    @Override
                                    public void sure() {
                                        NetworkUtils.openAppSettings(mActivity);
                                    }

                                    @Override
                                    public void cancel() {
                                    }
                                }, "温馨提示", "去设置", "取消", "为避免影响部分功能使用，请在【权限管理】界面打开【手机存储空间】和【录音】权限");
                            } else {
                                // At least one permission can still show a rationale here, so each
                                // of those is requested again on its own with request code 1. The
                                // result goes to the activity's onRequestPermissionsResult, not
                                // back into this class.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(
                                        mActivity, android.Manifest.permission.RECORD_AUDIO)) {
                                    ActivityCompat.requestPermissions(mActivity,
                                            new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                                }
                                if (ActivityCompat.shouldShowRequestPermissionRationale(
                                        mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    ActivityCompat.requestPermissions(mActivity, new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                }
                            }
                        } else {
                            isHasPermission = true;
                        }
                    }
                });
    }


    /**
     * Returns false so the view still runs its own touch handling, which is what detects the long
     * click. Only ACTION_UP or ACTION_CANCEL after a long click ends the recording.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (isLongClick) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:

                        isLongClick = false;
                        stopRecoding();
                        break;

                    default:
                        break;
                }
            }
            return false;

        }
    };


    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            isLongClick = true;
            checkPermission();
            // Recording starts only if isHasPermission is already true when checkPermission
            // returns; otherwise this press only triggers the request.
            if (isHasPermission) {
                recoding();
            }
            // Returning true consumes the long press, so no ordinary click fires when the finger
            // lifts.
            return true;
        }
    };

    private void recoding() {
        try {
            // Nothing starts unless transient audio focus is granted. The later release then finds
            // mp3Recorder null, and stopRecoding does nothing.
            if (requestFocus()) {
                if (mp3Recorder != null) {
                    mp3Recorder = null;
                }
                // start() can throw IOException, for example when the file cannot be written. The
                // catch below then shows a toast and leaves the screen unchanged.
                mp3Recorder = new MP3Recorder(new File(AppConstants.MP3_DIR + mp3FileName));
                mp3Recorder.start();
                // The first tick fires one second after the start, so a release within the first
                // second leaves time at 60.
                mHandler.postDelayed(mUpdateTimeTask, 1000);
                gifImageView.setVisibility(View.VISIBLE);
                recodingDescTextView.setText("松开停止录音");
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showToast(mActivity, "请去应用管理里面去开启示例应用的手机存储空间和录音权限!");
        }
    }


    private void stopRecoding() {

        // The null check makes repeated calls from release, the timer or a focus change harmless
        // once the recorder has already stopped.
        if (mp3Recorder != null) {
            // Focus is given up and the pending tick is removed before the recorder stops, so the
            // timer cannot run again against a stopped clip.
            mAm.abandonAudioFocus(afChangeListener);
            mHandler.removeCallbacks(mUpdateTimeTask);
            mp3Recorder.stop();
            gifImageView.setVisibility(View.GONE);
            recodingDescTextView.setText("长按开始录音");
            mp3Recorder = null;
            // recordings shorter than two seconds are discarded
            if (60 - time < 2) {
                hasMp3 = false;
                ToastUtils.showToast(mActivity, "录音时间过短!");
                time = 60;
                timeTextView.setText(time + "''");
            } else {
                hasMp3 = true;
            }
            // Five ticks leave time at 55, giving a 5-second clip that is kept and shown. One tick
            // leaves 59, which gives 1 and takes the discard branch, whose resetUI also calls
            // onCancel.
            if (hasMp3) {
                showMp3();
            } else {
                resetUI();
            }
        }
    }

    /**
     * Hides the record button and shows the play and close icons; the time text now shows the
     * recorded length instead of the countdown.
     */
    private void showMp3() {

        recodingImageView.setVisibility(View.GONE);
        recodingDescTextView.setVisibility(View.GONE);
        gifImageView.setVisibility(View.GONE);
        stateImageView.setVisibility(View.VISIBLE);
        timeTextView.setText(60 - time + "''");
        closeImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns to the idle state: it stops any playback, restores the countdown to 60, clears
     * hasMp3 and notifies the caller with onCancel. It runs both from the close icon and after a
     * too-short recording.
     */
    public void resetUI() {
        recodingImageView.setVisibility(View.VISIBLE);
        recodingDescTextView.setVisibility(View.VISIBLE);
        gifImageView.setVisibility(View.GONE);
        timeTextView.setText("60''");
        time = 60;
        stateImageView.setVisibility(View.GONE);
        closeImageView.setVisibility(View.GONE);

        VoicePlayerUtil.getInstance().stop();
        hasMp3 = false;
        if (callBack != null) {
            callBack.onCancel();
        }
    }

    public void show(View parent) {

        showAtLocation(parent, Gravity.CENTER, 0, 0);
        contentView.startAnimation(enterAnimation);
    }

    public void close() {

        if (!isAniming) {
            contentView.startAnimation(exitAnimation);
        }
    }

    // counts the remaining seconds down once per second while recording
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once mp3Recorder is cleared or it is no longer recording. At time 0,
            // after 60 ticks, stopRecoding ends the clip at the full 60 seconds.
            if (null != mp3Recorder && mp3Recorder.isRecording()) {
                time--;
                timeTextView.setText((time) + "''");
                if (time <= 0) {
                    stopRecoding();
                } else {
                    mHandler.postDelayed(this, 1000);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.popup_recoding_complete_tx:
                // onComplete fires only when a kept clip exists, with its length as a decimal
                // string such as "5". The window closes either way.
                if (callBack != null && hasMp3) {
                    callBack.onComplete(new File(AppConstants.MP3_DIR + mp3FileName), (60 - time) + "");
                }
                close();
                break;

            case R.id.popup_recoding_cancel_tx:
                close();
                break;

            case R.id.popup_recoding_state_img:
                // Plays the same fixed file. voiceCallBack swaps the play and pause icons and
                // writes playback progress into timeTextView.
                VoicePlayerUtil.getInstance().play(AppConstants.MP3_DIR + mp3FileName,
                        voiceCallBack);
                break;

            case R.id.popup_recoding_close_img:
                resetUI();
                break;

            default:
                break;
        }

    }

    @Override
    public void onAnimationStart(Animation animation) {
        isAniming = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // The dismiss is posted rather than called directly, so the window is removed after the
        // animation callback returns; isAniming is cleared first so a later close() can animate
        // again.
        isAniming = false;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                RecodingPopupWindow.this.dismiss();
            }
        });
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Must be called by the owner when finished; after recycle the GIF can no longer be drawn.
     */
    public void release() {

        if (gifDrawable != null) {
            gifDrawable.recycle();
        }
    }

    private VoicePlayerUtil.VoiceCallBack voiceCallBack = new VoicePlayerUtil.VoiceCallBack() {
        @Override
        public void onStart() {
            stateImageView.setImageResource(R.drawable.ic_voice_pause_big);
        }

        @Override
        public void onProgress(String time) {
            // During playback the progress text replaces the duration that showMp3 wrote.
            timeTextView.setText(time + "''");
        }

        @Override
        public void onPlay() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
            stateImageView.setImageResource(R.drawable.ic_voice_play_big);
        }
    };

    private boolean requestFocus() {
        // Requests transient focus on the music stream; only AUDIOFOCUS_REQUEST_GRANTED counts as
        // success.
        return mAm.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private AudioManager.OnAudioFocusChangeListener afChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {

                @Override
                public void onAudioFocusChange(int focusChange) {

                    // Transient loss, full loss and regaining focus all end the recording, and
                    // stopRecoding does nothing if none is active.
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        stopRecoding();
                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        stopRecoding();
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        stopRecoding();
                    }

                }
            };

    /**
     * onCancel reports a discarded or reset clip. onComplete delivers the recorded file and its
     * length in whole seconds as a string.
     */
    public interface RecodingCallBack {

        void onCancel();

        void onComplete(File file, String time);
    }

}
