package com.zennovia.client.model;

/**
 * 更多的听.
 */
public class PlayMoreInfo extends BaseInfo {
}
