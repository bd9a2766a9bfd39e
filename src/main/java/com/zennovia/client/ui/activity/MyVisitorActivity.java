/*
 * Configures PagedListActivity for a space's visitors. The EXTRA_ID value is sent as spaceid to
 * visitorListUrl, and each page is parsed into OtherUser rows for UserInfoAdapter.
 */
package com.zennovia.client.ui.activity;

import android.widget.BaseAdapter;

import com.zennovia.client.adapter.UserInfoAdapter;
import com.zennovia.client.http.ApiUrls;
import com.zennovia.client.model.OtherUser;

import java.util.List;

/**
 * Who visited a user's space. EXTRA_ID holds the space id, not the uid.
 */
public class MyVisitorActivity extends PagedListActivity<OtherUser> {

    @Override
    protected String title() {
        return "访客";
    }

    @Override
    protected String idParam() {
        return "spaceid";
    }

    @Override
    protected String url() {
        return ApiUrls.visitorListUrl;
    }

    @Override
    protected Class<OtherUser> itemClass() {
        return OtherUser.class;
    }

    @Override
    protected BaseAdapter newAdapter(List<OtherUser> items) {
        // The list passed in is the first non-empty page. PagedListActivity appends later pages to
        // that same list.
        return new UserInfoAdapter(this, items);
    }
}
