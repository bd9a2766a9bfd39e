/*
 * Operations a presenter offers for loading one page of the hot, nearby or new community feeds.
 */
package com.zennovia.client.community.present;

public interface ICommunityPresent {

    void showHotList(int page);

    void showNearByList(String latitude, String longitude, int page);

    void showNewList(String latitude, int page);
}
