package com.zennovia.client.player;

/**
 * The time arguments to onProgress arrive as ready-made strings, not numbers.
 */
public interface PlayCallBack {
    void onSwitch();

    void onPlayStart(String url);//播放url

    /**
     * @param progress     实际进度
     * @param currentTime  当前播放时间
     * @param totalDuration 总播放时间
     */
    void onProgress(int progress, String currentTime, String totalDuration);

    void onBuffer(int percent);//缓冲
}
