/*
 * Plays a full-screen day or night video once and closes the screen when it ends. The isNight
 * extra picks which video. getUri uses the stored local file paths only when both are set and both
 * files exist; otherwise it uses a bundled raw resource. Playback starts when the surface is
 * created: the player prepares asynchronously and starts in onPrepared. When playback completes,
 * or the source cannot be set, the activity finishes with a fade.
 */
package com.zennovia.client.ui.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zennovia.client.R;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.PreferenceUtils;

import java.io.File;
import java.io.IOException;

/**
 * 早晚视频展示界面
 */
public class DayNightActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = DayNightActivity.class.getSimpleName();
    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    /**
     * Read from the "isNight" extra, defaulting to false, which selects the day video.
     */
    private boolean isNight;//是否为晚上调用
    private MediaPlayer mediaPlayer;

    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            String uri = getUri();
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(DayNightActivity.this);
                mediaPlayer.setOnPreparedListener(DayNightActivity.this);
            }
            try {
                // reset returns the player to its idle state, so the same instance can take a new
                // source if the surface is created again.
                mediaPlayer.reset();
                // Resource URIs need a Context to resolve, so they go through the context
                // overload; file paths are passed directly.
                if (uri.contains("android.resource")) {
                    mediaPlayer.setDataSource(DayNightActivity.this, Uri.parse(uri));
                } else {
                    mediaPlayer.setDataSource(uri);
                }

                mediaPlayer.setDisplay(holder);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                // If the source cannot be opened, the screen closes through the same path as a
                // finished video.
                onCompletion(mediaPlayer);
            }

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    @Override
    protected int getLayoutResource() {
        // Full-screen mode is requested here, before the layout id is returned.
        openFullScreen();

        return R.layout.activity_day_night;
    }

    @Override
    protected void initView() {
        getIntentData();
        surfaceView = (SurfaceView) findViewById(R.id.day_night_surface_view);
        holder = surfaceView.getHolder();

        holder.addCallback(callback);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void progressLogic() {
        getIntentData();
    }

    @Override
    protected void onClickEvent(View v) {

    }

    private void getIntentData() {
        isNight = getIntent().getBooleanExtra("isNight", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            // Release sits in finally, so the player is freed even when stop throws
            // IllegalStateException.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    private String getUri() {
        String dayUri = PreferenceUtils.getStringOrDefault("com.zennovia.client.day.video", "");
        String nightUri = PreferenceUtils.getStringOrDefault("com.zennovia.client.night.video", "");

        String uri;

        // Both bundled videos are used if either stored path is empty or its file is missing, even
        // when the needed one is present.
        if (TextUtils.isEmpty(dayUri) || TextUtils.isEmpty(nightUri) || !new File(dayUri).exists() || !new File(nightUri).exists()) {//本地视频不能使用
            if (isNight) {//晚上调用
                uri = "android.resource://" + getPackageName() + "/" + R.raw.night_video;
            } else {
                uri = "android.resource://" + getPackageName() + "/" + R.raw.day_video;
            }
        } else {
            if (isNight) {//晚上调用
                uri = nightUri;
            } else {
                uri = dayUri;
            }
        }
        LogUtil.debug(TAG, uri);
        return uri;
    }


}
