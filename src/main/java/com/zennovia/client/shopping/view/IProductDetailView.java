/*
 * Success and failure callbacks for an upload and for addToCar.
 */
package com.zennovia.client.shopping.view;

public interface IProductDetailView {

    void uploadSuccess(long recordId);

    void uploadFailed(String msg);

    void addToCarSuccess();

    void addToCarFailed();

}
