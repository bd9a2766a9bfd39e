/*
 * Holds one reading item: id, UserInfo, time as a Double and as a string, a ColumnsInfo, title,
 * first image, short text, counters and a list of ReadItemInfo. Each setter stores its value
 * unchecked, and the list is returned by reference, so callers share it.
 */
package com.zennovia.client.model;

import java.util.List;

public class ReadInfo extends BaseBean {
    private String contentid;
    private UserInfo userinfo;
    /**
     * addtime is a boxed Double, unlike the long used in ChatInfo and FragmentInfo, so it starts
     * null. For example, double t = info.getAddtime() on a fresh ReadInfo throws
     * NullPointerException when the value is unboxed.
     */
    private Double addtime;
    private ColumnsInfo columnsInfo;
    private String addtime_f;
    private String title;
    /**
     * firstimage and shortcontent are independent of list; nothing here derives them from the
     * ReadItemInfo entries.
     */
    private String firstimage;
    private String shortcontent;
    private CounterListInfo counterList;
    private List<ReadItemInfo> list;

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    public Double getAddtime() {
        return addtime;
    }

    public void setAddtime(Double addtime) {
        this.addtime = addtime;
    }

    public String getAddtime_f() {
        return addtime_f;
    }

    public void setAddtime_f(String addtime_f) {
        this.addtime_f = addtime_f;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstimage() {
        return firstimage;
    }

    public void setFirstimage(String firstimage) {
        this.firstimage = firstimage;
    }

    public String getShortcontent() {
        return shortcontent;
    }

    public void setShortcontent(String shortcontent) {
        this.shortcontent = shortcontent;
    }

    public CounterListInfo getCounterList() {
        return counterList;
    }

    public void setCounterList(CounterListInfo counterList) {
        this.counterList = counterList;
    }

    public ColumnsInfo getColumnsInfo() {
        return columnsInfo;
    }

    public void setColumnsInfo(ColumnsInfo columnsInfo) {
        this.columnsInfo = columnsInfo;
    }

    public List<ReadItemInfo> getList() {
        return list;
    }

    public void setList(List<ReadItemInfo> list) {
        this.list = list;
    }
}
