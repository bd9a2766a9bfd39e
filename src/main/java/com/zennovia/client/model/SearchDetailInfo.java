/*
 * Holds one search result: a list of SearchAllDetail entries and an int total, reached only
 * through plain getters and setters.
 */
package com.zennovia.client.model;

import java.util.List;

public class SearchDetailInfo extends BaseBean {
	private List<SearchAllDetail> alldetail;
	/**
	 * Nothing here ties this count to the size of alldetail.
	 */
	private int alltotal;

	public List<SearchAllDetail> getAlldetail() {
		return alldetail;
	}

	public void setAlldetail(List<SearchAllDetail> alldetail) {
		this.alldetail = alldetail;
	}

	public int getAlltotal() {
		return alltotal;
	}

	public void setAlltotal(int alltotal) {
		this.alltotal = alltotal;
	}

}
