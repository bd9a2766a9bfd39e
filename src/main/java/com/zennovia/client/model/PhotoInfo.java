package com.zennovia.client.model;

/**
 * 封面图片.
 */
public class PhotoInfo extends BaseInfo {
}
