/*
 * Calls a bill screen answers for its presenter: supplying the remark, and showing order, address,
 * payment and loading states.
 */
package com.zennovia.client.shopping.view;

import com.zennovia.client.model.AddressInfo;
import com.zennovia.client.model.OrderInfo;

public interface IBillView {
    public String getRemark();

    public void showAddress(AddressInfo addressInfo);

    public void showOrderInfo(OrderInfo info);

    public void showPay(String charge);

    public void showLoadFail();

    public void showPaySuccess();

    public void showPayFail();

    public void showLoading();

    public void closeLoading();
}
