/*
 * Groups cart entries by store: one store id with the list of ShoppingProductInfo items under it;
 * the list is stored and returned as the same reference.
 */
package com.zennovia.client.model;

import java.util.List;

/**
 * 购物车中一个店铺的商品.
 */
public class StoreProductInfo extends BaseInfo {

    private String storeId;

    private List<ShoppingProductInfo> products;

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public List<ShoppingProductInfo> getProducts() {
        return products;
    }

    public void setProducts(List<ShoppingProductInfo> products) {
        this.products = products;
    }
}
