/*
 * Keeps one process-wide queue of songs, reached through getInstance, with a current position into
 * it. songs and songIds are parallel lists, so each id sits at the same index as its song; addSong
 * and removeSong change both together, and addSong also moves the current position. The index
 * starts at -1, meaning no current song.
 */
package com.zennovia.client.player;

import com.zennovia.client.model.OnlineSong;
import com.zennovia.client.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SongQueue {
    private static final String TAG = SongQueue.class.getSimpleName();
    private static SongQueue instance = new SongQueue();
    private int index = -1;
    private List<OnlineSong> songs = new ArrayList<>();
    private List<Long> songIds = new ArrayList<>();

    public static SongQueue getInstance() {
        return instance;
    }

    public List<OnlineSong> getSongs() {
        return songs;
    }

    public void setSongs(List<OnlineSong> songs) {
        // The list is kept by reference. Every song's id is stored in songIds, so its
        // positions match those in songs.
        this.songs = songs;
        songIds.clear();
        for (int i = 0; i < songs.size(); i ++) {
            songIds.add(songs.get(i).getSongId());
        }
    }

    /**
     * A song whose id is already queued is not added again; only the current index moves to that
     * id's first position. Example: with ids [5, 7], adding id 7 sets the index to 1, while adding
     * id 9 appends it and sets the index to 2.
     */
    public void addSong(OnlineSong song) {
        if (songIds.size() > 0 && songIds.contains(song.getSongId())) {
            setCurrentIndex(songIds.indexOf(song.getSongId()));
        } else {
            songIds.add(song.getSongId());
            songs.add(song);
            setCurrentIndex(songIds.indexOf(song.getSongId()));
            LogUtil.log(TAG, "歌曲添加成功" + song.getSongName());
        }
    }

    public void removeSong(OnlineSong song) {
        // The removed song's id is dropped from songIds at the same position.
        int pos = songs.indexOf(song);
        if (pos >= 0) {
            songs.remove(pos);
            songIds.remove(pos);
        }
    }

    public int getCurrentIndex() {
        return index;
    }

    public void setCurrentIndex(int index) {
        this.index = index;
    }

    /**
     * Returns null only for a negative index; any other index goes straight to songs.get, so it
     * must lie within the list.
     */
    public OnlineSong getCurrentSong() {
        return index < 0 ? null : songs.get(index);
    }
}
