/*
 * Represents one cart entry: its own id, the store, product and model ids, a count, select and
 * delete flags, and the full ProductDetailInfo it refers to.
 */
package com.zennovia.client.model;

/**
 * 购物车中的商品.
 */
public class ShoppingProductInfo extends BaseInfo {

    private String id;

    private String storeId;

    private String productId;

    private String modelId;

    private int count;

    /**
     * select and delete are plain booleans that default to false; only their setters change them.
     */
    private boolean select;

    private boolean delete;

    /**
     * Holds the nested detail object by reference; the id strings above are separate, and nothing
     * here checks that they match it.
     */
    private ProductDetailInfo productInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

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

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public ProductDetailInfo getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(ProductDetailInfo productInfo) {
        this.productInfo = productInfo;
    }
}
