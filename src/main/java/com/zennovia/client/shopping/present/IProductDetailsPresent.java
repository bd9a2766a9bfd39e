/*
 * Contract for uploading a product order and adding to the cart.
 */
package com.zennovia.client.shopping.present;

public interface IProductDetailsPresent
{
	/**
	 * 生成订单
	 * */
	void uploadProductOrder(String orderId);

	/**
	 * 加入购物车
	 * */
	void addToShoppingCar(String productId);
}
