/*
 * Pairs an int total with a list of TingInfo results; the total is stored on its own and is not
 * derived from the list's size.
 */
package com.zennovia.client.model;

import java.util.List;

/**
 * 听搜索结果.
 */
public class SearchTingInfo extends BaseInfo {

    private int total;

    private List<TingInfo> list;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<TingInfo> getList() {
        return list;
    }

    public void setList(List<TingInfo> list) {
        this.list = list;
    }
}
