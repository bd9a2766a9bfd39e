// Stand-in for the Alibaba Baichuan trade SDK, which no registry serves: only the members this app calls.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    final OpenType openType;
    final boolean backToSourceApp;

    public AlibcShowParams(OpenType openType, boolean backToSourceApp) {
        this.openType = openType;
        this.backToSourceApp = backToSourceApp;
    }
}
