package com.zennovia.client.shopping.present;

/**
 * Product question actions: load a product's questions by page and add a new one.
 */
public interface IProductConsultationPresent
{
	/**
	 * 获取商品咨询列表
	 * @param index ：分页起始的页码
	 */
	void getConsultationList(int index,String productId);

	/**
	 * 添加商品咨询
	 * @param content：内容，productId：商品ID
	 * */
	void addConsultation(String content,String productId);
}
