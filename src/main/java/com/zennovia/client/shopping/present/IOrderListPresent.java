/*
 * Contract for loading a page of orders and requesting a charge.
 */
package com.zennovia.client.shopping.present;

public interface IOrderListPresent
{
	void loadOrderListDetails(int i);
	void getCharge(String orderNo,String payMode);
}
