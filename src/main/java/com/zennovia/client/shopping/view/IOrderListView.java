/*
 * Calls an order list screen answers for: loading states, the loaded orders, and a charge string
 * to pay with its outcome.
 */
package com.zennovia.client.shopping.view;

import com.zennovia.client.model.OrderInfo;

import java.util.List;

public interface IOrderListView {
    public void showLoading();

    public void showLoadingDialog();

    public void closeLoadingDialog();

    public void showLoadFail();

    public void showLoadSuccess(List<OrderInfo> list);

    public void showPay(String charge);

    public void paySuccess();

    public void payFail();
}
