package com.zennovia.client.model;

/**
 * 综合搜索条目.
 */
public class SearchAllDetail extends BaseInfo {
}
