/*
 * Loads pages of orders and requests payment charges for an IOrderListView. Both methods subscribe
 * to Observables from an OrderListModelImpl built in the constructor, with results delivered on
 * the Android main thread. getCharge opens a loading dialog before the request and closes it on
 * each outcome; the list load shows no indicator.
 */
package com.zennovia.client.shopping.present;

import android.text.TextUtils;

import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.OrderInfo;
import com.zennovia.client.shopping.model.IOrderListModel;
import com.zennovia.client.shopping.model.OrderListModelImpl;
import com.zennovia.client.shopping.view.IOrderListView;
import com.zennovia.client.utils.ToastUtils;

import java.util.List;

import rx.Observer;

public class OrderListPresenter implements IOrderListPresent
{
	private IOrderListModel model;
	private IOrderListView view;

	public OrderListPresenter(IOrderListView view)
	{
		this.model = new OrderListModelImpl();
		this.view = view;
	}

	@Override
	public void loadOrderListDetails(int index)
	{
		// The index goes to the model unchanged.
		model.loadOrderListDetails(index)
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Observer<List<OrderInfo>>()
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
					public void onNext(List<OrderInfo> orderInfos)
					{
						// A null list counts as failure, but an empty list is still passed to
						// showLoadSuccess.
						if (orderInfos != null)
							view.showLoadSuccess(orderInfos);
						else
							view.showLoadFail();
					}
				});
	}

	@Override
	public void getCharge(String orderNo, String paylMode)
	{
		view.showLoadingDialog();
		model.getCharge(orderNo, paylMode)
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Observer<String>()
				{
					@Override
					public void onCompleted()
					{
						// After a successful onNext, closeLoadingDialog runs here a second time.
						view.closeLoadingDialog();
					}

					@Override
					public void onError(Throwable e)
					{
						view.closeLoadingDialog();
						ToastUtils.showToast(GlobalApp.mContext, "订单生成失败");
					}

					@Override
					public void onNext(String charge)
					{
						view.closeLoadingDialog();
						// Empty and null charges both show the failure toast instead of payment.
						if (!TextUtils.isEmpty(charge))
							view.showPay(charge);
						else
							ToastUtils.showToast(GlobalApp.mContext, "订单生成失败");
					}
				});
	}
}
