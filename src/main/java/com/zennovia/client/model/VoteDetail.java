/*
 * Gives a vote option's content text and image url as two strings, each with a getter and setter,
 * and each null until set.
 */
package com.zennovia.client.model;

/**
 * 投票选项内容.
 */
public class VoteDetail extends BaseInfo {

    private String content;

    private String imgurl;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
}
