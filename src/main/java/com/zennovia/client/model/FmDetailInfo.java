/*
 * Holds three lists: a carousel of ImageInfo, plus hotlist and alllist of FmItemInfo. Each list is
 * stored and returned by reference and stays null until its setter runs.
 */
package com.zennovia.client.model;

import java.util.List;

public class FmDetailInfo extends BaseBean {

	private List<ImageInfo> carousel;
	private List<FmItemInfo> hotlist;
	private List<FmItemInfo> alllist;

	public List<ImageInfo> getCarousel() {
		return carousel;
	}

	public void setCarousel(List<ImageInfo> carousel) {
		this.carousel = carousel;
	}

	public List<FmItemInfo> getHotlist() {
		return hotlist;
	}

	public void setHotlist(List<FmItemInfo> hotlist) {
		this.hotlist = hotlist;
	}

	public List<FmItemInfo> getAlllist() {
		return alllist;
	}

	public void setAlllist(List<FmItemInfo> alllist) {
		this.alllist = alllist;
	}

}
