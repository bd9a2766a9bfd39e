package com.zennovia.client.shopping.model;

import com.zennovia.client.model.ConsultationInfo;

import java.util.List;

import rx.Observable;

public interface IProductConsultationModel
{
	/**
	 * One page of a product's questions; null when it could not be loaded.
	 */
	Observable<List<ConsultationInfo>> getConsultationList(String productId, int page);

	/**
	 * json is {uid, problem}; emits whether the question was accepted.
	 */
	Observable<Boolean> addConsultation(String json, String productId);
}
