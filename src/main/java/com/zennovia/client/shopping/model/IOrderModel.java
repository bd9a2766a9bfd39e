/*
 * Order screen source: read one order and request its payment charge.
 */
package com.zennovia.client.shopping.model;

import com.zennovia.client.model.OrderInfo;

import rx.Observable;

public interface IOrderModel
{
	Observable<OrderInfo> getOrderInfo(String orderNo);

	Observable<String> getCharge(String orderNo, String payJson);
}
