package com.zennovia.client.player;

import com.zennovia.client.model.OnlineSong;
import com.zennovia.client.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared playlist for the process. songIds holds the id of each entry in songs, and an id's position
 * there is used as the index into songs.
 */
public class SongPlaylist {
    private static final String TAG = SongPlaylist.class.getSimpleName();
    private static SongPlaylist instance = new SongPlaylist();
    private int index = -1;
    private List<OnlineSong> songs = new ArrayList<>();
    private List<Long> songIds = new ArrayList<>();

    public static SongPlaylist getInstance() {
        return instance;
    }

    public List<OnlineSong> getSongs() {
        return songs;
    }

    public void setSongs(List<OnlineSong> songs) {
        // The caller's list is kept, not copied, so later changes to it show up here. Every id,
        // duplicates included, goes into songIds so that its positions match those in songs.
        this.songs = songs;
        songIds.clear();
        for (int i = 0; i < songs.size(); i ++) {
            songIds.add(songs.get(i).getSongId());
        }
    }

    public void addSong(OnlineSong song) {
        // A song whose id is already present is only made current, never added twice.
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
        // The id is removed from songIds at the same position, so both lists stay aligned.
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

    public OnlineSong getCurrentSong() {
        // index is not checked against the size of songs.
        return index < 0 ? null : songs.get(index);
    }
}
