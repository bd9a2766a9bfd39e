/*
 * Holds one variant of a product as plain fields with getters and setters: the ids that link it to
 * its product, a name, one image string plus a list of images, a price, a stock count, a credit
 * amount and credit price, and an ordered map of string pairs.
 */
package com.zennovia.client.model;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 商品规格.
 */
public class ProductModelInfo extends BaseInfo {

    private String productId;

    private String modelId;

    private String name;

    private String img;

    private List<String> imgs;

    /**
     * Numeric fields that were never set read as zero, Java's default; price and creditPrice are
     * doubles, so sums of them are binary floating point and may not come out exact.
     */
    private double price;

    private int stock;

    private int creditAmount;

    private double creditPrice;

    /**
     * A LinkedHashMap keeps its entries in insertion order, so code that walks it sees the pairs
     * in the order they were put in; the setter stores the given map itself, so later changes to
     * that map show here.
     */
    private LinkedHashMap<String, String> model;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(int creditAmount) {
        this.creditAmount = creditAmount;
    }

    public double getCreditPrice() {
        return creditPrice;
    }

    public void setCreditPrice(double creditPrice) {
        this.creditPrice = creditPrice;
    }

    public LinkedHashMap<String, String> getModel() {
        return model;
    }

    public void setModel(LinkedHashMap<String, String> model) {
        this.model = model;
    }
}
