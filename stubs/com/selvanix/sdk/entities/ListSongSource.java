// Stand-in for the missing parts of the selvanix music SDK, which no registry serves: only the members this app and the SDK files in the tree call.
package com.selvanix.sdk.entities;

import java.util.ArrayList;
import java.util.List;

/** The player's song list and the position of the song being played. */
public class ListSongSource {
    private final List<BaseSong> songs = new ArrayList<>();
    private int playPos;

    /** Adds before the others; the current song stays current. */
    public void addSongFirst(BaseSong song) {
        songs.add(0, song);
        if (songs.size() > 1) {
            playPos++;
        }
    }

    public void addSongLast(BaseSong song) {
        songs.add(song);
    }

    public BaseSong getCurrentSong() {
        return playPos < songs.size() ? songs.get(playPos) : null;
    }

    /** Removes the song; when it was current, the next one (or the first) becomes current. */
    public void removeSong(BaseSong song) {
        int index = songs.indexOf(song);
        if (index < 0) {
            return;
        }
        songs.remove(index);
        if (index < playPos) {
            playPos--;
        }
        if (playPos >= songs.size()) {
            playPos = 0;
        }
    }

    /** Replaces the list; the first song becomes current. */
    public void changeSongList(List<? extends BaseSong> list) {
        songs.clear();
        songs.addAll(list);
        playPos = 0;
    }

    public void setPlayPos(int playPos) {
        this.playPos = playPos;
    }

    public int getPlayPos() {
        return playPos;
    }

    public int size() {
        return songs.size();
    }
}
