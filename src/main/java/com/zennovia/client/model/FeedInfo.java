/*
 * Wraps one feed page: a list of NewFeedItemInfo items held by reference, and an int hasFollow
 * flag that reads 0 until set.
 */
package com.zennovia.client.model;

import java.util.List;

@SuppressWarnings("serial")
public class FeedInfo extends BaseInfo {

	private int hasFollow;

	private List<NewFeedItemInfo> list;

	public int getHasFollow() {
		return hasFollow;
	}

	public void setHasFollow(int hasFollow) {
		this.hasFollow = hasFollow;
	}

	public List<NewFeedItemInfo> getList() {
		return list;
	}

	public void setList(List<NewFeedItemInfo> list) {
		this.list = list;
	}

}
