/*
 * Describes one space by its id, name, description, the owning user's data and a CountInfo of
 * tallies. Every field is a plain mutable property, and the nested objects are held by reference
 * rather than copied.
 */
package com.zennovia.client.model;

/**
 * 咖啡馆
 */
public class CafeInfo extends BaseInfo {
    /**
     * Follow state is an int rather than a boolean, so it reads 0 until set, and the class gives
     * no meaning to any other value.
     */
    private int isFollowed;
    //空间数据数量
    private CountInfo countInfo;
    //空间id
    private String spaceid;
    //空间名称
    private String spaceName;
    //空间描述
    private String spaceDesc;
    //空间用户信息
    private UserInfo userinfo;

    public int getIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(int isFollowed) {
        this.isFollowed = isFollowed;
    }

    public CountInfo getCountInfo() {
        return countInfo;
    }

    public void setCountInfo(CountInfo countInfo) {
        this.countInfo = countInfo;
    }

    public String getSpaceid() {
        return spaceid;
    }

    public void setSpaceid(String spaceid) {
        this.spaceid = spaceid;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    public String getSpaceDesc() {
        return spaceDesc;
    }

    public void setSpaceDesc(String spaceDesc) {
        this.spaceDesc = spaceDesc;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }
}
