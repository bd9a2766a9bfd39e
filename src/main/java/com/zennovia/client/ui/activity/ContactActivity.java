/*
 * Lists the user's message contacts one page at a time. Resuming, swipe-refresh and any chat
 * broadcast restart from offset 0. The load-more footer moves the offset on by pageSize.
 * loadContacts fetches a page and rolls the offset back on any failure. showContacts builds a new
 * adapter after a reset or appends to the current list. Tapping a contact opens ChatActivity with
 * that contact's uid and name.
 */
package com.zennovia.client.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zennovia.client.R;
import com.zennovia.client.adapter.ContactAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.model.ContactInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * 私信主页
 */
public class ContactActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, LoadMore {

    private static final String TAG = ContactActivity.class.getSimpleName();

    private SwipeRefreshLayout refreshLayout;

    private LoadMoreListView listView;
    private LoadMoreFooter footUpdate;

    /**
     * The list that backs the adapter; after a reset, the first non-empty page replaces it.
     */
    private List<ContactInfo> contacts;
    private List<ContactInfo> newContacts;

    private ContactAdapter adapter;

    /**
     * Sent as start; grows by pageSize with each load-more and goes back to 0 on refresh.
     */
    private int offset = 0;
    private int pageSize = 10;
    private ContactReceiver receiver;


    private final static String PARAM_START = "start";
    private final static String PARAM_LIMIT = "limit";

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_contanct;
    }

    @Override
    protected void initView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (LoadMoreListView) findViewById(R.id.message_contact_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.message_contact_refresh_view);
        footUpdate = new LoadMoreFooter();
        // The footer is set up with this activity as its LoadMore callback, which calls loadMore.
        footUpdate.setup(listView, LayoutInflater.from(this), this);
    }

    @Override
    protected void setListener() {
        refreshLayout.setOnRefreshListener(this);
        listView.setLoadMoreListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void progressLogic() {
        // The receiver is registered here and unregistered in onDestroy.
        registerReceiver3();
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(ContactActivity.this);
        // Every resume, the first display included, reloads the list from the first page.
        onRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(ContactActivity.this);
    }

    @Override
    protected void onClickEvent(View v) {

    }

    private void loadContacts() {
        RequestParams params = new RequestParams();
        params.put(PARAM_START, offset + "");
        params.put(PARAM_LIMIT, pageSize + "");

        ApiClient.request("http://api2.app.example/messagebox/message_contact", params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The full loading state shows only before any list has existed; a refresh does
                // not reset contacts, so later loads skip it.
                if (contacts == null) {
                    loadingStart();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                refreshLayout.setRefreshing(false);
                // Undoes the step made by loadMore so a retry asks for the same page; the offset >
                // 0 check keeps it from going negative. Example: a failed load at offset 20 sets
                // it back to 10.
                if (offset > 0) offset -= pageSize;
                loadFail();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                ResultInfo result = null;
                try {
                    result = JSON.parseObject(content, ResultInfo.class);
                    if (result.isSuccess()) {
                        newContacts = JSON.parseArray(result.getData(), ContactInfo.class);
                        showContacts();
                    } else {
                        ToastUtils.show(ContactActivity.this, result.getErrorMsg());
                        refreshLayout.setRefreshing(false);
                        if (offset > 0) offset -= pageSize;
                        loadFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshLayout.setRefreshing(false);
                    if (offset > 0) offset -= pageSize;
                    loadFail();
                }

            }
        });
    }


    private void showContacts() {
        // An empty page after a refresh (adapter null) clears the old rows and attaches a fresh
        // adapter. On the very first load contacts is still null, so no adapter is attached.
        if (newContacts == null || newContacts.size() == 0) {
            refreshLayout.setRefreshing(false);
            if (adapter == null && contacts != null) {
                contacts.clear();
                adapter = new ContactAdapter(ContactActivity.this, contacts);
                listView.setAdapter(adapter);
            }
            // The footer shows the end marker, plus the empty state when there are no contacts at
            // all.
            if (contacts != null && contacts.size() > 0) {
                footUpdate.showEnd();
            } else {
                footUpdate.showEmpty();
                footUpdate.showEnd();
            }
            return;
        }

        if (adapter == null) {
            // The first page after a reset becomes the backing list, replacing the earlier
            // contacts.
            contacts = newContacts;
            adapter = new ContactAdapter(ContactActivity.this, contacts);
            listView.setAdapter(adapter);
            refreshLayout.setRefreshing(false);
        } else {
            contacts.addAll(newContacts);
            adapter.notifyDataSetChanged();
        }

        loadSuccess();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityNavigator.finish(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void loadMore() {
        offset += pageSize;
        loadContacts();
    }

    @Override
    public void onRefresh() {
        // With adapter null, the next page replaces the list instead of adding to it; the old rows
        // stay visible until the response arrives.
        adapter = null;
        offset = 0;
        footUpdate.showLoading();
        loadContacts();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past contacts.size() are ignored, so only real contact rows open a chat.
        if (contacts != null && contacts.size() > 0 && position < contacts.size()) {
            Intent chatIntent = new Intent(ContactActivity.this, ChatActivity.class);
            ContactInfo info = contacts.get(position);
            Bundle bundle = new Bundle();
            bundle.putString(ChatActivity.EXTRA_UID, info.getWithuserinfo().getUid());
            bundle.putString(ChatActivity.EXTRA_NAME, info.getWithuserinfo().getUname());
            chatIntent.putExtras(bundle);
            ActivityNavigator.start(this, chatIntent);
        }
    }

    private class ContactReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any chat broadcast reloads the whole contact list from the first page, whatever its
            // uid.
            if (intent.getAction().equals("com.zennovia.chat")) {
                onRefresh();
            }
        }
    }

    private void registerReceiver3() {
        receiver = new ContactReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zennovia.chat");
        registerReceiver(receiver, filter);
    }


}
