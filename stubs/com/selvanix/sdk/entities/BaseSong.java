// Stand-in for the missing parts of the selvanix music SDK, which no registry serves: only the members this app and the SDK files in the tree call.
package com.selvanix.sdk.entities;

import java.io.Serializable;

/** A song of the music service, read from its JSON by field name. */
public class BaseSong implements Serializable {
    private long songId;
    private String songName;
    private String singers;
    private long albumId;
    private String albumName;
    private String albumLogo;
    private long artistId;
    private String artistName;
    private String artistLogo;
    private int cdSerial;
    private int encodeRate;
    private int length;
    private int playLength;
    private String listenFile;
    private String logo;
    private String lyric;
    private String lyricText;
    private String lyricTrc;
    private int musicType;
    private String reason;
    private int track;

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(Long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(Long artistId) {
        this.artistId = artistId;
    }

    public String getArtistLogo() {
        return artistLogo;
    }

    public void setArtistLogo(String artistLogo) {
        this.artistLogo = artistLogo;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public int getCdSerial() {
        return cdSerial;
    }

    public int getEncodeRate() {
        return encodeRate;
    }

    public void setEncodeRate(int encodeRate) {
        this.encodeRate = encodeRate;
    }

    /** The album picture. */
    public String getImageUrl() {
        return albumLogo;
    }

    public int getLength() {
        return length;
    }

    public String getListenFile() {
        return listenFile;
    }

    public void setListenFile(String listenFile) {
        this.listenFile = listenFile;
    }

    public String getAlbumLogo() {
        return albumLogo;
    }

    public void setAlbumLogo(String albumLogo) {
        this.albumLogo = albumLogo;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLyric() {
        return lyric;
    }

    public String getLyricText() {
        return lyricText;
    }

    public String getLyricTrc() {
        return lyricTrc;
    }

    public int getMusicType() {
        return musicType;
    }

    public void setMusicType(int musicType) {
        this.musicType = musicType;
    }

    public int getPlayLength() {
        return playLength;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSingers() {
        return singers;
    }

    public void setSingers(String singers) {
        this.singers = singers;
    }

    public long getSongId() {
        return songId;
    }

    public void setSongId(Long songId) {
        this.songId = songId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public int getTrack() {
        return track;
    }
}
