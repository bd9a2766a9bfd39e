/*
 * Plays one audio source at a time through a single shared instance, holding transient audio focus
 * and ticking progress once per second. play sets the source, requests focus and prepares
 * asynchronously; the prepared listener starts playback, schedules progressRunnable and reports
 * onPlay. Each tick posts message 1 to PlayHandler, which reports the remaining seconds. stop is
 * reached from completion, permanent focus loss, a repeated play of the playing uri or any new
 * play. It abandons focus, cancels the tick, reports onStop and releases the MediaPlayer.
 */
package com.zennovia.client.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zennovia.client.app.GlobalApp;

import java.io.IOException;

/**
 * 语音播放器
 */
public class VoicePlayerUtil {

    private final static String tag = VoicePlayerUtil.class.getSimpleName();
    private static VoicePlayerUtil instance;

    private AudioManager audioManager;//安卓音频焦点管理器

    /**
     * The last uri given to play; it is compared with the next one to tell a repeated call from a
     * new source.
     */
    private String dataSource; // 当前正要播放的资源
    private MediaPlayer mediaPlayer; // 安卓音频播放器
    private VoiceCallBack callBack; // 声音播放回调函数
    private PlayHandler handler; // 播放器Handler, 用于定时执行进度任务
    /**
     * false from each play until onPrepared; until then togglePlayPause will not resume and
     * getRemainingTime returns "60".
     */
    private boolean prepared; // 标识于一段音频是否已经准备好,如果是,才能获取播放信息

    // 播放完的回调方法
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Going through stop releases the player, abandons focus and reports onStop.
            stop();
        }
    };

    // 准备就绪的回调方法
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            prepared = true;
            mediaPlayer.start(); // 只有当播放器准备就绪后才开始播,否则会报错,无法执行stop
            // The first tick comes a second after start; progressRunnable then reschedules itself.
            handler.postDelayed(progressRunnable, 1000); // 一秒后开始更新时间
            callBack.onPlay(); // 回调方法状态改为开始播放
            LogUtil.debug(tag, "开始播放");
        }
    };

    // 音频焦点变化监听器
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // Transient losses and a regain are ignored; only a permanent loss stops playback.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // 焦点失去时停止播放
                    stop();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
            }
        }
    };

    /**
     * 私有构造器
     */
    private VoicePlayerUtil() {
        audioManager = (AudioManager) GlobalApp.mContext.getSystemService(Context.AUDIO_SERVICE);// 实例化音频焦点管理器
        // The no-argument Handler binds to the calling thread's Looper, so the first getInstance
        // call must come from a thread that has one, normally the main thread.
        handler = new PlayHandler(); // 初始化 播放器Handler
    }

    public static VoicePlayerUtil getInstance() {
        if (instance == null) {
            instance = new VoicePlayerUtil();
        }
        return instance;
    }

    /**
     * 判断播放器是否正在播放
     */
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * 播放音乐
     */
    public void play(String uri, VoiceCallBack callback) {
        try {
            // 如果同一资源正在播放,再次调用则停止播放
            if (TextUtils.isEmpty(dataSource)) {
                dataSource = uri;
            } else if (TextUtils.equals(uri, dataSource)) {
                if (isPlaying()) {
                    stop();
                    return; // 结束方法,直接返回
                }
            } else {
                dataSource = uri;
            }

            // stop reports onStop to the previous callback and releases the player, so the block
            // below always builds a new one.
            stop(); // 在每次播放前,都释放掉音频焦点和关掉上一首音乐
            prepared = false;

            callBack = callback; // 获得回调接口

            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer(); // 实例化播放器
                mediaPlayer.setOnCompletionListener(completionListener); // 设置播放完成的监听器
                mediaPlayer.setOnPreparedListener(preparedListener); // 设置准备就绪的监听器
            }
            mediaPlayer.setDataSource(uri); // 设置要播放的资源位置

            // 申请音频焦点
            if (requestAudioFocus()) {
                LogUtil.debug(tag, "准备资源");
                callback.onStart(); // 回调函数调用状态为开始播放
                mediaPlayer.prepareAsync(); // 异步播放 , 成功获得焦点后去播放
            } else {
                // 申请失败
                LogUtil.debug(tag, "音频焦点获取失败");
                callback.onStop();
                return;
            }
        } catch (IOException e) {
            // An IOException from setDataSource is printed, the player is released and the new
            // callback receives onStop.
            e.printStackTrace();
            // Clearing the field lets the next play create a fresh player.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            callback.onStop();
        }
    }

    // 申请音频焦点的工具方法
    private boolean requestAudioFocus() {
        // GAIN_TRANSIENT asks for short-lived focus on the music stream; only a granted result
        // counts.
        return audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * 暂停或继续播放
     */
    public void togglePlayPause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                callBack.onPause();
            } else {
                // 申请音频焦点
                if (prepared && requestAudioFocus()) {
                    mediaPlayer.start();
                    callBack.onPlay();
                }
            }
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (mediaPlayer != null) {
            try {
                // 释放音频焦点
                audioManager.abandonAudioFocus(audioFocusListener);
                // 取消掉Handler中的回调方法
                handler.removeCallbacks(progressRunnable);
                // 停止播放
                mediaPlayer.stop();
                // 调用回调方法
                if (callBack != null) {
                    callBack.onStop();
                }
            } catch (IllegalStateException e) {
                //未初始化或者服务停止运行
                e.printStackTrace();
            } finally {
                // 释放掉播放器
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * 格式化播放剩余时间
     *
     * @param time 距离播放完成还剩的毫秒数
     * @return 剩余秒数的字符串
     */
    private String formatDuration(long time) {
        // Truncates to whole seconds: 4,999 ms gives "4".
        int second = (int) (time / 1000);
        return second + "";
    }

    /**
     * 获得格式化的播放进度
     */
    public String getRemainingTime() {
        String ret;
        if (mediaPlayer != null && prepared) {
            long currentTime = mediaPlayer.getCurrentPosition();
            long totalTime = mediaPlayer.getDuration();
            LogUtil.debug(tag, currentTime + "currentTime");
            LogUtil.debug(tag, totalTime + "totalTime");
            long time = totalTime - currentTime;
            // Clamped so that a position past the duration shows 0.
            time = time < 0 ? 0 : time;
            ret = formatDuration(time); // 格式化显示
        } else {
            ret = "60"; // 还未准备就绪,显示60
        }
        return ret;
    }

    // 用于更新播放进度的任务
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (callBack != null && mediaPlayer != null && mediaPlayer.isPlaying()) {
                // A message goes out only while playing, but the task keeps rescheduling itself
                // during pauses until stop removes it.
                handler.sendEmptyMessage(1);
            }
            handler.postDelayed(this, 1000);
        }
    };

    // Handler类
    private class PlayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Runs on the handler's thread and reports the remaining seconds on each tick.
                    callBack.onProgress(getRemainingTime());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * onStart fires when preparing begins, onPlay on start or resume, then onPause, and onProgress
     * with the remaining seconds. onStop fires on stop, completion, focus refusal or a source
     * error.
     */
    public interface VoiceCallBack {
        public void onStart();

        public void onPlay();

        public void onPause();

        public void onStop();

        public void onProgress(String formatDuration);
    }
}
