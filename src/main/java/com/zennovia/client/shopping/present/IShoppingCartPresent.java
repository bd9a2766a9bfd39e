package com.zennovia.client.shopping.present;

/**
 * Cart actions: list cart items by page, delete an item, or change its quantity.
 */
public interface IShoppingCartPresent
{
	/**
	 * 获取购物车商品列表
	 * @param index:起始页码
	 * */
	void getShoppingCartProductInfos(int index);

	/**
	 * 删除购物车商品
	 * @param orderId：订单ID
	 * */
	void deleteShoppingCartProductInfo(String orderId);

	/**
	 * 更新购物车商品数量
	 * @param orderId：订单ID，quantity：数量
	 * */
	void updateShoppingCartProductInfo(String orderId,String quantity);
}
