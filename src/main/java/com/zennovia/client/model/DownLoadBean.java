/*
 * Stores one downloaded ting as a row of the ORMLite table DownLoadTable, keyed by tingId. Each
 * @DatabaseField member maps to a column, so adding or renaming one changes the table schema.
 * isCache has no annotation and lives only in memory. Through BaseInfo the object is also
 * Serializable.
 */
package com.zennovia.client.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "DownLoadTable")
public class DownLoadBean extends BaseInfo {

    /**
     * A fixed serialVersionUID keeps Java deserialization working across recompiles as long as the
     * field layout stays compatible. Change it only when old serialized objects must be rejected.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id = true makes tingId the primary key, so ORMLite's id-based lookups, updates and deletes
     * go through it, and a second row with the same tingId cannot be created. canBeNull = false
     * makes the column NOT NULL.
     */
    @DatabaseField(id = true, canBeNull = false)
    private String tingId;

    @DatabaseField
    private String tingName;

    @DatabaseField
    private String tingPlayAuthor;

    @DatabaseField
    private String tingOriginalAuthor;

    @DatabaseField
    private String tingPlayAuthorId;

    @DatabaseField
    private String tingOrignalAuthorId;

    @DatabaseField
    private String tingPlayAuthorIcon;

    @DatabaseField
    private String tingOrignalAuthorIcon;

    @DatabaseField
    private String picUrl;

    @DatabaseField
    private String playUrl;

    /**
     * visitNum and goodNum are counts kept as Strings, so they are stored as text columns, and any
     * numeric use needs parsing by the caller.
     */
    @DatabaseField
    private String visitNum;

    @DatabaseField
    private String goodNum;

    @DatabaseField
    private String shareUrl;

    @DatabaseField
    private String shareText;

    @DatabaseField
    private String sharePic;

    /**
     * isFav and isDownLoad are int flags persisted as columns; a fresh object reads 0 for both
     * until they are set.
     */
    @DatabaseField
    private int isFav;

    @DatabaseField
    private String tingContentId;

    @DatabaseField
    private String webUrl;

    @DatabaseField
    private int isDownLoad;
    private int isCache=0;

    public int getIsCache() {
        return isCache;
    }

    public void setIsCache(int isCache) {
        this.isCache = isCache;
    }

    public String getTingId() {
        return tingId;
    }

    public void setTingId(String tingId) {
        this.tingId = tingId;
    }

    public String getTingName() {
        return tingName;
    }

    public void setTingName(String tingName) {
        this.tingName = tingName;
    }

    public String getTingPlayAuthor() {
        return tingPlayAuthor;
    }

    public void setTingPlayAuthor(String tingPlayAuthor) {
        this.tingPlayAuthor = tingPlayAuthor;
    }

    public String getTingOriginalAuthor() {
        return tingOriginalAuthor;
    }

    public void setTingOriginalAuthor(String tingOriginalAuthor) {
        this.tingOriginalAuthor = tingOriginalAuthor;
    }

    public String getTingPlayAuthorId() {
        return tingPlayAuthorId;
    }

    public void setTingPlayAuthorId(String tingPlayAuthorId) {
        this.tingPlayAuthorId = tingPlayAuthorId;
    }

    /**
     * ORMLite's default column name follows the field name, so renaming tingOrignalAuthorId would
     * change its column.
     */
    public String getTingOrignalAuthorId() {
        return tingOrignalAuthorId;
    }

    public void setTingOrignalAuthorId(String tingOrignalAuthorId) {
        this.tingOrignalAuthorId = tingOrignalAuthorId;
    }

    public String getTingPlayAuthorIcon() {
        return tingPlayAuthorIcon;
    }

    public void setTingPlayAuthorIcon(String tingPlayAuthorIcon) {
        this.tingPlayAuthorIcon = tingPlayAuthorIcon;
    }

    public String getTingOrignalAuthorIcon() {
        return tingOrignalAuthorIcon;
    }

    public void setTingOrignalAuthorIcon(String tingOrignalAuthorIcon) {
        this.tingOrignalAuthorIcon = tingOrignalAuthorIcon;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getVisitNum() {
        return visitNum;
    }

    public void setVisitNum(String visitNum) {
        this.visitNum = visitNum;
    }

    public String getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(String goodNum) {
        this.goodNum = goodNum;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getSharePic() {
        return sharePic;
    }

    public void setSharePic(String sharePic) {
        this.sharePic = sharePic;
    }

    public int getIsFav() {
        return isFav;
    }

    public String getTingContentId() {
        return tingContentId;
    }

    public void setTingContentId(String tingContentId) {
        this.tingContentId = tingContentId;
    }

    public void setIsFav(int isFav) {
        this.isFav = isFav;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public int getIsDownLoad() {
        return isDownLoad;
    }

    public void setIsDownLoad(int isDownLoad) {
        this.isDownLoad = isDownLoad;
    }

}
