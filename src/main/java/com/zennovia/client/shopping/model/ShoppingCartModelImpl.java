/*
 * Each method emits a single value and then completes, through StoreResponseHandler. A failed page
 * load or edit emits null and a failed delete emits 0, so callers check the emitted value instead
 * of relying on onError. Item requests name the cart item in the path; the page request sends the
 * page as a query parameter.
 */
package com.zennovia.client.shopping.model;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.http.ApiUrls;
import com.zennovia.client.model.ShoppingProductInfo;
import com.zennovia.client.model.StoreProductInfo;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Cart requests: GET storeCartUrl for a page, PATCH and DELETE storeCartUrl/{cart item id} for one
 * item. Each subscription sends its own request.
 */
public class ShoppingCartModelImpl implements ShoppingCartModel
{
	@Override
	public Observable<List<StoreProductInfo>> getShoppingCartProductInfos(final int page)
	{
		return Observable.create(new Observable.OnSubscribe<List<StoreProductInfo>>()
		{
			@Override
			public void call(Subscriber<? super List<StoreProductInfo>> subscriber)
			{
				RequestParams params = new RequestParams();
				params.put("pageNum", page);
				ApiClient.get(ApiUrls.storeCartUrl, params, new StoreResponseHandler<List<StoreProductInfo>>(subscriber, null)
				{
					@Override
					protected List<StoreProductInfo> parse(String data)
					{
						// Each array element is one store's group of cart products. If data is not
						// an array, parse throws and the handler emits null.
						return JSON.parseArray(data, StoreProductInfo.class);
					}
				});
			}
		});
	}

	@Override
	public Observable<Integer> deleteProduct(final String cartItemId)
	{
		return Observable.create(new Observable.OnSubscribe<Integer>()
		{
			@Override
			public void call(Subscriber<? super Integer> subscriber)
			{
				// The DELETE carries an empty body. The emitted count is the reply's data read as
				// an Integer. Refusal and failure also emit 0, so a 0 alone does not tell them
				// apart from a delete that removed nothing.
				ApiClient.delete(ApiUrls.storeCartUrl + ApiUrls.pathSeparator + cartItemId, "", new StoreResponseHandler<Integer>(subscriber, 0)
				{
					@Override
					protected Integer parse(String data)
					{
						return JSON.parseObject(data, Integer.class);
					}
				});
			}
		});
	}

	@Override
	public Observable<ShoppingProductInfo> editProduct(final String cartItemId, final String json)
	{
		return Observable.create(new Observable.OnSubscribe<ShoppingProductInfo>()
		{
			@Override
			public void call(Subscriber<? super ShoppingProductInfo> subscriber)
			{
				// The caller's JSON goes out unchanged as the PATCH body, and the reply's data is
				// parsed as the stored cart item.
				ApiClient.patch(ApiUrls.storeCartUrl + ApiUrls.pathSeparator + cartItemId, json, new StoreResponseHandler<ShoppingProductInfo>(subscriber, null)
				{
					@Override
					protected ShoppingProductInfo parse(String data)
					{
						return JSON.parseObject(data, ShoppingProductInfo.class);
					}
				});
			}
		});
	}
}
