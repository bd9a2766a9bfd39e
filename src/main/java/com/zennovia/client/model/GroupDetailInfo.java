/*
 * Holds a GroupInfo, a list of TalkInfo posts and an int is_member flag. is_member starts at 0 and
 * is stored exactly as given; the class gives it no meaning of its own.
 */
package com.zennovia.client.model;

import java.util.List;

/**
 * 群组详情实体类
 */
public class GroupDetailInfo extends BaseBean {
	private List<TalkInfo> postslist;
	private GroupInfo groupinfo;
	private int is_member;

	public List<TalkInfo> getPostslist() {
		return postslist;
	}

	public void setPostslist(List<TalkInfo> postslist) {
		this.postslist = postslist;
	}

	public int getIs_member() {
		return is_member;
	}

	public void setIs_member(int is_member) {
		this.is_member = is_member;
	}

	public GroupInfo getGroupinfo() {
		return groupinfo;
	}

	public void setGroupinfo(GroupInfo groupinfo) {
		this.groupinfo = groupinfo;
	}

}
