/*
 * Describes one shared feed item. A type code tells which payloads apply (text, voice URL, ting,
 * song, location or image), and header and footer objects hold what surrounds it. All fields are
 * plain mutable properties, and nested objects are held by reference, never copied. Nothing here
 * checks that the payloads match the type. Int codes such as type, secret and deletable read 0
 * until set.
 */
package com.zennovia.client.model;

/**
 * 分享内容.
 * 
 */
public class FeedContentInfo extends BaseInfo {

    /**
     * contentId is a String id, unlike songid, which is a long.
     */
    private String contentId;

    private String title;

    /**
     * 分享内容语音的URL
     */
    private String voice;

    /**
     * 5是文本，6是语音 ,7是动态 ,8是听 ,9是音乐
     */
    private int type;

    /**
     * 7状态信息时使用，0 -图文模式 1-简单文本模式 2-微信链接模式 3-书籍模式
     */
    private String layout;

    /***
     * 配图
     */
    private ImageInfo imageInfo;

    /**
     * song and songid are separate fields; setting one does not update the other, so callers must
     * keep them in step.
     */
    private SongInfo song;

    /**
     * 分享内容描述
     */
    private String desc;
    
    private long songid;

    /***
     * 链接的地址
     */
    private String url;

    /**
     * #专辑类型名称
     */
    private String typeName;

    /**
     * #专辑类型ID
     */
    private String sortId;

    /**
     * 左上角分享图标地址及其他信息，格式如下 icon:"地址",w:"图标宽",h:"图标高" ；w、h保留
     */
    private String ltcorner;

    /**
     * 右下角分享图标地址及其他信息，格式如下 icon:"地址",w:"图标宽",h:"图标高" ；w、h保留
     */
    private String rbcorner;

    /**
     * 0-不可以分享消息 1-可以分享消息
     */
    private int secret;

    /**
     * 指定话题ID
     */
    private String talkId;

    /**
     * 话题结束的时间(毫秒单位)
     */
    private long talkEndTime;

    /**
     * tingInfo is a nested object, while tingUrl and musicUrl are separate String fields; none of
     * them is filled from the others.
     */
    private TingInfo tingInfo;

    /**
     * 发布听的URL
     */
    private String tingUrl;

    /**
     * 发布听的语音URL
     */
    private String musicUrl;

    /**
     * 点击详情的URL
     */
    private String detailUrl;

    /**
     * 分享是否可删除。 0-不可删除 1-可删除
     */
    private int deletable;

    /**
     * 头像信息
     */
    private ContentHeader header;

    /**
     * 底部信息
     */
    private ContentFooter footer;

    /**
     * location is an optional nested object and stays null when none was set.
     */
    private LocationInfo location;

    public LocationInfo getLocation() {
        return location;
    }

    public void setLocation(LocationInfo location) {
        this.location = location;
    }

    public SongInfo getSong() {
        return song;
    }

    public void setSong(SongInfo song) {
        this.song = song;
    }

    public int getDeletable() {
        return deletable;
    }

    public void setDeletable(int deletable) {
        this.deletable = deletable;
    }

    public long getSongid() {
        return songid;
    }

    public void setSongid(long songid) {
        this.songid = songid;
    }

    public TingInfo getTingInfo() {
        return tingInfo;
    }

    public void setTingInfo(TingInfo tingInfo) {
        this.tingInfo = tingInfo;
    }

    public String getTalkId() {
        return talkId;
    }

    public void setTalkId(String talkId) {
        this.talkId = talkId;
    }

    /**
     * talkEndTime is a long that reads 0 when unset, and callers cannot tell that from a real zero
     * time.
     */
    public long getTalkEndTime() {
        return talkEndTime;
    }

    public void setTalkEndTime(long talkEndTime) {
        this.talkEndTime = talkEndTime;
    }

    /**
     * secret is an int rather than a boolean, so any value besides the two documented ones passes
     * through unchecked.
     */
    public int getSecret() {
        return secret;
    }

    public void setSecret(int secret) {
        this.secret = secret;
    }

    public String getRbcorner() {
        return rbcorner;
    }

    public void setRbcorner(String rbcorner) {
        this.rbcorner = rbcorner;
    }

    /**
     * ltcorner and rbcorner are returned as raw strings; the icon, width and height inside them
     * are not parsed here, so callers must split them.
     */
    public String getLtcorner() {
        return ltcorner;
    }

    public void setLtcorner(String ltcorner) {
        this.ltcorner = ltcorner;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getSortId() {
        return sortId;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public ContentFooter getFooter() {
        return footer;
    }

    public void setFooter(ContentFooter footer) {
        this.footer = footer;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public ContentHeader getHeader() {
        return header;
    }

    public void setHeader(ContentHeader header) {
        this.header = header;
    }

    public String getTingUrl() {
        return tingUrl;
    }

    public void setTingUrl(String tingUrl) {
        this.tingUrl = tingUrl;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    /**
     * Returns the raw code. Nothing here maps it to a payload, so callers must branch on it
     * themselves.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * layout is a String even though its modes are numbered, so comparisons need string values
     * such as "0", not the int 0. A null means none was set.
     */
    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

}
