/*
 * Pairs an int total with a list of CollInfo results; the two are set separately and nothing here
 * keeps them in step.
 */
package com.zennovia.client.model;

import java.util.List;

/**
 * 片刊搜索结果.
 */
public class SearchEssaysInfo extends BaseInfo {

    private int total;

    private List<CollInfo> list;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<CollInfo> getList() {
        return list;
    }

    public void setList(List<CollInfo> list) {
        this.list = list;
    }
}
