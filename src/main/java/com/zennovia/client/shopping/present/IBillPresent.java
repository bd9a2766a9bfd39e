/*
 * Contract for loading a bill's order and requesting its payment charge.
 */
package com.zennovia.client.shopping.present;

public interface IBillPresent
{
	void getOrderInfo(String orderNo);

	void getCharge(String orderNo, String paylMode);
}
