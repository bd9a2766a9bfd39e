/*
 * Song entity for online results that keeps all its data in BaseSong; nearly every accessor here
 * just calls the superclass method. Two methods change behavior: getListenFile returns the stored
 * link passed through Encryptor.decryptUrl, and getImageUrl(int) builds a sized image URL from the
 * inherited image URL using ImageUtil.transferImgUrl. Code that needs the playable link should
 * call getListenFile on an OnlineSong rather than reading the stored value some other way, because
 * only this override decrypts it.
 */
package com.selvanix.sdk.entities;

import com.selvanix.sdk.utils.Encryptor;
import com.selvanix.sdk.utils.ImageUtil;

public class OnlineSong extends BaseSong {
    public enum Quality {
        L, M
    }

    /**
     * 返回专辑ID
     */
    @Override
    public long getAlbumId() {
        return super.getAlbumId();
    }

    @Override
    public String getAlbumName() {
        return super.getAlbumName();
    }

    @Override
    public long getArtistId() {
        return super.getArtistId();
    }

    @Override
    public String getArtistLogo() {
        return super.getArtistLogo();
    }

    @Override
    public String getArtistName() {
        return super.getArtistName();
    }

    @Override
    public int getCdSerial() {
        return super.getCdSerial();
    }

    @Override
    public int getEncodeRate() {
        return super.getEncodeRate();
    }

    /**
     * 根据图片大小生成对应大小的图片URL
     * 
     * @param size 图片大小
     */
    public String getImageUrl(int size) {
        // The inner call is the no-argument getImageUrl inherited from BaseSong, not this
        // overload, so there is no recursion; its URL and the requested size both go to
        // ImageUtil.transferImgUrl.
        return ImageUtil.transferImgUrl(getImageUrl(), size);
    }

    @Override
    public int getLength() {
        return super.getLength();
    }

    /**
     * 得到解密后的播放链接
     */
    @Override
    public String getListenFile() {
        // super.getListenFile is needed here because calling getListenFile() would recurse into
        // this override. The stored value is never changed, so decryption runs again on every
        // call.
        return Encryptor.decryptUrl(super.getListenFile());
    }

    @Override
    public String getLogo() {
        return super.getLogo();
    }

    @Override
    public String getLyric() {
        return super.getLyric();
    }

    @Override
    public String getLyricText() {
        return super.getLyricText();
    }

    @Override
    public String getLyricTrc() {
        return super.getLyricTrc();
    }

    @Override
    public int getMusicType() {
        return super.getMusicType();
    }

    @Override
    public int getPlayLength() {
        return super.getPlayLength();
    }

    @Override
    public String getReason() {
        return super.getReason();
    }

    @Override
    public String getSingers() {
        return super.getSingers();
    }

    @Override
    public long getSongId() {
        return super.getSongId();
    }

    @Override
    public String getSongName() {
        return super.getSongName();
    }

    @Override
    public int getTrack() {
        return super.getTrack();
    }

    /**
     * The id setters take a boxed Long while the getters return a primitive long; how a null id is
     * handled is left to BaseSong.
     */
    @Override
    public void setAlbumId(Long albumId) {
        super.setAlbumId(albumId);
    }

    @Override
    public void setAlbumName(String albumName) {
        super.setAlbumName(albumName);
    }

    @Override
    public void setArtistId(Long artistId) {
        super.setArtistId(artistId);
    }

    @Override
    public void setArtistLogo(String artistLogo) {
        super.setArtistLogo(artistLogo);
    }

    @Override
    public void setArtistName(String artistName) {
        super.setArtistName(artistName);
    }

    @Override
    public void setEncodeRate(int encodeRate) {
        super.setEncodeRate(encodeRate);
    }

    @Override
    public void setLogo(String logo) {
        super.setLogo(logo);
    }

    @Override
    public void setMusicType(int musicType) {
        super.setMusicType(musicType);
    }

    @Override
    public void setReason(String reason) {
        super.setReason(reason);
    }

    @Override
    public void setSingers(String singers) {
        super.setSingers(singers);
    }

    @Override
    public void setSongId(Long songId) {
        super.setSongId(songId);
    }

    @Override
    public void setSongName(String songName) {
        super.setSongName(songName);
    }
}
