/*
 * Adds order-list paging to the bill model. The inherited BillModelImpl.getCharge also fulfils
 * IOrderListModel's charge method.
 */
package com.zennovia.client.shopping.model;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.http.ApiUrls;
import com.zennovia.client.model.OrderInfo;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * GET storeOrderUrl pages the user's orders; charges are asked for as on the bill screen.
 */
public class OrderListModelImpl extends BillModelImpl implements IOrderListModel
{
	@Override
	public Observable<List<OrderInfo>> loadOrderListDetails(final int page)
	{
		return Observable.create(new Observable.OnSubscribe<List<OrderInfo>>()
		{
			@Override
			public void call(Subscriber<? super List<OrderInfo>> subscriber)
			{
				RequestParams params = new RequestParams();
				// The page number is sent unchanged as the only query parameter.
				params.put("pageNum", page);
				ApiClient.get(ApiUrls.storeOrderUrl, params, new StoreResponseHandler<List<OrderInfo>>(subscriber, null)
				{
					@Override
					protected List<OrderInfo> parse(String data)
					{
						// The reply's data must be a JSON array of orders. A parse exception is
						// caught in StoreResponseHandler.onSuccess, which then emits null.
						return JSON.parseArray(data, OrderInfo.class);
					}
				});
			}
		});
	}
}
