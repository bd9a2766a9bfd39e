/*
 * Bundles a topic's main post, held as a TalkInfo, with a list of its comments, a total comment
 * count and an int membership flag, all through plain accessors.
 */
package com.zennovia.client.model;

import java.util.List;

public class TopicInfoDetail extends BaseBean {
	/**
	 * 0 非圈子成员 1 圈子成员
	 */
	private int is_member;
	/**
	 * 主题信息 {@link TalkInfo}
	 */
	private TalkInfo postsinfo;
	/**
	 * 评论列表 {@link CommentInfo}
	 */
	private List<CommentInfo> commentlist;
	/**
	 * 评论总数量
	 */
	private int commenttotal;
	
	public TalkInfo getPostsinfo() {
		return postsinfo;
	}

	public void setPostsinfo(TalkInfo postsinfo) {
		this.postsinfo = postsinfo;
	}

	public List<CommentInfo> getCommentlist() {
		return commentlist;
	}

	public void setCommentlist(List<CommentInfo> commentlist) {
		this.commentlist = commentlist;
	}

	/**
	 * Stored apart from commentlist, so it can differ from that list's size, for example a list of
	 * 20 comments with a total of 135.
	 */
	public int getCommenttotal() {
		return commenttotal;
	}

	public void setCommenttotal(int commenttotal) {
		this.commenttotal = commenttotal;
	}

	/**
	 * Returns the raw int, and any value that was set is kept unchecked.
	 */
	public int getIs_member() {
		return is_member;
	}

	public void setIs_member(int is_member) {
		this.is_member = is_member;
	}

}
