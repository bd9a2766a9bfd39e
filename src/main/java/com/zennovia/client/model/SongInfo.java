/*
 * Stores a song as four strings: its id, name, singer and album cover, each exposed through a
 * getter and setter.
 */
package com.zennovia.client.model;

/**
 * 歌曲信息.
 */
public class SongInfo extends BaseInfo {

    /**
     * songid is kept as a String, so two ids are equal by equals(), not by ==.
     */
    private String songid;

    private String name;

    private String singer;

    private String albumcover;

    public String getSongid() {
        return songid;
    }

    public void setSongid(String songid) {
        this.songid = songid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getAlbumcover() {
        return albumcover;
    }

    public void setAlbumcover(String albumcover) {
        this.albumcover = albumcover;
    }
}
