package com.zennovia.client.shopping.model;

import com.zennovia.client.model.OrderInfo;

import rx.Observable;

public interface IBillModel
{
	/**
	 * The order as the server holds it; null when it could not be loaded.
	 */
	Observable<OrderInfo> getOrderInfo(String orderNo);

	/**
	 * payJson is {channel, name, phone, desc, ...}; emits the payment charge, or "" when none was
	 * made.
	 */
	Observable<String> getCharge(String orderNo, String payJson);
}
