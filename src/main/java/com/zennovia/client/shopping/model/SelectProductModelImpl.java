/*
 * Loads one product's details as a cold Observable. Each subscription fires a GET and emits the
 * parsed ProductDetailInfo, or null when the request is refused or fails.
 */
package com.zennovia.client.shopping.model;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.http.ApiUrls;
import com.zennovia.client.model.ProductDetailInfo;

import rx.Observable;
import rx.Subscriber;

/**
 * GET storeProductUrl{productId}.
 */
public class SelectProductModelImpl implements ISelectProductModel
{
	@Override
	public Observable<ProductDetailInfo> loadProductDetails(final long productId)
	{
		return Observable.create(new Observable.OnSubscribe<ProductDetailInfo>()
		{
			@Override
			public void call(Subscriber<? super ProductDetailInfo> subscriber)
			{
				// The numeric id is concatenated straight onto storeProductUrl, so id 42 requests
				// storeProductUrl + "42".
				ApiClient.get(ApiUrls.storeProductUrl + productId, new RequestParams(), new StoreResponseHandler<ProductDetailInfo>(subscriber, null)
				{
					@Override
					protected ProductDetailInfo parse(String data)
					{
						return JSON.parseObject(data, ProductDetailInfo.class);
					}
				});
			}
		});
	}
}
