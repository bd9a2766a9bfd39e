/*
 * Calls an order detail screen answers for: loading states, the order with its address, remark,
 * customer, end time, status and action maps and logistics, plus a charge string to pay with its
 * outcome.
 */
package com.zennovia.client.shopping.view;

import com.zennovia.client.model.AddressInfo;
import com.zennovia.client.model.OrderInfo;

import java.util.Map;

public interface IOrderView {
    public void showLoading();

    public void showLoadFail();

    public void closeLoading();

    public void showAction(Map<String, String> arr);

    public void showCustomer(String customer);

    public void showRemark(String remark);

    public void showOrder(OrderInfo order);

    public void showAddress(AddressInfo address);

    public void showEndTime(long endTime);

    public void showPay(String charge);

    public void paySuccess();

    public void payFail();

    public void showStatus(Map<String, String> arr);

    public void showLogistics(OrderInfo order);
}
