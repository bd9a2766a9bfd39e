package com.zennovia.client.shopping.model;

import com.zennovia.client.model.ProductDetailInfo;

import rx.Observable;

public interface ISelectProductModel
{
	/**
	 * The product with its models and stock; null when it could not be loaded.
	 */
	Observable<ProductDetailInfo> loadProductDetails(long productId);
}
