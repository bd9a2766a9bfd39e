/*
 * Holds one comment: content and comment ids, text, a userinfo and a reuserinfo, two String image
 * lists imglist and imglist_small, a display time, a cmtnum count, a parent TalkInfo, an ifdel
 * flag and like state. The image lists are stored and returned by reference, so callers share them
 * with this object.
 */
package com.zennovia.client.model;

import java.util.List;

/**
 * 普通的评论模型类
 */
public class CommentTalkInfo extends BaseBean {
    /**
     * This class sets its own serialVersionUID, which happens to equal BaseBean's; each
     * serializable class carries its own UID, so changing this value makes streams written under
     * the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String contentid;
    private String content;
    private UserInfo userinfo;
    /**
     * reuserinfo is a second UserInfo next to userinfo and stays null unless setReuserinfo is
     * called.
     */
    private UserInfo reuserinfo;
    private List<String> imglist_small;
    private List<String> imglist;
    private String addtime_f;
    private int  cmtnum;
    /**
     * Serializing a comment also serializes the TalkInfo held here whenever it is non-null.
     */
    private TalkInfo postsInfo;
    /**
     * ifdel is an int flag rather than a boolean and starts at 0; the class gives no meaning to
     * its values.
     */
    private int ifdel;
    private int likenum;
    /**
     * iflike and likenum are separate fields; setIflike leaves likenum unchanged and setLikenum
     * leaves iflike unchanged, so the two can disagree.
     */
    private boolean iflike;
    /**
     * commentid is separate from contentid; both are Strings and both start null.
     */
    private String commentid;

    public String getContentid() {
        return contentid;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    public UserInfo getReuserinfo() {
        return reuserinfo;
    }

    public void setReuserinfo(UserInfo reuserinfo) {
        this.reuserinfo = reuserinfo;
    }

    public boolean isIflike() {
        return iflike;
    }

    public void setIflike(boolean iflike) {
        this.iflike = iflike;
    }

    public int getLikenum() {
        return likenum;
    }

    public void setLikenum(int likenum) {
        this.likenum = likenum;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }



    public String getAddtime_f() {
        return addtime_f;
    }

    public void setAddtime_f(String addtime_f) {
        this.addtime_f = addtime_f;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getImglist() {
        return imglist;
    }

    public String getCommentid() {
        return commentid;
    }

    public void setCommentid(String commentid) {
        this.commentid = commentid;
    }

    public void setImglist(List<String> imglist) {
        this.imglist = imglist;
    }

    public List<String> getImglist_small() {
        return imglist_small;
    }

    public void setImglist_small(List<String> imglist_small) {
        this.imglist_small = imglist_small;
    }

    public int getIfdel() {
        return ifdel;
    }

    public void setIfdel(int ifdel) {
        this.ifdel = ifdel;
    }

    public int getCmtnum() {
        return cmtnum;
    }

    public void setCmtnum(int cmtnum) {
        this.cmtnum = cmtnum;
    }

    public TalkInfo getPostsInfo() {
        return postsInfo;
    }

    public void setPostsInfo(TalkInfo postsInfo) {
        this.postsInfo = postsInfo;
    }
}
