/*
 * Holds a profile view: a UserInfo, three booleans isfans, isstar and is_myself, an int total and
 * a list of TodayInfo. The booleans start false and total starts at 0. total is set separately, so
 * it need not match list.size().
 */
package com.zennovia.client.model;

import java.util.List;

public class ProfileInfo extends BaseBean {
	private UserInfo userinfo;
	private boolean isfans;
	private boolean isstar;
	private boolean is_myself;
	private int total;

	public UserInfo getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}

	public boolean isIsfans() {
		return isfans;
	}

	public void setIsfans(boolean isfans) {
		this.isfans = isfans;
	}

	public boolean isIsstar() {
		return isstar;
	}

	public void setIsstar(boolean isstar) {
		this.isstar = isstar;
	}

	public boolean isIs_myself() {
		return is_myself;
	}

	public void setIs_myself(boolean is_myself) {
		this.is_myself = is_myself;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<TodayInfo> getList() {
		return list;
	}

	public void setList(List<TodayInfo> list) {
		this.list = list;
	}

	/**
	 * Declared after its accessors, which Java allows, since a field may appear anywhere in the
	 * class body.
	 */
	private List<TodayInfo> list;
}
