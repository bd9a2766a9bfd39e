// Stand-in for the Alibaba Baichuan trade SDK, which no registry serves: only the members this app calls.
package com.alibaba.baichuan.android.trade.page;

/** An item's detail page. */
public class AlibcDetailPage {
    final String itemId;

    public AlibcDetailPage(String itemId) {
        this.itemId = itemId;
    }

    public String getUrl() {
        return "https://item.taobao.com/item.htm?id=" + itemId;
    }
}
