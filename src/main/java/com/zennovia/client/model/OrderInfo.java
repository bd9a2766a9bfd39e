/*
 * Holds one order as plain fields with getters and setters, extending BaseInfo. The fields are an
 * orderId and four time values as longs, three double amounts, a long credit, strings, a nested
 * AddressInfo and Logistics, a BillProductInfo list and two string-to-string maps. No method
 * computes or checks a value, so any relation between the amounts must be worked out by callers.
 * The static nested Logistics can be built without an OrderInfo.
 */
package com.zennovia.client.model;

import java.util.List;
import java.util.Map;

/**
 * 订单信息.
 */
public class OrderInfo extends BaseInfo {

    /**
     * orderId is a long, unlike the string ids of the other classes here, and reads 0 until set.
     */
    private long orderId;

    private long addtime;

    /**
     * paytime, sendtime and endtime are independent longs, each 0 until set; no code here orders
     * them after addtime.
     */
    private long paytime;

    private long sendtime;

    private long endtime;

    /**
     * totalPrice, freight and creditCutPrice are doubles kept as given, and nothing here combines
     * them. For example, a total of 10.5 and a freight of 2.0 stay 10.5 and 2.0, with no sum
     * stored.
     */
    private double totalPrice;

    private double freight;

    private double creditCutPrice;

    private long credit;

    private String memo;

    private String contactor;

    private AddressInfo addressInfo;

    private Logistics logistics;

    private List<BillProductInfo> products;

    /**
     * stateText and customAction start null and are returned by reference, so callers must check
     * for null, and any put through a returned map changes this order.
     */
    private Map<String, String> stateText;

    private Map<String, String> customAction;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public long getPaytime() {
        return paytime;
    }

    public void setPaytime(long paytime) {
        this.paytime = paytime;
    }

    public long getSendtime() {
        return sendtime;
    }

    public void setSendtime(long sendtime) {
        this.sendtime = sendtime;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public double getFreight() {
        return freight;
    }

    public void setFreight(double freight) {
        this.freight = freight;
    }

    public double getCreditCutPrice() {
        return creditCutPrice;
    }

    public void setCreditCutPrice(double creditCutPrice) {
        this.creditCutPrice = creditCutPrice;
    }

    public long getCredit() {
        return credit;
    }

    public void setCredit(long credit) {
        this.credit = credit;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getContactor() {
        return contactor;
    }

    public void setContactor(String contactor) {
        this.contactor = contactor;
    }

    public AddressInfo getAddressInfo() {
        return addressInfo;
    }

    public void setAddressInfo(AddressInfo addressInfo) {
        this.addressInfo = addressInfo;
    }

    public Logistics getLogistics() {
        return logistics;
    }

    public void setLogistics(Logistics logistics) {
        this.logistics = logistics;
    }

    public List<BillProductInfo> getProducts() {
        return products;
    }

    public void setProducts(List<BillProductInfo> products) {
        this.products = products;
    }

    public Map<String, String> getStateText() {
        return stateText;
    }

    public void setStateText(Map<String, String> stateText) {
        this.stateText = stateText;
    }

    public Map<String, String> getCustomAction() {
        return customAction;
    }

    public void setCustomAction(Map<String, String> customAction) {
        this.customAction = customAction;
    }

    /**
     * 物流信息.
     */
    public static class Logistics extends BaseInfo {

        private String logisId;

        public String getLogisId() {
            return logisId;
        }

        public void setLogisId(String logisId) {
            this.logisId = logisId;
        }
    }
}
