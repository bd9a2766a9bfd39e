/*
 * Holds a single text string, read and written without checks and null until it is set.
 */
package com.zennovia.client.model;

/**
 * 内容底部信息.
 */
public class ContentFooter extends BaseInfo {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
