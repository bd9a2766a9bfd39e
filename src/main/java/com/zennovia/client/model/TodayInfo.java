/*
 * Holds one daily entry: an int type and its name, a date string, a long pubdate, and optional
 * nested ContentInfo and TingInfo objects.
 */
package com.zennovia.client.model;

/**
 * 今日条目.
 */
public class TodayInfo extends BaseInfo {

    private int type;

    private String typeName;

    /**
     * date is a string and pubdate a long, kept as separate fields; nothing here converts either
     * one or checks one against the other.
     */
    private String date;

    private long pubdate;

    /**
     * Both nested objects are null until set; nothing here ties which one is filled to the type
     * value.
     */
    private ContentInfo content;

    private TingInfo tingInfo;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getPubdate() {
        return pubdate;
    }

    public void setPubdate(long pubdate) {
        this.pubdate = pubdate;
    }

    public ContentInfo getContent() {
        return content;
    }

    public void setContent(ContentInfo content) {
        this.content = content;
    }

    public TingInfo getTingInfo() {
        return tingInfo;
    }

    public void setTingInfo(TingInfo tingInfo) {
        this.tingInfo = tingInfo;
    }
}
