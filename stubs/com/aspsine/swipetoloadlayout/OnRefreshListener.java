// Stand-in for SwipeToLoadLayout (not served by any registry): only the members this app calls.
package com.aspsine.swipetoloadlayout;

/** Told when the user pulls the layout far enough, or the app starts a refresh. */
public interface OnRefreshListener {
    void onRefresh();
}
