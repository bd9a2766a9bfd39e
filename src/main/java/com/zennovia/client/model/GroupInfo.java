/*
 * Holds one group as plain fields with getters and setters, extending BaseInfo, including a list
 * of tag strings and a nested UserInfo. Nothing is computed: each getter returns what its setter
 * last stored.
 */
package com.zennovia.client.model;

import java.util.List;

/**
 * 小组信息.
 */
public class GroupInfo extends BaseInfo {

    private String groupid;

    private String title;

    private String desc;

    private String coverimg;

    private String bannerimg;

    /**
     * membernum and postsnum are ints kept as given; they read 0 both when never set and when the
     * count is truly zero.
     */
    private int membernum;

    private int postsnum;

    /**
     * is_member is an int, not a boolean, and no code here limits its values.
     */
    private int is_member;

    /**
     * tags starts null and is returned by reference, so edits made through getTags change this
     * group.
     */
    private List<String> tags;

    private UserInfo userinfo;

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCoverimg() {
        return coverimg;
    }

    public void setCoverimg(String coverimg) {
        this.coverimg = coverimg;
    }

    public String getBannerimg() {
        return bannerimg;
    }

    public void setBannerimg(String bannerimg) {
        this.bannerimg = bannerimg;
    }

    public int getMembernum() {
        return membernum;
    }

    public void setMembernum(int membernum) {
        this.membernum = membernum;
    }

    public int getPostsnum() {
        return postsnum;
    }

    public void setPostsnum(int postsnum) {
        this.postsnum = postsnum;
    }

    public int getIs_member() {
        return is_member;
    }

    public void setIs_member(int is_member) {
        this.is_member = is_member;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }
}
