/*
 * Callbacks for a cart view: loading state, the loaded StoreProductInfo list, and confirmation
 * that one product was updated or deleted.
 */
package com.zennovia.client.shopping.view;

import com.zennovia.client.model.ShoppingProductInfo;
import com.zennovia.client.model.StoreProductInfo;

import java.util.List;

public interface IShoppingCartView {

    void showLoading();

    void showLoadSuccess(List<StoreProductInfo> productInfos);

    void showLoadFail();

    void updateProductSuccess(ShoppingProductInfo productInfo);

    void deleteProductSuccess();
}
