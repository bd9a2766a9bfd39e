/*
 * The view is inflated once and cached in rootView, so returning to the tab reuses the same list,
 * adapter and rows. On each resume, progressLogic compares the logged-in uid with feedUid to
 * decide whether to reload the feed, clear it or leave it. refresh and loadMore both go through
 * getDataFromServer, which sends the minId cursor and passes the reply's page to setData.
 * isLoading allows only one request at a time, and hasMore stops paging after an empty page.
 */
package com.zennovia.client.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.FeedListAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.http.ApiUrls;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.ui.activity.MessageActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.activity.MyContentActivity;
import com.zennovia.client.ui.activity.MyDownloadActivity;
import com.zennovia.client.ui.activity.MyDraftActivity;
import com.zennovia.client.ui.activity.MyFavActivity;
import com.zennovia.client.ui.activity.MyLikeActivity;
import com.zennovia.client.ui.activity.MyTopicActivity;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我 (MainActivity tab 3). The list header shows the user and the entries to the personal screens
 * (space, messages, own contents, likes, collections, topics, downloads); the list below is the
 * user's feed, shown with FeedListAdapter in FEED_TYPE_ME mode. Everything except downloads needs
 * a login; without one the not-logged-in dialog opens.
 */
public class FeedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMore {
    private static final String TAG = FeedFragment.class.getSimpleName();
    /**
     * Kept across onCreateView calls. Building the views, wiring the listeners and registering the
     * receiver happen only on the first call.
     */
    private View rootView;
    /**
     * Becomes true once the views exist. progressLogic does nothing before that, since it touches
     * them.
     */
    private boolean isPrepared;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    private View headView;
    private View userView, messageView, messageDotView;
    private CircleImageView headImageView;
    private TextView nameTextView, descTextView;
    private View articleView, timelineView, musicView, tingView, likeView, favView, topicView, downloadView, draftView;
    private FeedListAdapter adapter;
    private LoadMoreFooter footUpdate;
    /**
     * Backing list given to the adapter once. It is cleared and refilled in place and never
     * reassigned, so the adapter always sees the current rows.
     */
    private List<NewFeedItemInfo> allData = new ArrayList<>();
    /**
     * True while a feed request is in flight and cleared in onFinish. refresh and loadMore are
     * refused meanwhile.
     */
    private boolean isLoading;
    /**
     * False until a non-empty page arrives, and false again after an empty page or a logout. While
     * false, loadMore does nothing.
     */
    private boolean hasMore;
    /**
     * Paging cursor: the last item's sortId. Empty asks for the first page.
     */
    private String minId = "";
    /**
     * The uid whose feed is in the list. null when none has been loaded.
     */
    private String feedUid;
    /**
     * Registered on the host activity the first time the view is built, and unregistered in
     * onDestroy.
     */
    private MyBroadcastReceiver myBroadcastReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached view, so the list keeps its rows and scroll position.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_feed, container, false);
            initView(rootView);
            setListener();
            registerBroadcast();
        }
        // The cached view may still be attached to the container it had before. Android throws
        // when a view that already has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Lets progressLogic know the views are ready.
        isPrepared = true;
        return rootView;
    }

    @Override
    protected void initView(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_feed_refresh);
        listView = (LoadMoreListView) view.findViewById(R.id.fragment_feed_list);
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.header_feed_fragment, null);
        userView = headView.findViewById(R.id.header_feed_user_view);
        headImageView = (CircleImageView) headView.findViewById(R.id.header_feed_head_img);
        nameTextView = (TextView) headView.findViewById(R.id.header_feed_name_tx);
        descTextView = (TextView) headView.findViewById(R.id.header_feed_desc_tx);
        messageView = headView.findViewById(R.id.header_feed_message_view);
        messageDotView = headView.findViewById(R.id.header_feed_message_dot);
        articleView = headView.findViewById(R.id.header_feed_article_view);
        timelineView = headView.findViewById(R.id.header_feed_timeline_view);
        musicView = headView.findViewById(R.id.header_feed_music_view);
        tingView = headView.findViewById(R.id.header_feed_ting_view);
        likeView = headView.findViewById(R.id.header_feed_like_view);
        favView = headView.findViewById(R.id.header_feed_fav_view);
        topicView = headView.findViewById(R.id.header_feed_topic_view);
        downloadView = headView.findViewById(R.id.header_feed_download_view);
        draftView = headView.findViewById(R.id.header_feed_draft_view);
        // The header goes in before setAdapter; the adapter is set at once so the header shows
        // even while the feed is empty.
        listView.addHeaderView(headView);
        footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(getActivity()), this);
        adapter = new FeedListAdapter(getActivity(), allData, FeedListAdapter.FEED_TYPE_ME);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        refreshLayout.setOnRefreshListener(this);
        listView.setLoadMoreListener(this);
        userView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        articleView.setOnClickListener(this);
        timelineView.setOnClickListener(this);
        musicView.setOnClickListener(this);
        tingView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        favView.setOnClickListener(this);
        topicView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        draftView.setOnClickListener(this);
    }

    /**
     * Runs on every resume, so a login or logout made on another screen shows when the user comes
     * back: the header is redrawn and the feed is reloaded when its user changed.
     */
    @Override
    protected void progressLogic() {
        if (isPrepared) {
            showUserInfo();
            if (GlobalApp.mApp.isLogin()) {
                // TextUtils.equals treats two nulls as equal. A first login, where feedUid is
                // null, and a switch to another account both differ here, and each triggers one
                // reload. Returning as the same user reloads nothing.
                if (!TextUtils.equals(feedUid, GlobalApp.mApp.getUserInfo().getUid())) {
                    feedUid = GlobalApp.mApp.getUserInfo().getUid();
                    // setRefreshing(true) does not call onRefresh, so the spinner is shown here
                    // and the load is started directly.
                    refreshLayout.setRefreshing(true);
                    refresh();
                }
            } else if (feedUid != null) {
                feedUid = null;
                hasMore = false;
                allData.clear();
                adapter.notifyDataSetChanged();
                footUpdate.showEnd();
            } else {
                // Still logged out with nothing loaded, so only the footer is set to its end
                // state.
                footUpdate.showEnd();
            }
        }
    }

    private void showUserInfo() {
        if (GlobalApp.mApp.isLogin()) {
            UserInfo userInfo = GlobalApp.mApp.getUserInfo();
            try {
                // If the image load throws, the exception is printed and the name and description
                // are still set below.
                Glide.with(this).load(userInfo.getIcon()).into(headImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            nameTextView.setText(userInfo.getUname());
            descTextView.setText(userInfo.getDesc());
        } else {
            // Logged out: the default head image, 登录 as the name and an empty description.
            headImageView.setImageResource(R.drawable.ic_default_head);
            nameTextView.setText("登录");
            descTextView.setText("");
        }
    }

    @Override
    protected void onClickEvent(View v) {
        // Downloads and drafts are checked before the login test, so these two entries open for
        // guests too.
        if (v.getId() == R.id.header_feed_download_view) {
            startActivity(new Intent(getActivity(), MyDownloadActivity.class));
            return;
        }
        if (v.getId() == R.id.header_feed_draft_view) {
            startActivity(new Intent(getActivity(), MyDraftActivity.class));
            return;
        }
        if (!GlobalApp.mApp.isLogin()) {
            DialogUtil.showNotLoginDialog(getActivity());
            return;
        }
        // Safe to read only past the login check. The uid becomes the EXTRA_ID of every personal
        // screen below except messages.
        String uid = GlobalApp.mApp.getUserInfo().getUid();
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.header_feed_user_view:
                intent.setClass(getActivity(), MyCafeActivity.class);
                intent.putExtra(MyCafeActivity.EXTRA_ID, uid);
                break;
            case R.id.header_feed_message_view:
                intent.setClass(getActivity(), MessageActivity.class);
                break;
            case R.id.header_feed_article_view:
                // The four content entries share myContentIntent and differ only in the content
                // type extra.
                intent = myContentIntent(MyContentActivity.EXTRA_MY_ARTICLE, uid);
                break;
            case R.id.header_feed_timeline_view:
                intent = myContentIntent(MyContentActivity.EXTRA_MY_TIMELINE, uid);
                break;
            case R.id.header_feed_music_view:
                intent = myContentIntent(MyContentActivity.EXTRA_MY_MUSIC, uid);
                break;
            case R.id.header_feed_ting_view:
                intent = myContentIntent(MyContentActivity.EXTRA_MY_TING, uid);
                break;
            case R.id.header_feed_like_view:
                intent.setClass(getActivity(), MyLikeActivity.class);
                intent.putExtra(MyLikeActivity.EXTRA_ID, uid);
                break;
            case R.id.header_feed_fav_view:
                intent.setClass(getActivity(), MyFavActivity.class);
                intent.putExtra(MyFavActivity.EXTRA_ID, uid);
                break;
            case R.id.header_feed_topic_view:
                intent.setClass(getActivity(), MyTopicActivity.class);
                intent.putExtra(MyTopicActivity.EXTRA_ID, uid);
                break;
            // A view with no case here starts nothing.
            default:
                return;
        }
        startActivity(intent);
    }

    private Intent myContentIntent(String contentType, String uid) {
        Intent intent = new Intent(getActivity(), MyContentActivity.class);
        intent.putExtra(MyContentActivity.EXTRA_CONTENT_TYPE, contentType);
        intent.putExtra(MyContentActivity.EXTRA_ID, uid);
        return intent;
    }

    @Override
    public void onRefresh() {
        // A pull made while a request runs, or while logged out, does not fetch. The spinner is
        // set to isLoading, so it keeps turning only if a request is really running.
        if (!isLoading && GlobalApp.mApp.isLogin()) {
            refresh();
        } else {
            refreshLayout.setRefreshing(isLoading);
        }
    }

    private void refresh() {
        // An empty cursor asks for the first page and also tells setData to replace the list
        // instead of appending to it.
        minId = "";
        getDataFromServer();
    }

    @Override
    public void loadMore() {
        // hasMore is true only after setData added rows, so allData is not empty when the last row
        // is read below.
        if (!isLoading && hasMore && GlobalApp.mApp.isLogin()) {
            // The cursor is the sortId of the last row shown. If the last row's sortId is "80",
            // the next request sends minId=80.
            minId = allData.get(allData.size() - 1).getContent().getSortId();
            getDataFromServer();
        }
    }

    private void getDataFromServer() {
        isLoading = true;
        RequestParams params = new RequestParams();
        params.put("minId", minId);
        ApiClient.get(ApiUrls.userFeedUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // On failure the rows stay as they were and only the error footer shows.
                footUpdate.showError();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo info = JSON.parseObject(s, ResultInfo.class);
                    if (info.isSuccess()) {
                        // A null or empty data array also goes to setData, where it ends the
                        // paging.
                        setData(JSON.parseArray(info.getData(), NewFeedItemInfo.class));
                    } else {
                        footUpdate.showError();
                        ToastUtils.showToast(getActivity(), info.getErrorMsg());
                    }
                } catch (Exception e) {
                    // A parse error leaves the rows and the footer unchanged. onFinish still
                    // releases isLoading.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success and failure alike, which frees the next refresh or loadMore
                // and stops the spinner.
                isLoading = false;
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * A page for an empty cursor replaces the list; later pages are appended. An empty page ends
     * the paging.
     */
    private void setData(List<NewFeedItemInfo> data) {
        // minId still holds the cursor this reply answers, because isLoading blocks any new
        // refresh or loadMore until onFinish.
        if (TextUtils.isEmpty(minId)) {
            allData.clear();
        }
        if (data != null && data.size() > 0) {
            // A non-empty page keeps paging open even if it was the last one; the following empty
            // page then sets hasMore to false.
            hasMore = true;
            allData.addAll(data);
            footUpdate.showLoading();
        } else {
            hasMore = false;
            footUpdate.showEnd();
        }
        // Called on every path because the rows may have been cleared even when no new rows
        // arrived.
        adapter.notifyDataSetChanged();
    }

    /**
     * MainActivity keeps its own new-message badge hidden while this tab shows, so the dot on the
     * messages entry follows the "new_message" broadcast here.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("new_message")) {
                // A missing hasNew extra counts as false and hides the dot.
                messageDotView.setVisibility(intent.getBooleanExtra("hasNew", false) ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void registerBroadcast() {
        // Keeps the receiver from being registered twice.
        if (myBroadcastReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("new_message");
            myBroadcastReceiver = new MyBroadcastReceiver();
            getActivity().registerReceiver(myBroadcastReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before its view was ever created, when no
        // receiver was registered.
        if (myBroadcastReceiver != null) {
            getActivity().unregisterReceiver(myBroadcastReceiver);
        }
    }
}
