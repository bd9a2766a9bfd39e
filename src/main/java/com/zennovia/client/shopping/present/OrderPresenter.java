/*
 * Loads a single order and spreads its fields across an IOrderView, and requests a payment charge
 * for that order. Both calls subscribe to Observables from an OrderModelImpl built in the
 * constructor and run their callbacks on the Android main thread. Only getCharge shows a loading
 * indicator, closing it in onNext, onError and onCompleted.
 */
package com.zennovia.client.shopping.present;

import android.text.TextUtils;

import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.OrderInfo;
import com.zennovia.client.shopping.model.IOrderModel;
import com.zennovia.client.shopping.model.OrderModelImpl;
import com.zennovia.client.shopping.view.IOrderView;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.ToastUtils;

import rx.Observer;

public class OrderPresenter implements IOrderPresent
{
	private static final String TAG = OrderPresenter.class.getSimpleName();
	private IOrderView view;
	private IOrderModel model;

	public OrderPresenter(IOrderView view)
	{
		this.view = view;
		model = new OrderModelImpl();
	}

	@Override
	public void getOrderInfo(String orderNo)
	{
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
						// A non-null order is split into eight view calls in this order;
						// showLogistics receives the whole OrderInfo rather than one field. A null
						// order goes to showLoadFail like an error.
						if (orderInfo != null)
						{
							LogUtil.log(TAG, "onNext");
							// The ID is concatenated with an empty string so it becomes a String
							// that can be logged whatever its type.
							LogUtil.log(TAG, orderInfo.getOrderId() + "");
							view.showOrder(orderInfo);
							view.showAddress(orderInfo.getAddressInfo());
							view.showRemark(orderInfo.getMemo());
							view.showLogistics(orderInfo);
							view.showEndTime(orderInfo.getEndtime());
							view.showStatus(orderInfo.getStateText());
							view.showAction(orderInfo.getCustomAction());
							view.showCustomer(orderInfo.getContactor());

							LogUtil.log(TAG,orderInfo.getEndtime()+"=====");
							LogUtil.log(TAG,orderInfo.getContactor()+"====");
							LogUtil.log(TAG,orderInfo.getCustomAction()+"====");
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
						// Null or empty charge strings show the failure toast; only a non-empty
						// one reaches showPay.
						if (!TextUtils.isEmpty(charge))
							view.showPay(charge);
						else
							ToastUtils.showToast(GlobalApp.mContext, "订单生成失败");
					}
				});
	}
}
