/*
 * Contract a view calls to request recommended items for a time and page.
 */
package com.zennovia.client.home.present;

public interface IHomeRecommendPresent {
    void getRecommendList(String time, int page);
}
