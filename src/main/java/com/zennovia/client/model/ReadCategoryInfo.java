/*
 * Describes one reading category by an int type code, a name and an English name, an image string
 * and a total count, each with a plain getter and setter.
 */
package com.zennovia.client.model;

/**
 * 阅读分类.
 */
public class ReadCategoryInfo extends BaseInfo {

    private int type;

    private String typeName;

    private String typeEnName;

    private String img;

    /**
     * total is an int that reads 0 until its setter is called; nothing here checks it against
     * anything else.
     */
    private int total;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeEnName() {
        return typeEnName;
    }

    public void setTypeEnName(String typeEnName) {
        this.typeEnName = typeEnName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
