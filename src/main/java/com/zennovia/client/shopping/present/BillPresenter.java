/*
 * Loads one order for a bill screen and requests a payment charge for it, handing each result to
 * an IBillView. Each method subscribes to an Observable from the model built in the constructor
 * and moves delivery to the Android main thread, so the view calls run there. getOrderInfo shows
 * no loading indicator, while getCharge wraps its request in showLoading and closeLoading.
 */
package com.zennovia.client.shopping.present;

import android.text.TextUtils;

import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.OrderInfo;
import com.zennovia.client.shopping.model.BillModelImpl;
import com.zennovia.client.shopping.model.IBillModel;
import com.zennovia.client.shopping.view.IBillView;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.ToastUtils;

import rx.Observer;

public class BillPresenter implements IBillPresent
{
	private static final String TAG = BillPresenter.class.getSimpleName();
	private IBillModel model;
	private IBillView view;

	public BillPresenter(IBillView view)
	{
		this.model = new BillModelImpl();
		this.view = view;
	}

	@Override
	public void getOrderInfo(String orderNo)
	{
		// Only delivery is moved to the main thread; where the request itself runs is set inside
		// the model's Observable.
		model.getOrderInfo(orderNo)
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Observer<OrderInfo>()
				{
					@Override
					public void onCompleted()
					{

					}

					@Override
					public void onError(Throwable e)
					{
						view.showLoadFail();
					}

					@Override
					public void onNext(OrderInfo orderInfo)
					{
						// A null order takes the same path as an error and ends in showLoadFail.
						if (orderInfo != null)
						{
							LogUtil.log(TAG, "onNext");
							view.showOrderInfo(orderInfo);
							view.showAddress(orderInfo.getAddressInfo());
						} else
						{
							view.showLoadFail();
						}
					}
				});
	}

	@Override
	public void getCharge(String orderNo, String paylMode)
	{
		view.showLoading();
		model.getCharge(orderNo, paylMode)
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Observer<String>()
				{
					@Override
					public void onCompleted()
					{
						view.closeLoading();
					}

					@Override
					public void onError(Throwable e)
					{
						view.closeLoading();
						ToastUtils.showToast(GlobalApp.mContext, "订单生成失败");
					}

					@Override
					public void onNext(String charge)
					{
						view.closeLoading();
						// Null and empty strings both count as failure; for example "" shows the
						// toast instead of opening payment.
						if (!TextUtils.isEmpty(charge))
							view.showPay(charge);
						else
							ToastUtils.showToast(GlobalApp.mContext, "订单生成失败");
					}
				});
	}
}
