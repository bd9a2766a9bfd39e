/*
 * Describes one subject: id, title, description, three image strings (base, user, cover), the time
 * it was added, a play count, the share details and a user record. Values pass through the getters
 * and setters with no checks.
 */
package com.zennovia.client.model;

public class SubjectInfo extends BaseInfo {

	private String id;
	private String title;// 标题
	private String desc;
	private String baseimg;
	private String userimg;
	private String coverimg;
	/**
	 * The time and play count are primitive longs, so a subject that was never filled in reports 0
	 * for both, never null.
	 */
	private long addtime;// 添加时间
	private long plays;
	private ShareInfo shareInfo;// 分享信息
	private UserInfo userInfo;

	public String getCoverimg() {
		return coverimg;
	}

	public void setCoverimg(String coverimg) {
		this.coverimg = coverimg;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBaseimg() {
		return baseimg;
	}

	public void setBaseimg(String baseimg) {
		this.baseimg = baseimg;
	}

	public String getUserimg() {
		return userimg;
	}

	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public long getPlays() {
		return plays;
	}

	public void setPlays(long plays) {
		this.plays = plays;
	}

	public ShareInfo getShareInfo() {
		return shareInfo;
	}

	public void setShareInfo(ShareInfo shareInfo) {
		this.shareInfo = shareInfo;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

}
