/*
 * Contract for loading one order's details and requesting its charge.
 */
package com.zennovia.client.shopping.present;

public interface IOrderPresent
{
	void getOrderInfo(String orderNo);
	void getCharge(String orderNo,String payMode);
}
