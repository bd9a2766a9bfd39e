package com.zennovia.client.model;

/**
 * 笔记本信息.
 */
public class NotebookInfo extends BaseInfo {
}
