/*
 * Callback the load-more list views call when scrolling reaches the end of their items.
 */
package com.zennovia.client.view;

public interface LoadMore {
    public void loadMore();
}
