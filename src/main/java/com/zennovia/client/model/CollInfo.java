/*
 * Describes one collection as a mutable bean holding identity and display text, counts, int status
 * flags, the recommending user, share data and a jump URL. The flags are ints, so each reads 0
 * until set. Nested UserInfo and ShareInfo objects are held by reference with no copying. Nothing
 * here checks the range of any flag or ties one field to another.
 */
package com.zennovia.client.model;

/**
 * 精选集信息.
 * 
 */
public class CollInfo extends BaseInfo {

    private String id;

    private String name;

    private String coverimg;

    private String desc;

    private String tag;

    // 0-API中不显示，用户自己创建的  1-API中可显示，用户自己创建的  2-API中可显示，客服精选集
    private int isPrivate;

    // 文章数 or 内容数
    private int contains;

    // 被订阅数
    private long subscribes;

    // 精选集添加时间
    private long addtime;

    // 客服精选集：0-不接收推荐  1-接收推荐
    private int acceptContribution;

    // 是否包含某个文章，代码是否显示取消，1-取消  0-继续精选
    private int isContained;

    // 此精选集正在接收推荐的情况下需要推荐位置的精选集ID
    private String sortid;

    // 1-已订阅
    private int isSubscribed;

    // 是否具有创建#专辑的权限
    private boolean isCreate;

    /**
     * collName sits beside name with no link between them; each has its own getter and setter, so
     * setting one leaves the other unchanged.
     */
    private String collName;

    // 推荐人
    private UserInfo userinfo;

    /**
     * The comment count is a long, like subscribes, so it can exceed the int range that contains
     * and the flag fields are limited to.
     */
    private long comments;

    // 是否是官方的精选集
    private int isOfficial;

    // 自定义标记
    private String customTag;

    // 精选集跳转地址
    private String url;

    // 分享信息
    private ShareInfo shareInfo;

    /**
     * Writes the same isCreate field as setIsCreate; with both setters in place, isCreate()
     * returns whichever value was written last.
     */
    public void setCreate(boolean isCreate) {
        this.isCreate = isCreate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    /**
     * Returns acceptContribution whatever isPrivate holds; no code ties the two together.
     */
    public int getAcceptContribution() {
        return acceptContribution;
    }

    public void setAcceptContribution(int acceptContribution) {
        this.acceptContribution = acceptContribution;
    }

    public int getIsContained() {
        return isContained;
    }

    public long getComments() {
        return comments;
    }

    public void setComments(long comments) {
        this.comments = comments;
    }

    public void setIsContained(int isContained) {
        this.isContained = isContained;
    }

    public int getIsOfficial() {
        return isOfficial;
    }

    public void setIsOfficial(int isOfficial) {
        this.isOfficial = isOfficial;
    }

    public String getCustomTag() {
        return customTag;
    }

    public void setCustomTag(String customTag) {
        this.customTag = customTag;
    }

    /**
     * sortid is a plain String, and this class does not check it against id or acceptContribution.
     */
    public String getSortid() {
        return sortid;
    }

    public void setSortid(String sortid) {
        this.sortid = sortid;
    }

    public int getIsSubscribed() {
        return isSubscribed;
    }

    public void setIsSubscribed(int isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public String getCollName() {
        return collName;
    }

    public void setCollName(String collName) {
        this.collName = collName;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    /**
     * Reads the flag written by setCreate or setIsCreate; it is false until either one runs.
     */
    public boolean isCreate() {
        return isCreate;
    }

    public void setIsCreate(boolean isCreate) {
        this.isCreate = isCreate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    public int getContains() {
        return contains;
    }

    public void setContains(int contains) {
        this.contains = contains;
    }

    public long getSubscribes() {
        return subscribes;
    }

    public void setSubscribes(long subscribes) {
        this.subscribes = subscribes;
    }

    /**
     * addtime is a raw long with no unit enforced here, and 0 means it was never set.
     */
    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

}
