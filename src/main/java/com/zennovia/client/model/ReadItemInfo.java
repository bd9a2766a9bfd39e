package com.zennovia.client.model;

/**
 * 阅读条目.
 */
public class ReadItemInfo extends BaseInfo {
}
