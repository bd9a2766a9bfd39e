/*
 * Pairs a total count with a list of ContentInfo items; total is its own field, so it need not
 * equal the list size, and the list is null until set.
 */
package com.zennovia.client.model;

import java.util.List;

/**
 * 搜索结果（文章/话题/音乐）.
 */
public class SearchContentInfo extends BaseInfo {

    private int total;

    private List<ContentInfo> list;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ContentInfo> getList() {
        return list;
    }

    public void setList(List<ContentInfo> list) {
        this.list = list;
    }
}
