package com.zennovia.client.model;

/**
 * 电台条目.
 */
public class FmItemInfo extends BaseInfo {
}
