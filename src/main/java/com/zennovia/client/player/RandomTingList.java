/*
 * Keeps the shared play list, current position and item, a loading flag and the play mode in one
 * process-wide singleton. playAt, playNext and playPrevious pick an item and set it as current,
 * and playAt raises the loading flag when the new item has the current one's id, which the player
 * service reads to skip restarting it. Clearing currentTing before playAt, as the single-item and
 * repeat paths do, forces a replay.
 */
package com.zennovia.client.player;

import com.zennovia.client.model.TingInfo;

import java.util.List;

public class RandomTingList {

    private List<TingInfo> playList;

    private TingInfo currentTing;

    private static RandomTingList instance = new RandomTingList();

    private RandomTingList() {

    }

    public static RandomTingList getInstance() {
        return instance;
    }

    public List<TingInfo> getPlayList() {
        return playList;
    }

    public void setPlayList(List<TingInfo> playList) {
        this.playList = playList;
    }

    public int getPosition() {
        return position;
    }

    /**
     * -1 until playAt first runs; repeat mode then passes -1 to playAt, which falls back to 0.
     */
    private int position = -1;
    private boolean loading;

    /**
     * Needs a set, non-empty list: an out-of-range index becomes 0, so 5 on a 3-item list plays
     * index 0, and get(0) throws on an empty list.
     */
    public void playAt(int position) {
        if (position < 0 || position >= playList.size()) {
            position = 0;
        }
        if (currentTing != null) {
            if (currentTing.getTingid().equals(playList.get(position).getTingid())) {
                setLoading(true);
            } else {
                setLoading(false);
            }
        } else {
            setLoading(false);
        }
        this.position = position;
        setCurrentTing(playList.get(position));
    }

    public TingInfo getCurrentTing() {
        return currentTing;
    }

    public void setCurrentTing(TingInfo currentTing) {
        this.currentTing = currentTing;
    }

    public boolean isLoading() {
        return loading;
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
    }

    // 播放模式  0 顺序播放
    //   1 单曲循环
    private int playMode;

    public int getPlayMode() {
        return playMode;
    }

    /**
     * Values above 1 become 0; the listener gets code 0 for mode 0 and code 2 for mode 1, while
     * negative values are stored with no listener call.
     */
    public void setPlayMode(int playMode) {
        if (playMode > 1) {
            playMode = 0;
        }
        this.playMode = playMode;
        if (modeListener != null) {
            switch (playMode) {
                case 0:
                    modeListener.changeMode("顺序播放", 0);
                    break;
                case 1:
                    modeListener.changeMode("单曲循环", 2);
                default:
                    break;
            }
        }
    }

    private PlayModeListener modeListener;

    public PlayModeListener getModeListener() {
        return modeListener;
    }

    public void setModeListener(PlayModeListener modeListener) {
        this.modeListener = modeListener;
    }

    /**
     * Sequential mode wraps, so position 2 of 3 items moves to 0. A single item or repeat mode
     * clears currentTing so playAt sees a new item and loading stays false; other modes do
     * nothing.
     */
    public void playNext() {
        switch (getPlayMode()) {
            case 0:
                if (getPlayList().size() == 1) {
                    position = 0;
                    currentTing = null;
                    playAt(0);
                    break;
                } else {
                    position += 1;
                    if (position >= playList.size()) {
                        position = 0;
                    }
                    playAt(position);
                }
                break;
            case 1:
                currentTing = null;
                playAt(position);
                break;
            default:
                break;
        }
    }

    /**
     * Sequential mode steps back and wraps from 0 to the last index; repeat mode replays the
     * current position.
     */
    public void playPrevious() {
        switch (getPlayMode()) {
            case 0:
                position -= 1;
                if (position < 0) {
                    position = playList.size() - 1;
                }
                playAt(position);
                break;
            case 1:
                currentTing = null;
                playAt(position);
                break;
        }
    }

    public interface PlayModeListener {
        void changeMode(String label, int mode);
    }
}
