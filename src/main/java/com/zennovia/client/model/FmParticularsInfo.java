/*
 * Pairs a RadioInfo with a list of TingInfo items and an int total. total is set separately, so it
 * need not equal list.size().
 */
package com.zennovia.client.model;

import java.util.List;

public class FmParticularsInfo extends BaseBean {
	private RadioInfo radioInfo;
	private int total;
	private List<TingInfo> list;

	public RadioInfo getRadioInfo() {
		return radioInfo;
	}

	public void setRadioInfo(RadioInfo radioInfo) {
		this.radioInfo = radioInfo;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<TingInfo> getList() {
		return list;
	}

	public void setList(List<TingInfo> list) {
		this.list = list;
	}
}
