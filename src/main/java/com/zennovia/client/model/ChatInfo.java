/*
 * Holds one chat message: an int myself flag, a content id, text, a UserInfo, and its time both as
 * a long and as a preformatted string. The two time fields are set independently, and setting one
 * never updates the other.
 */
package com.zennovia.client.model;

public class ChatInfo extends BaseBean {
    /**
     * myself is an int flag that starts at 0; the class itself gives no meaning to its values.
     */
    private int myself;
    private String contentid;
    private String content;
    private UserInfo userinfo;
    private String addtime_f;
    private long addtime;

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMyself() {
        return myself;
    }

    public void setMyself(int myself) {
        this.myself = myself;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    public String getAddtime_f() {
        return addtime_f;
    }

    public void setAddtime_f(String addtime_f) {
        this.addtime_f = addtime_f;
    }


    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }
}
