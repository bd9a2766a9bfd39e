/*
 * Holds a user's profile: ids and names, images, a description, gender, contact and account
 * strings, a join time, a status, three linked-account strings, seven role flags and a follow
 * flag. Each field has its own getter and setter, and none of them checks or derives a value, so
 * callers fill and read each field on its own.
 */
package com.zennovia.client.model;

/**
 * 用户信息.
 */
public class UserInfo extends BaseInfo {

    private String uid;

    private String uname;

    private String icon;

    private String coverimg;

    private String desc;

    /**
     * gender and status are ints with no meaning given here; each reads 0 until set.
     */
    private int gender;

    private String auth;

    /**
     * password is a plain string field, returned by getPassword exactly as it was stored.
     */
    private String password;

    private String mobile;

    private String email;

    private String plus;

    /**
     * addtime is a long, so it can hold values beyond the int range; this class does not state its
     * unit.
     */
    private long addtime;

    private int status;

    private String weixin;

    private String weibo;

    private String douban;

    /**
     * The role flags from author through reviewer are independent booleans, all false until set,
     * so a user may have several of them or none.
     */
    private boolean author;

    /**
     * The nj field is reached through isNJ and setNJ, whose letters are capitalised unlike the
     * field; tools that map properties through bean accessor names see it as NJ, not nj.
     */
    private boolean nj;

    private boolean musician;

    private boolean illustrator;

    private boolean camerist;

    private boolean designer;

    private boolean reviewer;

    /**
     * isfollow is a plain boolean, false until setIsfollow is called; its getter is named
     * isfollow().
     */
    private boolean isfollow;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCoverimg() {
        return coverimg;
    }

    public void setCoverimg(String coverimg) {
        this.coverimg = coverimg;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPlus() {
        return plus;
    }

    public void setPlus(String plus) {
        this.plus = plus;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getWeibo() {
        return weibo;
    }

    public void setWeibo(String weibo) {
        this.weibo = weibo;
    }

    public String getDouban() {
        return douban;
    }

    public void setDouban(String douban) {
        this.douban = douban;
    }

    public boolean isAuthor() {
        return author;
    }

    public void setAuthor(boolean author) {
        this.author = author;
    }

    public boolean isNJ() {
        return nj;
    }

    public void setNJ(boolean nj) {
        this.nj = nj;
    }

    public boolean isMusician() {
        return musician;
    }

    public void setMusician(boolean musician) {
        this.musician = musician;
    }

    public boolean isIllustrator() {
        return illustrator;
    }

    public void setIllustrator(boolean illustrator) {
        this.illustrator = illustrator;
    }

    public boolean isCamerist() {
        return camerist;
    }

    public void setCamerist(boolean camerist) {
        this.camerist = camerist;
    }

    public boolean isDesigner() {
        return designer;
    }

    public void setDesigner(boolean designer) {
        this.designer = designer;
    }

    public boolean isReviewer() {
        return reviewer;
    }

    public void setReviewer(boolean reviewer) {
        this.reviewer = reviewer;
    }

    public boolean isfollow() {
        return isfollow;
    }

    public void setIsfollow(boolean isfollow) {
        this.isfollow = isfollow;
    }
}
