package com.zennovia.client.shopping.model;

import rx.Observable;

public interface IProductDetailsModel
{
	/**
	 * json is {"info":[{productId, count, storeId, modelId}, ...]}; emits the new order's id. A
	 * refusal arrives as an error carrying the server's message.
	 */
	Observable<Long> uploadOrder(String json);

	/**
	 * json is one {productId, count, storeId, modelId}; emits a non-empty string when the product
	 * was added.
	 */
	Observable<String> addToShoppingCar(String json);
}
