package com.zennovia.client.model;

/**
 * 摘要信息.
 */
public class SummaryInfo extends BaseInfo {
}
