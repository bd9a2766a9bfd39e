/*
 * Loads one product's details by ID for an ISelectProductView, showing a loading state first and
 * delivering the result on the Android main thread.
 */
package com.zennovia.client.shopping.present;

import com.zennovia.client.model.ProductDetailInfo;
import com.zennovia.client.shopping.model.ISelectProductModel;
import com.zennovia.client.shopping.model.SelectProductModelImpl;
import com.zennovia.client.shopping.view.ISelectProductView;

import rx.Observer;

public class SelectProductPresenter implements ISelectProductPresent
{
	private ISelectProductView view;
	private ISelectProductModel model;

	public SelectProductPresenter(ISelectProductView view)
	{
		this.view = view;
		model = new SelectProductModelImpl();
	}

	@Override
	public void loadProductDetail(long productId)
	{
		// No matching close call is made here; onNext and onError end in showLoadSuccess or
		// showLoadFailed instead.
		view.showLoading();
		model.loadProductDetails(productId)
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Observer<ProductDetailInfo>()
				{
					@Override
					public void onCompleted()
					{

					}

					@Override
					public void onError(Throwable e)
					{
						view.showLoadFailed();

					}

					@Override
					public void onNext(ProductDetailInfo info)
					{
						// A null detail object is treated like an error.
						if (info != null)
							view.showLoadSuccess(info);
						else
							view.showLoadFailed();
					}
				});
	}
}
