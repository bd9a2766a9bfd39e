/*
 * Holds one image as three strings plus an int width and height, with getters and setters,
 * extending BaseInfo.
 */
package com.zennovia.client.model;

/**
 * 图片信息.
 */
public class ImageInfo extends BaseInfo {

    private String img;

    private String imgurl;

    private String btn;

    /**
     * width and height read 0 when unset, so a ratio such as width / height needs a guard for 0.
     */
    private int width;

    private int height;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getBtn() {
        return btn;
    }

    public void setBtn(String btn) {
        this.btn = btn;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
