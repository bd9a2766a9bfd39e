/*
 * Maps one locally saved draft to a row of the ORMLite table DraftTable. Each field marked
 * DatabaseField becomes a column, and the getters and setters only move values in and out. ORMLite
 * builds instances through the implicit no-argument constructor when it reads rows.
 */
package com.zennovia.client.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地草稿，ORMLite 存在表 DraftTable 中.
 */
@DatabaseTable(tableName = "DraftTable")
public class DraftInfo extends BaseInfo {

    /**
     * generatedId lets the database assign id on insert, so a new draft holds 0 here until ORMLite
     * creates the row and writes the assigned value back.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String title;

    // 正文段落 (GraphicInfo 列表的 JSON)
    @DatabaseField
    private String content;

    @DatabaseField
    private String desc;

    @DatabaseField
    private String songid;

    @DatabaseField
    private String tags;

    @DatabaseField
    private String dateString;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSongid() {
        return songid;
    }

    public void setSongid(String songid) {
        this.songid = songid;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }
}
