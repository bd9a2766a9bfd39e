/*
 * Records a vote as an id and a list of Integer item numbers; the list can hold any number of
 * entries and is stored and returned as the same reference.
 */
package com.zennovia.client.model;

import java.util.List;

/**
 * 投票结果.
 */
public class VoteResult extends BaseInfo {

    private String id;

    private List<Integer> item;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Integer> getItem() {
        return item;
    }

    public void setItem(List<Integer> item) {
        this.item = item;
    }
}
