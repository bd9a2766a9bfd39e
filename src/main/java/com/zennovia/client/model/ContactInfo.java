/*
 * Holds one conversation entry: a nums string, an unreadnums string, a content string, a UserInfo
 * in withuserinfo and a display time string. Each setter replaces its value with no checks.
 */
package com.zennovia.client.model;

public class ContactInfo extends BaseBean {
	/**
	 * nums and unreadnums are Strings, so they start null rather than 0 and must be parsed before
	 * any arithmetic or numeric comparison.
	 */
	private String nums;
	private String unreadnums;
	private String content;
	private UserInfo withuserinfo;
	private String addtime_f;

	public String getNums() {
		return nums;
	}

	public void setNums(String nums) {
		this.nums = nums;
	}

	public String getUnreadnums() {
		return unreadnums;
	}

	public void setUnreadnums(String unreadnums) {
		this.unreadnums = unreadnums;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public UserInfo getWithuserinfo() {
		return withuserinfo;
	}

	public void setWithuserinfo(UserInfo withuserinfo) {
		this.withuserinfo = withuserinfo;
	}

	public String getAddtime_f() {
		return addtime_f;
	}

	public void setAddtime_f(String addtime_f) {
		this.addtime_f = addtime_f;
	}
}
