/*
 * Pairs an int total with a list of UserInfo results; both are set independently, and the list is
 * null until set.
 */
package com.zennovia.client.model;

import java.util.List;

/**
 * 用户搜索结果.
 */
public class SearchUserInfo extends BaseInfo {

    private int total;

    private List<UserInfo> list;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<UserInfo> getList() {
        return list;
    }

    public void setList(List<UserInfo> list) {
        this.list = list;
    }
}
