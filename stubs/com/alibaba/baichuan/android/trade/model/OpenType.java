// Stand-in for the Alibaba Baichuan trade SDK, which no registry serves: only the members this app calls.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    /** Open the page as a web page. */
    H5
}
