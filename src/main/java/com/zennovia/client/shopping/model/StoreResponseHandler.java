package com.zennovia.client.shopping.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import rx.Subscriber;

/**
 * Reply handler shared by the store models. The data of a successful reply is parsed and emitted;
 * a refused or failed request emits the model's empty item (null, 0, "" or false), which is what
 * the shopping presenters take as failure. Every request ends with onCompleted.
 */
abstract class StoreResponseHandler<T> extends TextHttpResponseHandler
{
	protected final Subscriber<? super T> subscriber;
	private final T emptyItem;

	StoreResponseHandler(Subscriber<? super T> subscriber, T emptyItem)
	{
		this.subscriber = subscriber;
		this.emptyItem = emptyItem;
	}

	protected abstract T parse(String data);

	/**
	 * The server answered but refused: its message is shown.
	 */
	protected void onRefused(String errorMsg)
	{
		ToastUtils.showToast(GlobalApp.mContext, errorMsg);
		emit(emptyItem);
	}

	protected void onFailed(Throwable throwable)
	{
		emit(emptyItem);
	}

	protected void emit(T item)
	{
		subscriber.onNext(item);
		subscriber.onCompleted();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
	{
		onFailed(throwable);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString)
	{
		T item;
		ResultInfo resultInfo;
		try
		{
			// data is kept as the server ordered it (a product's model rows follow that order)
			resultInfo = JSON.parseObject(responseString, ResultInfo.class, Feature.OrderedField);
			if (!resultInfo.isSuccess())
			{
				onRefused(resultInfo.getErrorMsg());
				return;
			}
			item = parse(resultInfo.getData());
		} catch (Exception e)
		{
			e.printStackTrace();
			onFailed(e);
			return;
		}
		emit(item);
	}
}
