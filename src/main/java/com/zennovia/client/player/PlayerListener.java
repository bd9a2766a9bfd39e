/*
 * Callbacks that report playback events to a listener. Track and playlist changes carry the
 * current PlayInfo, the whole list and its index; the other callbacks report start, pause,
 * restart, progress, buffering and play-mode changes.
 */
package com.zennovia.client.player;

import com.zennovia.client.model.PlayInfo;

import java.util.ArrayList;

/**
 * What PlayerController tells the old player service (ZennoviaPlayerService) about playback.
 */
public interface PlayerListener {
    void onPlayInfoChanged(PlayInfo playInfo, ArrayList<PlayInfo> playInfoList, int position);

    void onPlayStart();

    void onPlayListChanged(PlayInfo playInfo, ArrayList<PlayInfo> playInfoList, int position);

    void onPlayPaused();

    void onPlayProgress(int progress, String curTimeInfo);

    void onBufferProgress(int bufferProgress);

    void onPlayRestarted();

    void onPlayModeChanged(int key, String value);
}
