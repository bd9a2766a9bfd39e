/*
 * Plays a bundled guide video full-screen on a SurfaceView and reveals a start button after 8
 * seconds or when playback completes. Tapping the button opens MainActivity and closes this
 * screen. The player is created and prepared once the surface exists, starts in onPrepared, and is
 * released in onDestroy.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zennovia.client.R;

import java.io.IOException;

public class GuideActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private static final String TAG = GuideActivity.class.getSimpleName();
    private SurfaceView surfaceView;
    private View startView;
    private SurfaceHolder holder;
    private Handler mHandler;
    private MediaPlayer mediaPlayer;

    @Override
    protected int getLayoutResource() {
        openFullScreen();
        return R.layout.activity_guide;
    }

    @Override
    protected void initView() {
        surfaceView = (SurfaceView) findViewById(R.id.guide_surface_view);
        startView = findViewById(R.id.guide_start_view);
        holder = surfaceView.getHolder();
        // Playback is set up in the surface callback because setDisplay needs a holder whose
        // surface has been created.
        holder.addCallback(callback);
        mHandler = new Handler();
    }

    /**
     * 初始化视频播放器
     */
    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The video is addressed as an android.resource URI built from the package name and
            // the raw resource id.
            String path = "android.resource://" + getPackageName() + "/" + R.raw.guide;
            // An existing player is reused when the surface is created again, so only one
            // MediaPlayer exists.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setLooping(true);
                mediaPlayer.setOnCompletionListener(GuideActivity.this);
                mediaPlayer.setOnPreparedListener(GuideActivity.this);
            }
            try {
                // reset returns a reused player to the idle state, which setDataSource requires.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(GuideActivity.this, Uri.parse(path));
                mediaPlayer.setDisplay(holder);
                // Preparation runs asynchronously, and onPrepared starts playback once it is
                // ready.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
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
    protected void setListener() {
        startView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        // The start button stays hidden for 8000 ms unless playback completes earlier.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startView.setVisibility(View.VISIBLE);
            }
        }, 8000);
    }

    @Override
    protected void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.guide_start_view:
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                // Finishing removes the guide from the back stack, so Back from MainActivity does
                // not return here.
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop can throw IllegalStateException if the player never reached a state that allows
        // stopping. The finally block releases the player either way.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        startView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
