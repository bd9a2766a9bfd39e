/*
 * Holds one recommended search entry through plain accessors: an id, a title, an int type and an
 * optional nested TingInfo.
 */
package com.zennovia.client.model;

/**
 * 搜索推荐.
 */
public class SearchRecommendInfo extends BaseInfo {

    private String id;

    private String title;

    private int type;

    /**
     * Null unless set; nothing here ties whether it is present to the type value.
     */
    private TingInfo tingInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public TingInfo getTingInfo() {
        return tingInfo;
    }

    public void setTingInfo(TingInfo tingInfo) {
        this.tingInfo = tingInfo;
    }
}
