/*
 * Both requests go to one per-product URL built by consultationUrl, and each is wrapped in an
 * Observable that sends its request on subscribe. StoreResponseHandler unwraps the reply: a failed
 * list load emits null and a failed add emits false, so callers test the value rather than waiting
 * for onError.
 */
package com.zennovia.client.shopping.model;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.http.ApiUrls;
import com.zennovia.client.model.ConsultationInfo;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * A product's questions live under storeProductUrl{productId}/consultation: GET pages them, POST
 * adds one.
 */
public class ProductConsultationModelImpl implements IProductConsultationModel
{
	/**
	 * productId is appended directly to storeProductUrl, followed by pathSeparator and the literal
	 * consultation segment.
	 */
	private static String consultationUrl(String productId)
	{
		return ApiUrls.storeProductUrl + productId + ApiUrls.pathSeparator + "consultation";
	}

	@Override
	public Observable<List<ConsultationInfo>> getConsultationList(final String productId, final int page)
	{
		return Observable.create(new Observable.OnSubscribe<List<ConsultationInfo>>()
		{
			@Override
			public void call(Subscriber<? super List<ConsultationInfo>> subscriber)
			{
				RequestParams params = new RequestParams();
				// The page number is the only query parameter; the product is named in the path.
				params.put("pageNum", page);
				ApiClient.get(consultationUrl(productId), params, new StoreResponseHandler<List<ConsultationInfo>>(subscriber, null)
				{
					@Override
					protected List<ConsultationInfo> parse(String data)
					{
						return JSON.parseArray(data, ConsultationInfo.class);
					}
				});
			}
		});
	}

	@Override
	public Observable<Boolean> addConsultation(final String json, final String productId)
	{
		return Observable.create(new Observable.OnSubscribe<Boolean>()
		{
			@Override
			public void call(Subscriber<? super Boolean> subscriber)
			{
				ApiClient.postRaw(consultationUrl(productId), json, new StoreResponseHandler<Boolean>(subscriber, false)
				{
					@Override
					protected Boolean parse(String data)
					{
						// Any accepted reply counts as success and its data is ignored, so true is
						// emitted whatever the body holds. A refusal or failure emits the false
						// empty item instead.
						return true;
					}
				});
			}
		});
	}
}
