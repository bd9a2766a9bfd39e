package com.zennovia.client.model;

/**
 * 未读数.
 */
public class UnreadCountDetailInfo extends BaseInfo {
}
