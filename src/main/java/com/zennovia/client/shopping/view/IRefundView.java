/*
 * Callbacks telling a view whether a refund succeeded or failed.
 */
package com.zennovia.client.shopping.view;

public interface IRefundView {

    void refundSuccess();

    void refundFail();

}
