/*
 * Extra data reached from a MessageCommentInfo through its commentExt field: a string id, an int
 * suid, a string recid and an int ctype. The int fields read 0 and the strings null until set.
 */
package com.zennovia.client.model;

public class CommentExtInfo extends BaseBean{
    private String id;
    private int suid;
    private String recid;
    private int ctype;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSuid() {
        return suid;
    }

    public void setSuid(int suid) {
        this.suid = suid;
    }

    public String getRecid() {
        return recid;
    }

    public void setRecid(String recid) {
        this.recid = recid;
    }

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }
}
