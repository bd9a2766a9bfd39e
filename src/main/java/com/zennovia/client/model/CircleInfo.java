/*
 * Groups three lists, one of GroupInfo and two of UserInfo, each with its own total count. The
 * totals are plain ints set separately, so gtotal, stotal and ftotal need not equal the sizes of
 * glist, slist and flist, and they stay 0 until set.
 */
package com.zennovia.client.model;

import java.util.List;

public class CircleInfo extends BaseBean {
	private List<GroupInfo> glist;
	private List<UserInfo> flist;
	private int gtotal;
	private List<UserInfo> slist;
	private int stotal;
	private int ftotal;

	public List<UserInfo> getFlist() {
		return flist;
	}

	public int getGtotal() {
		return gtotal;
	}

	public void setGtotal(int gtotal) {
		this.gtotal = gtotal;
	}

	public void setFlist(List<UserInfo> flist) {
		this.flist = flist;
	}

	public List<GroupInfo> getGlist() {
		return glist;
	}

	public void setGlist(List<GroupInfo> glist) {
		this.glist = glist;
	}

	public List<UserInfo> getSlist() {
		return slist;
	}

	public void setSlist(List<UserInfo> slist) {
		this.slist = slist;
	}

	public int getStotal() {
		return stotal;
	}

	public void setStotal(int stotal) {
		this.stotal = stotal;
	}

	public int getFtotal() {
		return ftotal;
	}

	public void setFtotal(int ftotal) {
		this.ftotal = ftotal;
	}
}
