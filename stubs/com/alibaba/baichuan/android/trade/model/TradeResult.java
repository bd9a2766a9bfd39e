// Stand-in for the Alibaba Baichuan trade SDK, which no registry serves: only the members this app calls.
// The outcome of a finished trade; the stand-in completes no trade, so none is made.
package com.alibaba.baichuan.android.trade.model;

public class TradeResult {
}
