/*
 * Keeps a ListSongSource queue and a com.selvanix.player.d instance behind a simple playback API.
 * The constructor gives d a media player from com.selvanix.player.a.b and registers this object as
 * d's error and completion listener, so those events reach the caller's listeners through onError
 * and onCompletion with the player argument dropped. Queue changes go to mListSongSource first and
 * are then handed to d again through setAudioSource. Playback controls, positions and the other
 * listeners go straight to d.
 */
package com.selvanix.sdk;

import com.selvanix.player.PlayMode;
import com.selvanix.sdk.entities.BaseSong;
import com.selvanix.sdk.entities.ListSongSource;

import java.util.ArrayList;
import java.util.List;

public class MusicPlayer implements com.selvanix.player.d.b, com.selvanix.player.d.c {
    /**
     * Assigned once in the constructor; every playback and position call delegates to it.
     */
    com.selvanix.player.d mManager;
    /**
     * Created with the object, so songs can be added before any list has been set.
     */
    private ListSongSource mListSongSource = new ListSongSource();
    /**
     * Both listeners are null until set, and the callbacks below then do nothing.
     */
    private OnCompletionListener mCompletionListener;
    private OnErrorListener mErrorListener;

    public MusicPlayer() {
        mManager = new com.selvanix.player.d();
        mManager.setMediaPlayer(com.selvanix.player.a.b.createMediaPlayer());
        // Registering this object turns d's callbacks into calls on the SDK's own OnErrorListener
        // and OnCompletionListener.
        mManager.setOnErrorListener(this);
        mManager.setOnCompletionListener(this);
    }

    public void addSongFirst(BaseSong song) {
        mListSongSource.addSongFirst(song);
    }

    public void addSongLast(BaseSong song) {
        mListSongSource.addSongLast(song);
    }

    public int getBufferPosition() {
        return mManager.getBufferPosition();
    }

    public int getCurrentPosition() {
        return mManager.getCurrentPosition();
    }

    public BaseSong getCurrentSong() {
        return mListSongSource.getCurrentSong();
    }

    public int getDuration() {
        return mManager.getDuration();
    }

    public PlayMode getPlayMode() {
        return mManager.getPlayMode();
    }

    public boolean isPlaying() {
        return mManager.isPlaying();
    }

    @Override
    public void onCompletion(com.selvanix.player.d player, int nextPos) {
        // Only the next position is forwarded; for example, d reporting nextPos 3 reaches the
        // listener as onCompletion(3).
        if (mCompletionListener != null) {
            mCompletionListener.onCompletion(nextPos);
        }
    }

    @Override
    public void onError(com.selvanix.player.d player, int playPos, int errCode) {
        if (mErrorListener != null) {
            mErrorListener.onError(playPos, errCode);
        }
    }

    public void pause() {
        mManager.pause();
    }

    public void play() {
        mManager.play();
    }

    public void playNext() {
        mManager.playNext();
    }

    public void playPrev() {
        mManager.playPrev();
    }

    public void release() {
        mManager.release();
    }

    public void removeSong(BaseSong song) {
        // When the removed song is the current one, the queue is handed to mManager again after
        // removal so it works from the changed list; removing any other song only edits the list.
        if (mListSongSource.getCurrentSong().equals(song)) {
            mListSongSource.removeSong(song);
            mManager.setAudioSource(mListSongSource);
        } else {
            mListSongSource.removeSong(song);
        }
    }

    public void seekTo(int msec) {
        mManager.seekTo(msec);
    }

    public void setAutoDownload(boolean b) {
        mManager.setAutoDownload(b);

    }

    public void setAutoDownloadFilePath(String filePath) {
        mManager.setAutoDownloadFilePath(filePath);
    }

    public void setAutoPlayNext(boolean b) {
        mManager.setAutoPlayNext(b);

    }

    /**
     * The listener is passed to mManager as is, which works because OnAutoDownloadCompleteListener
     * extends d.a; the same holds for the prepared and song-changed setters.
     */
    public void setOnAutoDownloadCompleteListener(OnAutoDownloadCompleteListener listener) {
        if (mManager != null) {
            mManager.setOnAutoDownloadCompleteListener(listener);
        }
    }

    /**
     * 可以通过setOnCompletionListener来自定义播放完成后的行为
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        if (mManager != null) {
            mManager.setOnPreparedListener(listener);
        }
    }

    public void setOnSongChangeListener(OnSongChangedListener listener) {
        if (mManager != null) {
            mManager.setOnSongChangedListener(listener);
        }
    }

    public void setPlayMode(PlayMode mode) {
        mManager.setPlayMode(mode);
    }

    public void setSong(BaseSong song) {
        // A null song is ignored and the current queue stays as it was.
        if (song != null) {
            // The whole queue is replaced by a one-item list, so setSong(x) after ten songs leaves
            // only x.
            List<BaseSong> list = new ArrayList<BaseSong>();
            list.add(song);
            mListSongSource.changeSongList(list);
            mManager.setAudioSource(mListSongSource);
        }
    }

    public void setSongs(List<? extends BaseSong> songs) {
        // Same as setSongs(songs, 0).
        setSongs(songs, 0);
    }

    public void setSongs(List<? extends BaseSong> songs, int playPos) {
        // The list is replaced and the position set before setAudioSource, so mManager receives
        // the source with both already in place.
        mListSongSource.changeSongList(songs);
        mListSongSource.setPlayPos(playPos);
        mManager.setAudioSource(mListSongSource);
    }

    /**
     * These interfaces only extend d's listener types, which lets callers pass SDK types that
     * mManager accepts directly.
     */
    public interface OnAutoDownloadCompleteListener extends com.selvanix.player.d.a {
    }

    public interface OnCompletionListener {
        public void onCompletion(int playPos);
    }

    public interface OnErrorListener {
        /**
         * 当发生错误时回调
         * 
         * @param playPos 当前播放的位置
         * @param errCode 错误码
         */
        public void onError(int playPos, int errCode);
    }

    public interface OnPreparedListener extends com.selvanix.player.d.d_2 {
    }

    public interface OnSongChangedListener extends com.selvanix.player.d.e {
    }
}
