package com.zennovia.client.shopping.model;

/**
 * The order screen reads and pays an order exactly as the bill screen does.
 */
public class OrderModelImpl extends BillModelImpl implements IOrderModel
{
}
