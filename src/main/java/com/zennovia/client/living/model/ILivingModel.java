/*
 * Source of live-broadcast details, delivered asynchronously as an Observable keyed by content id.
 */
package com.zennovia.client.living.model;

import com.zennovia.client.model.LivingInfo;

import rx.Observable;

public interface ILivingModel {

    Observable<LivingInfo> getLivingInfo(String contentId);
}
