/*
 * Fills the PagedListActivity template. The EXTRA_ID value is sent as uid to tingListByNjUrl, each
 * page is parsed into TingInfo items, and MyTingAdapter shows them under the fixed title TING.
 */
package com.zennovia.client.ui.activity;

import android.widget.BaseAdapter;

import com.zennovia.client.adapter.MyTingAdapter;
import com.zennovia.client.http.ApiUrls;
import com.zennovia.client.model.TingInfo;

import java.util.List;

/**
 * The tings a user (the anchor, EXTRA_ID) has recorded, page by page.
 */
public class MyTingActivity extends PagedListActivity<TingInfo> {

    @Override
    protected String title() {
        return "TING";
    }

    @Override
    protected String idParam() {
        return "uid";
    }

    @Override
    protected String url() {
        return ApiUrls.tingListByNjUrl;
    }

    @Override
    protected Class<TingInfo> itemClass() {
        return TingInfo.class;
    }

    @Override
    protected BaseAdapter newAdapter(List<TingInfo> items) {
        return new MyTingAdapter(this, items);
    }
}
