/*
 * Contract for loading one product's details by its numeric ID.
 */
package com.zennovia.client.shopping.present;

public interface ISelectProductPresent
{
	void loadProductDetail(long productId);
}
