/*
 * Carries one post as plain mutable state: text, html, title, cover image, song id, image list,
 * author, group, share and counter objects, plus several yes/no flags. Every field is private and
 * is reached only through its own getter and setter, with no checks and no derived values. A field
 * that is never set stays null, false or 0.
 */
package com.zennovia.client.model;

import java.util.List;

public class TalkInfo extends BaseBean {
	private boolean isfav;
	private String html;
	private String songid;
	private ShareInfo shareinfo;
	private GroupInfo groupInfo;
	private String content;
	/**
	 * Holds the time as a raw long next to the string addtime_f; no setter keeps the two in step.
	 */
	private long addtime;
	private boolean islike;
	private String contentid;
	private String addtime_f;
	/**
	 * {@link UserInfo}
	 */
	private UserInfo userinfo;
	private CounterListInfo counterList;
	/**
	 * 是否首页推荐
	 */
	private boolean isrecommend;
	/**
	 * 是否主题精华推荐
	 */
	private boolean ishot;
	/**
	 * Set on its own, apart from imglist; setting it neither fills nor clears the list.
	 */
	private boolean ispic;
	private String coverimg;
	private String title;
	/**
	 * Set on its own, apart from songid; a true flag does not require a song id to be present.
	 */
	private boolean issong;
	
	/**
	 * 心情图片集合 {@link ImageInfo}
	 */
	private List<ImageInfo> imglist;

	public String getHtml() {
		return html;
	}
	
	/**
	 * Boolean getters add the is prefix to names that already start with is, which gives isIsfav,
	 * isIslike and the like.
	 */
	public boolean isIsfav() {
		return isfav;
	}

	public void setIsfav(boolean isfav) {
		this.isfav = isfav;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	/**
	 * Returns the stored list reference itself, so a caller's changes to that list show up in this
	 * object.
	 */
	public List<ImageInfo> getImglist() {
		return imglist;
	}

	public void setImglist(List<ImageInfo> imglist) {
		this.imglist = imglist;
	}

	public GroupInfo getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(GroupInfo groupInfo) {
		this.groupInfo = groupInfo;
	}

	public boolean isIspic() {
		return ispic;
	}

	public void setIspic(boolean ispic) {
		this.ispic = ispic;
	}
	
	public boolean isIssong() {
		return issong;
	}

	public void setIssong(boolean issong) {
		this.issong = issong;
	}

	public boolean isIslike() {
		return islike;
	}
	public ShareInfo getShareinfo() {
		return shareinfo;
	}

	public void setShareinfo(ShareInfo shareinfo) {
		this.shareinfo = shareinfo;
	}

	public void setIslike(boolean islike) {
		this.islike = islike;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContentid() {
		return contentid;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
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

	public UserInfo getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public CounterListInfo getCounterList() {
		return counterList;
	}

	public void setCounterList(CounterListInfo counterList) {
		this.counterList = counterList;
	}

	public boolean isIsrecommend() {
		return isrecommend;
	}

	public void setIsrecommend(boolean isrecommend) {
		this.isrecommend = isrecommend;
	}

	public boolean isIshot() {
		return ishot;
	}

	public void setIshot(boolean ishot) {
		this.ishot = ishot;
	}

	public String getCoverimg() {
		return coverimg;
	}

	public void setCoverimg(String coverimg) {
		this.coverimg = coverimg;
	}

	/**
	 * May be null even when issong is true, because nothing checks the two against each other.
	 */
	public String getSongid() {
		return songid;
	}

	public void setSongid(String songid) {
		this.songid = songid;
	}

	
}
