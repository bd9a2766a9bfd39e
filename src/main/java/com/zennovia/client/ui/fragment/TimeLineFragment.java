/*
 * Shows a two-column staggered feed of content items below a header that holds a horizontal
 * hot-channel list and a recommended item with optional voice playback. The first view creation
 * inflates and wires everything once, and progressLogic then starts three independent GET requests
 * for the channels, the recommendation and the first feed page. Feed pages go through
 * getDataFromServer into setData, which builds the header/footer adapter on the first non-empty
 * page and appends later ones. loadMore pages by the last item's id, while onRefresh clears paging
 * and reloads all three requests. The isLoading flag keeps paging and refresh from overlapping,
 * and a broadcast receiver scrolls to the top and triggers a refresh.
 */
package com.zennovia.client.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.headerfooter.songhang.library.SmartRecyclerAdapter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.HotChannelAdapter;
import com.zennovia.client.adapter.NewTimeLineAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TagInfo;
import com.zennovia.client.ui.activity.TimelineChatRoomActivity;
import com.zennovia.client.utils.VoicePlayerUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreRecyclerView;
import com.zennovia.client.view.WaveView.WaveformView;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class TimeLineFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMore {
    private static final String TAG = TimeLineFragment.class.getSimpleName();
    private View rootView;
    @BindView(R.id.fragment_timeline_recyclerView)
    LoadMoreRecyclerView fragmentTimelineRecyclerView;
    @BindView(R.id.fragment_timeline_refresh)
    SwipeRefreshLayout fragmentTimelineRefresh;
    @BindView(R.id.fragment_timeline_top_img)
    ImageView fragmentTimelineTopImg;
    /**
     * data holds only the most recent page; allData is the accumulated list handed to the adapter
     * on the first page, and later pages are appended to it.
     */
    private List<ContentInfo> data, allData;
    private boolean isPrepared;
    private View headerView;
    private NewTimeLineAdapter adapter;
    /**
     * Starts true, so loadMore and onRefresh do nothing until the first feed request's onFinish
     * clears it.
     */
    private boolean isLoading = true;
    /**
     * Name and value of the optional paging parameter: empty for the first page or a refresh,
     * "minId" plus the last item's id when loading more.
     */
    private String idName, id;
    private LoadMoreFooter footUpdate;
    private SmartRecyclerAdapter smartRecyclerAdapter;
    private RecyclerView mHotChannelRecyclerView;
    private RelativeLayout mVoiceView;
    private TextView mVoiceTimeTextView;
    private ImageView mVoiceStateImageView;
    private View mVoiceLineView;
    private WaveformView mVoiceWaveView;
    private NewFeedItemInfo mNewFeedItemInfo;
    private TextView mDescTextView;
    private ImageView toChatRoomImageView;
    private View recommendView;
    private MyBroadcastReceiver myBroadcastReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view re-creation, so inflation, binding, listeners and the
        // receiver are set up only once per fragment instance.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_timeline, container, false);
            ButterKnife.bind(this, rootView);
            initView(rootView);
            setListener();
            registerBroadcast();
        }
        // A reused rootView may still be attached to its previous container; a view can have only
        // one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Marks the view as ready; progressLogic consumes this flag and resets it, so its loading
        // runs at most once per onCreateView.
        isPrepared = true;
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    protected void initView(View view) {
        fragmentTimelineRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL));
        fragmentTimelineRecyclerView.setFastLoad(true);
        // The header is inflated without a parent and is only attached later as the
        // SmartRecyclerAdapter header in setData, so its children are looked up in headerView
        // rather than rootView.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.include_timeline_header, null);
        mHotChannelRecyclerView = (RecyclerView) ButterKnife.findById(headerView, R.id.include_topic_channel_grid);
        mVoiceStateImageView = (ImageView) ButterKnife.findById(headerView, R.id.layout_voice_view_voice_state_img);
        mVoiceTimeTextView = (TextView) ButterKnife.findById(headerView, R.id.layout_voice_view_voice_time_tx);
        mVoiceWaveView = (WaveformView) ButterKnife.findById(headerView, R.id.layout_voice_view_voice_wave_view);
        mDescTextView = (TextView) ButterKnife.findById(headerView, R.id.header_timeline_secret_content_textView);
        mVoiceView = (RelativeLayout) ButterKnife.findById(headerView, R.id.layout_voice_view_voice_view);
        mVoiceLineView = ButterKnife.findById(headerView, R.id.layout_voice_view_voice_line_view);
        toChatRoomImageView = (ImageView) ButterKnife.findById(headerView, R.id.header_timeline_secret_to_chat_room_imageView);
        recommendView = ButterKnife.findById(headerView, R.id.header_timeline_secret_to_chat_room_view);
    }

    @Override
    protected void setListener() {
        fragmentTimelineRefresh.setOnRefreshListener(this);
        fragmentTimelineRecyclerView.setLoadMoreListener(this);
        // The fragment itself is the chat-room image's click listener; onClickEvent handles that
        // image's id.
        toChatRoomImageView.setOnClickListener(this);
    }

    /**
     * 注册刷新广播
     */
    private void registerBroadcast() {
        // The null check keeps the receiver from being registered twice; onDestroy unregisters it.
        if (null == myBroadcastReceiver) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(CommunityFragment.BROADCAST_REFRESH_COMMUNITY_FRAGMENT);
            myBroadcastReceiver = new MyBroadcastReceiver();
            getActivity().registerReceiver(myBroadcastReceiver, filter);
        }
    }

    @Override
    protected void progressLogic() {
        if (isPrepared) {
            isPrepared = false;
            // The three requests run only while no feed items are held, so returning to a
            // populated fragment keeps its list.
            if (null == allData || allData.size() == 0) {
                getHotChannel();
                getRecommend();
                getDataFromServer();
            }
            if (null != fragmentTimelineRefresh) {
                fragmentTimelineRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * 获取秘密符
     */
    private void getRecommend() {
        RequestParams params = new RequestParams();
        // Requests the recommended item with force set to 1.
        params.put("force", 1);
        ApiClient.get("http://api5.app.example/version5.0/newTimeLine/secret.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Any parse exception, including a null data payload, is caught below and
                    // leaves the header as it was.
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        //设置数据
                        mNewFeedItemInfo = JSON.parseObject(resultInfo.getData(), NewFeedItemInfo.class);
                        // Without content there is nothing to show or open, so the whole
                        // recommendation block is hidden; onClickEvent also checks for content
                        // before opening the chat room.
                        if (null != mNewFeedItemInfo.getContent()) {
                            recommendView.setVisibility(View.VISIBLE);
                            setRecommendData(mNewFeedItemInfo);
                        } else {
                            recommendView.setVisibility(View.GONE);
                        }

                    } else {
                        ToastUtils.show(getActivity(), resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 设置数据
     */
    private void setRecommendData(NewFeedItemInfo info) {
        // A voice item shows the player and hides the text; otherwise the description is shown
        // only when it is non-empty.
        if (!TextUtils.isEmpty(info.getContent().getVoice())) {
            mVoiceView.setVisibility(View.VISIBLE);
            mVoiceTimeTextView.setText(getVoiceTime(info.getContent().getVoice()));
            mVoiceWaveView.setVisibility(View.GONE);
            mVoiceLineView.setVisibility(View.VISIBLE);
            mVoiceStateImageView.setImageResource(R.drawable.ic_voice_play_small);
            // Sets a new click listener each time, so it always plays the item from the latest
            // recommendation.
            voiceClick(info);
            mDescTextView.setVisibility(View.GONE);
        } else {
            mVoiceView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(info.getContent().getDesc())) {
                mDescTextView.setVisibility(View.VISIBLE);
                mDescTextView.setText(info.getContent().getDesc());
            } else {
                mDescTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 音频按钮点击事件
     */
    private void voiceClick(final NewFeedItemInfo info) {
        mVoiceStateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the static line for the waveform before playback begins; the callbacks
                // below then switch the icon and start or stop the wave.
                mVoiceWaveView.setVisibility(View.VISIBLE);
                mVoiceLineView.setVisibility(View.GONE);
                VoicePlayerUtil.getInstance().play(info.getContent().getVoice(), new VoicePlayerUtil.VoiceCallBack() {
                    @Override
                    public void onStart() {
                        mVoiceStateImageView.setImageResource(R.drawable.ic_voice_pause_small);
                    }

                    @Override
                    public void onPlay() {
                        mVoiceWaveView.start();
                    }

                    @Override
                    public void onPause() {
                        mVoiceStateImageView.setImageResource(R.drawable.ic_voice_play_small);
                        mVoiceWaveView.stop();
                    }

                    @Override
                    public void onStop() {
                        mVoiceStateImageView.setImageResource(R.drawable.ic_voice_play_small);
                        // After playback ends, the elapsed-time text is reset to the full duration
                        // parsed from the URL.
                        mVoiceTimeTextView.setText(getVoiceTime(info.getContent().getVoice()));
                        mVoiceWaveView.stop();
                    }

                    @Override
                    public void onProgress(String s) {
                        // Progress strings are shown with the same '' suffix that getVoiceTime
                        // uses.
                        mVoiceTimeTextView.setText(s + "''");
                    }
                });
            }
        });
    }

    /**
     * 获取音乐播放时间
     */
    private String getVoiceTime(String url) {
        // Duration is read from the URL's last underscore up to the first dot, e.g. "a/b_12.mp3"
        // gives "12" and returns "12''"; a URL with no underscore returns "00''".
        int position = url.lastIndexOf('_');
        if (position != -1) {
            return url.substring(position + 1).split("\\.")[0] + "\'\'";
        }
        return "00''";
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.header_timeline_secret_to_chat_room_imageView:
                //准备进入聊天室界面
                if (mNewFeedItemInfo != null && mNewFeedItemInfo.getContent() != null) {
                    Intent intent1 = new Intent(getContext(), TimelineChatRoomActivity.class);
                    intent1.putExtra("extra_id", mNewFeedItemInfo.getContent().getContentId());
                    getContext().startActivity(intent1);
                }
                break;
        }
    }

    /**
     * 获取热门频道
     */
    private void getHotChannel() {
        RequestParams params = new RequestParams();
        // Asks for 10 hot channels.
        params.put("num", 10);
        ApiClient.get("http://api5.app.example/version5.0/newTimeLine/tagList.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        List<TagInfo> list = JSON.parseArray(resultInfo.getData(), TagInfo.class);
                        //设置数据
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        mHotChannelRecyclerView.setLayoutManager(linearLayoutManager);
                        mHotChannelRecyclerView.setAdapter(new HotChannelAdapter(getActivity(), list, 1));
                    } else {
                        ToastUtils.show(getActivity(), resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 获取数据
     */
    private void getDataFromServer() {
        // Set before the request and cleared only in onFinish, so loadMore and onRefresh ignore
        // calls while a page is in flight.
        isLoading = true;
        RequestParams params = new RequestParams();
        // An empty idName, as after onRefresh or on the first load, sends no paging parameter and
        // fetches the first page.
        if (!TextUtils.isEmpty(idName)) {
            params.put(idName, id);
        }
        ApiClient.get("http://api5.app.example/version5.0/newTimeLine/list.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fragmentTimelineRefresh.setRefreshing(false);
                ToastUtils.show(getActivity(), "系统异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        //设置数据
                        data = JSON.parseArray(resultInfo.getData(), ContentInfo.class);
                        setData();
                        LogUtil.d(TAG, "碎片长度" + data.size());
                    } else {
                        ToastUtils.show(getActivity(), resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the spinner always stops and
                // paging is unblocked.
                super.onFinish();
                fragmentTimelineRefresh.setRefreshing(false);
                isLoading = false;
            }
        });
    }

    /**
     * 处理数据
     */
    private void setData() {
        if (null != data && data.size() != 0) {
            // adapter is null on the first page and after onRefresh, so the new page replaces
            // allData and the adapter chain with its header and load-more footer is rebuilt.
            if (null == adapter) {
                allData = data;
                //设置数据
                fragmentTimelineRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,
                        StaggeredGridLayoutManager.VERTICAL));
                adapter = new NewTimeLineAdapter(getActivity(), allData);
                smartRecyclerAdapter = new SmartRecyclerAdapter(adapter);
                smartRecyclerAdapter.setHeaderView(headerView);
                footUpdate = new LoadMoreFooter();
                footUpdate.setup(smartRecyclerAdapter, LayoutInflater.from(getActivity()), TimeLineFragment.this);
                fragmentTimelineRecyclerView.setAdapter(smartRecyclerAdapter);
                footUpdate.showLoading();
            } else {
                // Later pages are appended to the accumulated list and the footer goes back to its
                // loading state for the next page.
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
            }

        } else {
            // An empty page after items were already loaded means there are no more pages, so the
            // end footer is shown.
            if (null != allData) {
                footUpdate.showEnd();
            } else {
                // With no items ever loaded, an empty adapter is built once so the header still
                // appears; later empty results only show the empty footer again.
                if (null == footUpdate) {
                    // Shows the header and the empty footer; adapter stays null so the next page
                    // rebuilds the list.
                    smartRecyclerAdapter = new SmartRecyclerAdapter(new NewTimeLineAdapter(getActivity(), new ArrayList<ContentInfo>()));
                    smartRecyclerAdapter.setHeaderView(headerView);
                    footUpdate = new LoadMoreFooter();
                    footUpdate.setup(smartRecyclerAdapter, LayoutInflater.from(getActivity()), TimeLineFragment.this);
                    fragmentTimelineRecyclerView.setAdapter(smartRecyclerAdapter);
                }
                footUpdate.showEmpty();
            }
        }

    }

    @Override
    public void loadMore() {
        // Ignored while a request is running, so scrolling can't start a second page request for
        // the same position.
        if (!isLoading) {
            // page by the id of the last loaded item
            idName = "minId";
            // With no items loaded, id keeps its previous value and the request still carries
            // minId.
            if (null != allData && allData.size() > 0) {
                id = allData.get(allData.size() - 1).getId();
            }
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            // Clearing idName drops the paging parameter, and clearing adapter makes setData
            // replace allData with the first page instead of appending to it.
            idName = "";
            id = "";
            adapter = null;
            getDataFromServer();
            getRecommend();
            getHotChannel();
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Scrolls to the top and shows the spinner before refreshing; if a feed request is
            // already running, onRefresh does nothing and that request's onFinish stops the
            // spinner.
            if (intent.getAction().equals(CommunityFragment.BROADCAST_REFRESH_COMMUNITY_FRAGMENT)) {
                if (null != fragmentTimelineRecyclerView) {
                    fragmentTimelineRecyclerView.smoothScrollToPosition(0);
                }
                fragmentTimelineRefresh.setRefreshing(true);
                onRefresh();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadcast, which registers on the same activity.
        if (null != myBroadcastReceiver) {
            getActivity().unregisterReceiver(myBroadcastReceiver);
        }
    }
}
