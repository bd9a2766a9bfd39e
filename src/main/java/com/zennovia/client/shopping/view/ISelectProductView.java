/*
 * Loading-state callbacks for a view showing one ProductDetailInfo: loading, loaded, or failed.
 */
package com.zennovia.client.shopping.view;

import com.zennovia.client.model.ProductDetailInfo;

public interface ISelectProductView {

    void showLoading();

    void showLoadSuccess(ProductDetailInfo productDetailInfo);

    void showLoadFailed();


}
