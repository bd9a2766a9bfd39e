/*
 * Loads a page of consultations for a product and submits a new consultation, reporting results to
 * an IProductConsultationView. Both methods subscribe to Observables from a
 * ProductConsultationModelImpl created in the constructor and deliver on the Android main thread.
 * Submission failures surface only as a toast using the GlobalApp context, not through the view.
 */
package com.zennovia.client.shopping.present;

import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.ConsultationInfo;
import com.zennovia.client.shopping.model.IProductConsultationModel;
import com.zennovia.client.shopping.model.ProductConsultationModelImpl;
import com.zennovia.client.shopping.view.IProductConsultationView;
import com.zennovia.client.utils.ToastUtils;

import java.util.List;

import rx.Observer;

public class ProductConsultationPresenter implements IProductConsultationPresent
{
	private IProductConsultationView view;
	private IProductConsultationModel model;

	public ProductConsultationPresenter(IProductConsultationView view)
	{
		this.view = view;
		model = new ProductConsultationModelImpl();
	}

	@Override
	public void getConsultationList(int index,String id)
	{
		// The presenter's arguments reach the model in reverse order: product ID first, then
		// index.
		model.getConsultationList(id,index).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<List<ConsultationInfo>>()
		{
			@Override
			public void onCompleted()
			{

			}

			@Override
			public void onError(Throwable e)
			{
				// A failed page takes the same path as an empty one.
				view.showConsultationList(null);
				// showSuccess follows both a loaded list and an error, so the view gets the same
				// closing call on either path.
				view.showSuccess();
			}

			@Override
			public void onNext(List<ConsultationInfo> consultationInfos)
			{
				view.showConsultationList(consultationInfos);
				view.showSuccess();
			}
		});
	}

	@Override
	public void addConsultation(String content,String id)
	{
		// Content and ID are also swapped here: the model takes the ID first.
		model.addConsultation(id,content).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>()
		{
			@Override
			public void onCompleted()
			{

			}

			@Override
			public void onError(Throwable e)
			{
				ToastUtils.showToast(GlobalApp.mContext, "咨询提交失败");
			}

			@Override
			public void onNext(Boolean s)
			{
				// Only a true result notifies the view. A false result (the request failed or was
				// refused) leaves the view unchanged and shows a failure toast.
				if (s)
				{
					view.addConsultationSuccess();
				}
				else
				{
					ToastUtils.showToast(GlobalApp.mContext, "咨询提交失败");
				}
			}
		});
	}
}
