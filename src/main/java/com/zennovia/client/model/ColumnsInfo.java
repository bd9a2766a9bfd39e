package com.zennovia.client.model;

/**
 * 专栏信息.
 */
public class ColumnsInfo extends BaseInfo {
}
