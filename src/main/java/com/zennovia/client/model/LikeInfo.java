/*
 * Holds one record with a content id, a UserInfo, a display time string, text and a SummaryInfo.
 * Reference fields stay null until set, and getters return the stored objects themselves, so edits
 * to a returned UserInfo or SummaryInfo change this record.
 */
package com.zennovia.client.model;

public class LikeInfo extends BaseBean {
	private String contentid;
	private UserInfo userinfo;
	private String addtime_f;
	private String content;
	private SummaryInfo summary;

	public String getContentid() {
		return contentid;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}

	public UserInfo getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}

	public String getAddtime_f() {
		return addtime_f;
	}

	public void setAddtime_f(String addtime_f) {
		this.addtime_f = addtime_f;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public SummaryInfo getSummary() {
		return summary;
	}

	public void setSummary(SummaryInfo summary) {
		this.summary = summary;
	}
}
