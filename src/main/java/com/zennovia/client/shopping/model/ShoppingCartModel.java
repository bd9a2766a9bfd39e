package com.zennovia.client.shopping.model;

import com.zennovia.client.model.ShoppingProductInfo;
import com.zennovia.client.model.StoreProductInfo;

import java.util.List;

import rx.Observable;

/**
 * The signed-in user's cart on the store API.
 */
public interface ShoppingCartModel
{
	/**
	 * One page of the cart, grouped by store; null when it could not be loaded.
	 */
	Observable<List<StoreProductInfo>> getShoppingCartProductInfos(int page);

	/**
	 * Emits how many cart items were removed.
	 */
	Observable<Integer> deleteProduct(String cartItemId);

	/**
	 * json is {modelId, count, productInfo:{id}}; emits the item as stored, or null.
	 */
	Observable<ShoppingProductInfo> editProduct(String cartItemId, String json);
}
