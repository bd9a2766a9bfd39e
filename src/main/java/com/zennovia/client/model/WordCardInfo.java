/*
 * Holds a word card as three strings: a number, a picture and an id; number is a String, so it is
 * kept as text and never parsed here.
 */
package com.zennovia.client.model;

/**
 * 词卡.
 */
public class WordCardInfo extends BaseInfo {

    private String number;

    private String pic;

    private String id;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
