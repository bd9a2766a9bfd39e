// Stand-in for the PLDroid live player SDK (not served by any registry): only the members this app calls.
// No stream is fetched, decoded or rendered: it keeps the state of a player of the given URL and
// reports it through the listeners the app sets, as a player that connects at once would.
package com.pili.pldroid.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;

/** A live-stream player: setDataSource, prepareAsync, then start, pause, stop and release. */
public class PLMediaPlayer {

    /** onInfo code telling that audio output has begun. */
    public static final int MEDIA_INFO_AUDIO_RENDERING_START = 10002;

    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer mp, int errorCode);
    }

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(PLMediaPlayer mp, int percent);
    }

    private final AVOptions mOptions;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;

    private String mUrl;
    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mRenderingStarted;
    private long mPlayedMs;
    private long mStartedAt;
    private float mLeftVolume = 1f;
    private float mRightVolume = 1f;
    private int mWakeMode;

    public PLMediaPlayer(Context context, AVOptions options) {
        mOptions = options != null ? options : new AVOptions();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    /** Kept only: nothing runs in the background that would need the device awake. */
    public void setWakeMode(Context context, int mode) {
        mWakeMode = mode;
    }

    public void setDataSource(String url) throws IOException, IllegalArgumentException, IllegalStateException {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("empty data source");
        }
        mUrl = url;
        mPrepared = false;
    }

    /** Reports buffering done and prepared on the main thread; starts too when "start-on-prepared" is 1. */
    public void prepareAsync() throws IllegalStateException {
        if (mUrl == null) {
            throw new IllegalStateException("no data source");
        }
        final String url = mUrl;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!url.equals(mUrl)) {
                    return;
                }
                mPrepared = true;
                mRenderingStarted = false;
                mPlayedMs = 0;
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(PLMediaPlayer.this, 100);
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(PLMediaPlayer.this);
                }
                if (mOptions.getInteger("start-on-prepared", 1) == 1 && !mPlaying) {
                    start();
                }
            }
        });
    }

    public void start() {
        if (!mPrepared || mPlaying) {
            return;
        }
        mPlaying = true;
        mStartedAt = SystemClock.elapsedRealtime();
        if (!mRenderingStarted) {
            mRenderingStarted = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPlaying && mOnInfoListener != null) {
                        mOnInfoListener.onInfo(PLMediaPlayer.this, MEDIA_INFO_AUDIO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    public void pause() {
        if (mPlaying) {
            mPlayedMs += SystemClock.elapsedRealtime() - mStartedAt;
            mPlaying = false;
        }
    }

    public void stop() {
        pause();
        mPrepared = false;
    }

    public void release() {
        stop();
        mHandler.removeCallbacksAndMessages(null);
        mUrl = null;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /** Milliseconds played since prepared, pauses left out. */
    public long getCurrentPosition() {
        return mPlayedMs + (mPlaying ? SystemClock.elapsedRealtime() - mStartedAt : 0);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
    }
}
