/*
 * Wraps two store requests in cold Observables, so each subscription sends its own HTTP call.
 * Replies go through StoreResponseHandler, which emits either the parsed data or the empty item
 * given here and then completes.
 */
package com.zennovia.client.shopping.model;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.http.ApiUrls;
import com.zennovia.client.model.OrderInfo;

import rx.Observable;
import rx.Subscriber;

/**
 * GET storeOrderUrl/{orderNo} reads an order; POST storePayUrl{orderNo} asks for its charge.
 */
public class BillModelImpl implements IBillModel
{
	@Override
	public Observable<OrderInfo> getOrderInfo(final String orderNo)
	{
		return Observable.create(new Observable.OnSubscribe<OrderInfo>()
		{
			@Override
			public void call(Subscriber<? super OrderInfo> subscriber)
			{
				// The order number is joined to storeOrderUrl with pathSeparator and sent with no
				// query parameters. A refused or failed read emits null.
				ApiClient.get(ApiUrls.storeOrderUrl + ApiUrls.pathSeparator + orderNo, new RequestParams(), new StoreResponseHandler<OrderInfo>(subscriber, null)
				{
					@Override
					protected OrderInfo parse(String data)
					{
						return JSON.parseObject(data, OrderInfo.class);
					}
				});
			}
		});
	}

	@Override
	public Observable<String> getCharge(final String orderNo, final String payJson)
	{
		return Observable.create(new Observable.OnSubscribe<String>()
		{
			@Override
			public void call(Subscriber<? super String> subscriber)
			{
				// orderNo is appended straight onto storePayUrl and payJson is posted as the raw
				// body. The reply's data string is emitted unparsed, or "" when the request is
				// refused or fails.
				ApiClient.postRaw(ApiUrls.storePayUrl + orderNo, payJson, new StoreResponseHandler<String>(subscriber, "")
				{
					@Override
					protected String parse(String data)
					{
						return data;
					}
				});
			}
		});
	}
}
