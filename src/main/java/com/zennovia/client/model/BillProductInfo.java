/*
 * Pairs a ProductModelInfo with an int count and a boolean select flag. count starts at 0 and
 * select at false, and no setter checks its value.
 */
package com.zennovia.client.model;

/**
 * 订单中的商品.
 */
public class BillProductInfo extends BaseInfo {

    private int count;

    private boolean select;

    private ProductModelInfo proInfo;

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

    public ProductModelInfo getProInfo() {
        return proInfo;
    }

    public void setProInfo(ProductModelInfo proInfo) {
        this.proInfo = proInfo;
    }
}
