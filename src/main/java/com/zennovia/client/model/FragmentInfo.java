/*
 * Holds one fragment post: id, UserInfo, time as a long and as a string, counters, a like flag, a
 * song id, text, a cover image with its coverimg_wh string, tag info, and an OnlineSong object
 * from an outside SDK. Each setter stores its value unchecked, and reference fields stay null
 * until set.
 */
package com.zennovia.client.model;

import com.selvanix.sdk.entities.OnlineSong;

public class FragmentInfo extends BaseBean {
	private String contentid;
	private UserInfo userinfo;
	/**
	 * addtime and addtime_f are set independently, so a caller that changes one must set the other
	 * to keep them matching.
	 */
	private long addtime;
	private String addtime_f;
	private CounterListInfo counterList;
	private boolean islike;
	/**
	 * songid and onlineSong are separate fields; setting one never fills or clears the other, so
	 * they can disagree.
	 */
	private String songid;
	private String content;
	private String coverimg;
	/**
	 * coverimg_wh is kept as a single String next to coverimg; nothing here splits or parses it.
	 */
	private String coverimg_wh;

	/**
	 * OnlineSong comes from com.selvanix.sdk, and serializing a fragment with it set works only if
	 * that type is Serializable.
	 */
	private OnlineSong onlineSong;

	private TagInfo tag_info;

	public TagInfo getTag_info() {
		return tag_info;
	}

	public void setTag_info(TagInfo tag_info) {
		this.tag_info = tag_info;
	}

	public OnlineSong getOnlineSong() {
		return onlineSong;
	}

	public void setOnlineSong(OnlineSong onlineSong) {
		this.onlineSong = onlineSong;
	}

	public boolean isIslike() {
		return islike;
	}

	public void setIslike(boolean islike) {
		this.islike = islike;
	}

	public String getCoverimg() {
		return coverimg;
	}

	public void setCoverimg(String coverimg) {
		this.coverimg = coverimg;
	}

	public CounterListInfo getCounterList() {
		return counterList;
	}

	public void setCounterList(CounterListInfo counterList) {
		this.counterList = counterList;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSongid() {
		return songid;
	}

	public void setSongid(String songid) {
		this.songid = songid;
	}

	public String getAddtime_f() {
		return addtime_f;
	}

	public void setAddtime_f(String addtime_f) {
		this.addtime_f = addtime_f;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public UserInfo getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}

	public String getContentid() {
		return contentid;
	}

	public String getCoverimg_wh() {
		return coverimg_wh;
	}

	public void setCoverimg_wh(String coverimg_wh) {
		this.coverimg_wh = coverimg_wh;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}
}
