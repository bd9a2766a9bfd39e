/*
 * Loads pages of cart items grouped as StoreProductInfo, deletes an item and updates an item's
 * quantity, reporting to an IShoppingCartView. Each method subscribes to an Observable from a
 * ShoppingCartModelImpl created in the constructor and receives results on the Android main
 * thread. Only loading reports errors to the view; delete and update notify it only on success.
 */
package com.zennovia.client.shopping.present;

import com.zennovia.client.model.ShoppingProductInfo;
import com.zennovia.client.model.StoreProductInfo;
import com.zennovia.client.shopping.model.ShoppingCartModel;
import com.zennovia.client.shopping.model.ShoppingCartModelImpl;
import com.zennovia.client.shopping.view.IShoppingCartView;

import java.util.List;

import rx.Observer;

public class ShoppingCartPresenter implements IShoppingCartPresent
{
	private ShoppingCartModel model;
	private IShoppingCartView view;

	public ShoppingCartPresenter(IShoppingCartView view)
	{
		model = new ShoppingCartModelImpl();
		this.view = view;
	}

	@Override
	public void getShoppingCartProductInfos(int index)
	{
		model.getShoppingCartProductInfos(index)
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Observer<List<StoreProductInfo>>()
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
					public void onNext(List<StoreProductInfo> storeProductInfoList)
					{
						// Unlike the order list, an empty cart counts as failure: a list of size 0
						// goes to showLoadFail just as null does.
						if (storeProductInfoList != null && storeProductInfoList.size() != 0)
						{
							view.showLoadSuccess(storeProductInfoList);
						} else
						{
							view.showLoadFail();
						}
					}
				});
	}

	@Override
	public void deleteShoppingCartProductInfo(String orderId)
	{
		model.deleteProduct(orderId).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>()
		{
			@Override
			public void onCompleted()
			{

			}

			@Override
			public void onError(Throwable e)
			{
			}

			@Override
			public void onNext(Integer integer)
			{
				// The count is unboxed and must be positive; for example 0 or -1 leaves the view
				// untouched.
				if (integer > 0)
					view.deleteProductSuccess();
			}
		});
	}

	@Override
	public void updateShoppingCartProductInfo(String orderId, String quantity)
	{
		// The quantity is passed to the model as a string, unparsed.
		model.editProduct(orderId, quantity)
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Observer<ShoppingProductInfo>()
				{
					@Override
					public void onCompleted()
					{

					}

					@Override
					public void onError(Throwable e)
					{

					}

					@Override
					public void onNext(ShoppingProductInfo shoppingProductInfo)
					{
						// The view receives the item object the model returns, not one built from
						// the arguments.
						if (shoppingProductInfo != null)
						{
							view.updateProductSuccess(shoppingProductInfo);
						}
					}
				});
	}
}
