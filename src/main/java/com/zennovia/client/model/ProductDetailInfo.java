/*
 * Holds one product's details: id strings, name and img, plus the models and stock maps, each with
 * a getter and setter, extending BaseInfo.
 */
package com.zennovia.client.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 商品详情.
 */
public class ProductDetailInfo extends BaseInfo {

    private String id;

    private String productId;

    private String storeId;

    private String name;

    private String img;

    /**
     * Declared as LinkedHashMap at both levels, so iteration follows the order in which entries
     * were put, both for the outer keys and within each inner map.
     */
    private LinkedHashMap<String, LinkedHashMap<String, Integer>> models;

    /**
     * stock may be any Map and starts null; the getter returns it by reference.
     */
    private Map<String, ProductModelInfo> stock;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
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

    public LinkedHashMap<String, LinkedHashMap<String, Integer>> getModels() {
        return models;
    }

    public void setModels(LinkedHashMap<String, LinkedHashMap<String, Integer>> models) {
        this.models = models;
    }

    public Map<String, ProductModelInfo> getStock() {
        return stock;
    }

    public void setStock(Map<String, ProductModelInfo> stock) {
        this.stock = stock;
    }
}
