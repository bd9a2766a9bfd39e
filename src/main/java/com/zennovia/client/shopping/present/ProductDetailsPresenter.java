/*
 * Creates an order from a product and adds a product to the shopping cart, reporting each outcome
 * to an IProductDetailView. Both methods subscribe to Observables from a ProductDetailsModelImpl
 * built in the constructor, with callbacks on the Android main thread.
 */
package com.zennovia.client.shopping.present;

import android.text.TextUtils;

import com.zennovia.client.shopping.model.IProductDetailsModel;
import com.zennovia.client.shopping.model.ProductDetailsModelImpl;
import com.zennovia.client.shopping.view.IProductDetailView;

import rx.Observer;

public class ProductDetailsPresenter implements IProductDetailsPresent
{
	private IProductDetailsModel model;
	private IProductDetailView view;

	public ProductDetailsPresenter(IProductDetailView view)
	{
		this.model = new ProductDetailsModelImpl();
		this.view = view;
	}

	@Override
	public void uploadProductOrder(String productId)
	{
		model.uploadOrder(productId).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Long>()
		{
			@Override
			public void onCompleted()
			{

			}

			@Override
			public void onError(Throwable e)
			{
				// The view receives the exception's message, which may be null.
				view.uploadFailed(e.getMessage());
			}

			@Override
			public void onNext(Long aLong)
			{
				// The Long from the model is passed to the view unchanged.
				view.uploadSuccess(aLong);
			}
		});
	}

	@Override
	public void addToShoppingCar(String productId)
	{
		model.addToShoppingCar(productId).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<String>()
		{
			@Override
			public void onCompleted()
			{

			}

			@Override
			public void onError(Throwable e)
			{
				view.addToCarFailed();
			}

			@Override
			public void onNext(String s)
			{
				// Any non-empty string counts as success; its content is not read.
				if (TextUtils.isEmpty(s))
					view.addToCarFailed();
				else
					view.addToCarSuccess();
			}
		});
	}
}
