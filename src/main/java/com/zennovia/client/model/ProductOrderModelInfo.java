/*
 * Carries one line of an order as the product, store and model ids plus a count, with a getter and
 * setter for each.
 */
package com.zennovia.client.model;

/**
 * 下单的商品规格.
 */
public class ProductOrderModelInfo extends BaseInfo {

    private String productId;

    private String storeId;

    private String modelId;

    /**
     * An int with Java's default of zero, so an instance whose count was never set reads as none;
     * nothing here checks its sign or range.
     */
    private int count;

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

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
