package com.zennovia.client.shopping.model;

import com.zennovia.client.model.OrderInfo;

import java.util.List;

import rx.Observable;

public interface IOrderListModel
{
	/**
	 * One page of the user's orders; null when it could not be loaded.
	 */
	Observable<List<OrderInfo>> loadOrderListDetails(int page);

	Observable<String> getCharge(String orderNo, String payJson);
}
