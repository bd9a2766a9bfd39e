/*
 * uploadOrder overrides the shared handler so that a refusal or failure reaches the caller through
 * onError instead of an empty item, which lets the server's refusal message be shown.
 * addToShoppingCar keeps the shared behaviour of emitting "" on refusal or failure.
 */
package com.zennovia.client.shopping.model;

import com.alibaba.fastjson.JSON;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.http.ApiUrls;

import rx.Observable;
import rx.Subscriber;

/**
 * Ordering from the product screen: POST storeOrderUrl creates an order, POST storeCartUrl adds to
 * the cart. Both send the JSON body as given.
 */
public class ProductDetailsModelImpl implements IProductDetailsModel
{
	@Override
	public Observable<Long> uploadOrder(final String json)
	{
		return Observable.create(new Observable.OnSubscribe<Long>()
		{
			@Override
			public void call(Subscriber<? super Long> subscriber)
			{
				ApiClient.postRaw(ApiUrls.storeOrderUrl, json, new StoreResponseHandler<Long>(subscriber, null)
				{
					@Override
					protected Long parse(String data)
					{
						// The reply's data is a bare JSON number, read as the new order's id.
						return JSON.parseObject(data, Long.class);
					}

					@Override
					protected void onRefused(String errorMsg)
					{
						// The server's message becomes the error message. The base onRefused is
						// not called, so no toast is shown here.
						this.subscriber.onError(new Throwable(errorMsg));
					}

					@Override
					protected void onFailed(Throwable throwable)
					{
						// Network and parse failures pass on the original throwable. Because emit
						// is not called on either error path, onCompleted is not sent after
						// onError.
						this.subscriber.onError(throwable);
					}
				});
			}
		});
	}

	@Override
	public Observable<String> addToShoppingCar(final String json)
	{
		return Observable.create(new Observable.OnSubscribe<String>()
		{
			@Override
			public void call(Subscriber<? super String> subscriber)
			{
				ApiClient.postRaw(ApiUrls.storeCartUrl, json, new StoreResponseHandler<String>(subscriber, "")
				{
					@Override
					protected String parse(String data)
					{
						// The raw data string is emitted. A refusal or failure emits "", which
						// callers read as not added.
						return data;
					}
				});
			}
		});
	}
}
