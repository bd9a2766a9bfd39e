/*
 * Holds a product id, a model id and an int count as plain fields with getters and setters,
 * extending BaseInfo.
 */
package com.zennovia.client.model;

/**
 * 积分抵扣的商品.
 */
public class CreditInfo extends BaseInfo {

    private String productId;

    private String modelId;

    /**
     * count is not checked, so zero or negative values are kept as given.
     */
    private int count;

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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
