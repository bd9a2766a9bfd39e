/*
 * Holds one selectable entry whose only own state is the select flag, false until setSelect(true)
 * is called.
 */
package com.zennovia.client.model;

/**
 * 可选的内容条目.
 */
public class EssaysContentInfo extends BaseInfo {

    private boolean select;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
