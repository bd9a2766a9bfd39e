/*
 * Builds the music home screen from five independent requests: hot channels, hot shared music, a
 * three-item ting list for each of two radios, and hot musicians, each filling its own list or
 * grid on success. onCreateView caches the root view and sets isPrepared, and progressLogic uses
 * that flag to start the first load once, skipping it when the channel list already has an
 * adapter. Pull to refresh sends all five requests again, and only the musician request stops the
 * spinner, in its onFinish. Clicks on the "all" headers open the matching list screens, the back
 * view finishes the activity and the write icon shows a WriteDialog.
 */
package com.zennovia.client.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.linearlistview.LinearListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.MusicChannelAdapter;
import com.zennovia.client.adapter.MusicPopularAdapter;
import com.zennovia.client.adapter.MusicShareAdapter;
import com.zennovia.client.adapter.MusicTingAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.OtherUser;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TagInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.ui.activity.MoreAuthorActivity;
import com.zennovia.client.ui.activity.MusicListActivity;
import com.zennovia.client.ui.activity.RadioActivity;
import com.zennovia.client.ui.activity.TagActivity;
import com.zennovia.client.ui.dialog.WriteDialog;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.CustomSwipeToRefresh;
import com.zennovia.client.view.CustomGridView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * @property 音乐首页的Fragment类
 */
public class MusicFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Root view kept across view recreation so the section adapters that have been loaded are not
     * lost.
     */
    private View rootView;
    private LinearLayout linearLayout;
    private View allChannelView, allCoverView, allOriginalView, allShareView, backView, popularMoreMusician;
    private WriteDialog writeDialog;
    private ImageView writeImageView;
    private CustomSwipeToRefresh refreshLayout;
    private TextView chTitleTextView, enTitleTextView;
    private CustomGridView coverGridView, originalGridView;
    private LinearListView popularListView;
    private RecyclerView channelRecyclerView, shareRecyclerView;
    /**
     * Set on each onCreateView and cleared by progressLogic, so each view creation allows at most
     * one load attempt from progressLogic.
     */
    private boolean isPrepared;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires the views, and later calls reuse the cached tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_music_home, container, false);
            initView(rootView);
            setListener();
        }
        // Detaches the view from any old parent, since Android throws when a view that already has
        // a parent is added again.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        isPrepared = true;
        return rootView;
    }

    @Override
    protected void initView(View view) {
        writeDialog = new WriteDialog(getActivity());
        linearLayout = (LinearLayout) view.findViewById(R.id.fragment_music_home_linear_view);
        allChannelView = view.findViewById(R.id.fragment_music_home_all_channel_view);
        allCoverView = view.findViewById(R.id.fragment_music_home_all_cover);
        allOriginalView = view.findViewById(R.id.fragment_music_home_all_original);
        writeImageView = (ImageView) view.findViewById(R.id.fragment_music_home_write_img);
        allShareView = view.findViewById(R.id.fragment_music_home_all_share_view);
        refreshLayout = (CustomSwipeToRefresh) view.findViewById(R.id.fragment_music_home_refresh);
        chTitleTextView = (TextView) view.findViewById(R.id.fragment_center_title_bar_ch_title);
        enTitleTextView = (TextView) view.findViewById(R.id.fragment_center_title_bar_en_title);
        backView = view.findViewById(R.id.fragment_center_title_bar_back_view);
        popularMoreMusician = view.findViewById(R.id.fragment_music_home_all_popular_view);
        // The shared title bar gets fixed Chinese and English titles for this screen.
        chTitleTextView.setText("音乐");
        enTitleTextView.setText("MUSIC");
        channelRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_music_home_channel_recycle_view);
        shareRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_music_home_share_recycle_view);
        originalGridView = (CustomGridView) view.findViewById(R.id.fragment_music_original_ting_grid);
        coverGridView = (CustomGridView) view.findViewById(R.id.fragment_music_cover_ting_grid);
        popularListView = (LinearListView) view.findViewById(R.id.fragment_music_home_popular_list);
        linearLayout.requestFocus();
    }

    @Override
    protected void setListener() {
        allChannelView.setOnClickListener(this);
        allOriginalView.setOnClickListener(this);
        allCoverView.setOnClickListener(this);
        allShareView.setOnClickListener(this);
        writeImageView.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        backView.setOnClickListener(this);
        popularMoreMusician.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        if (isPrepared) {
            isPrepared = false;
            // The channel adapter is set only when getHotChannel succeeds, so it marks that data
            // has loaded. If that request failed, all five requests run again the next time
            // progressLogic passes the isPrepared check.
            if (channelRecyclerView.getAdapter() == null) {
                getHotChannel();
                getHotShareMusic();
                getTingList(1);
                getTingList(2);
                getHotMusician();
            }
        }
    }

    @Override
    protected void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.fragment_center_title_bar_back_view:
                getActivity().finish();
                break;
            case R.id.fragment_music_home_all_channel_view: //全部频道
                // Opens the full channel list in TagActivity with extra_type 3 and records an
                // analytics event.
                Intent intent = new Intent();
                intent.setClass(getActivity(), TagActivity.class);
                intent.putExtra("extra_type", 3);
                startActivity(intent);
                AnalyticsUtil.trackEvent("px4_Music_musicChannelAll");
                break;
            // Opens MusicListActivity for all shared music, with its own analytics event.
            case R.id.fragment_music_home_all_share_view:
                startActivity(new Intent(getActivity(), MusicListActivity.class));
                AnalyticsUtil.trackEvent("px4_Music_musicShareAll");
                break;
            // The original and cover links open RadioActivity with the same radio ids that
            // getTingList sends for type 1 and type 2.
            case R.id.fragment_music_home_all_original:
                Intent radioIntent = new Intent(getActivity(), RadioActivity.class);
                radioIntent.putExtra("extra_radio_id", "56c1af96723125f5688b458e");
                startActivity(radioIntent);
                break;
            case R.id.fragment_music_home_all_cover:
                Intent coverRadioIntent = new Intent(getActivity(), RadioActivity.class);
                coverRadioIntent.putExtra("extra_radio_id", "5695ca1f72312503028b45c4");
                startActivity(coverRadioIntent);
                break;
            case R.id.fragment_music_home_all_popular_view:
                // Opens the full musician list in MoreAuthorActivity with extra_type 2.
                Intent i = new Intent(getActivity(), MoreAuthorActivity.class);
                i.putExtra("extra_type", 2);
                startActivity(i);
                break;
            case R.id.fragment_music_home_write_img:
                writeDialog.show();
                break;
            default:
                break;
        }
    }

    //获取热门频道列表
    private void getHotChannel() {
        RequestParams params = new RequestParams();
        // Requests hot channels with type 5. A failure is ignored, and the list keeps whatever it
        // showed before.
        params.put("type", 5);
        ApiClient.request("https://api.app.example/version5.0/pub/hotChannels.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo res = JSON.parseObject(s, ResultInfo.class);
                    if (res.isSuccess()) {
                        List<TagInfo> tagInfos = JSON.parseArray(res.getData(), TagInfo.class);
                        // A horizontal staggered grid with two rows, so channels scroll sideways
                        // in two lines. Each success replaces both the layout manager and the
                        // adapter, including on refresh.
                        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
                        channelRecyclerView.setLayoutManager(staggeredGridLayoutManager);
                        MusicChannelAdapter recommendChannelHotAdapter = new MusicChannelAdapter(getActivity(), tagInfos);
                        channelRecyclerView.setAdapter(recommendChannelHotAdapter);
                    } else {
                        ToastUtils.showToast(getActivity(), res.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //获取热门分享
    private void getHotShareMusic() {
        RequestParams params = new RequestParams();
        // Asks for six hot items with flag "side". MusicHotFragment calls the same endpoint with
        // flag "inside" and paging for its full list.
        params.put("pageSize", 6);
        params.put("tagInterval", 0);
        params.put("flag", "side");
        ApiClient.request("https://api.app.example/version5.0/music/listByHot.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo res = JSON.parseObject(s, ResultInfo.class);
                    if (res.isSuccess()) {
                        List<ContentInfo> contentInfos = JSON.parseArray(res.getData(), ContentInfo.class);
                        // A single horizontal row of shared items, rebuilt on each success.
                        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
                        shareRecyclerView.setLayoutManager(staggeredGridLayoutManager);
                        MusicShareAdapter recommendShareAdapter = new MusicShareAdapter(getActivity(), contentInfos);
                        shareRecyclerView.setAdapter(recommendShareAdapter);
                    } else {
                        ToastUtils.showToast(getActivity(), res.getErrorMsg());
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

    //获取原创和翻唱两个歌单
    private void getTingList(final int type) {
        // type picks both the radio id and the target grid: 1 fills originalGridView and any other
        // value fills coverGridView. Each call requests only page 1 with three items and sort 1.
        RequestParams params = new RequestParams();
        NetworkUtils.checkNetwork();
        params.put("pageNum", 1);
        params.put("pageSize", 3);
        params.put("sort", 1);
        //1为原创 2为翻唱
        if (type == 1) {
            params.put("radioid", "56c1af96723125f5688b458e");
        } else {
            params.put("radioid", "5695ca1f72312503028b45c4");
        }
        ApiClient.request("https://api.app.example/version5.0/ting/listByRadio.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo res = JSON.parseObject(s, ResultInfo.class);
                    // A failed status shows the server message and returns, leaving that grid
                    // unchanged.
                    if (!res.isSuccess()) {
                        ToastUtils.showToast(getActivity(), res.getErrorMsg());
                        return;
                    }
                    List<TingInfo> tingInfos = JSON.parseArray(res.getData(), TingInfo.class);
                    // The callback reads the final type parameter to choose the grid, so the two
                    // parallel calls never write to the same grid.
                    if (type == 1) {
                        originalGridView.setAdapter(new MusicTingAdapter(getActivity(), tingInfos, type));
                    } else {
                        coverGridView.setAdapter(new MusicTingAdapter(getActivity(), tingInfos, type));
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

    //获取热门音乐人
    private void getHotMusician() {
        RequestParams params = new RequestParams();
        // Requests the first three interested users of type 2 for the musician list.
        params.put("pageNum", 1);
        params.put("pageSize", 3);
        params.put("type", 2);
        ApiClient.request("https://api.app.example/version5.0/pub/interested.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo res = JSON.parseObject(s, ResultInfo.class);
                    if (res.isSuccess()) {
                        List<OtherUser> users = JSON.parseArray(res.getData(), OtherUser.class);
                        // LinearListView lays out every row inside the scrolling page, which suits
                        // a fixed list of three.
                        MusicPopularAdapter otherUserAdapter = new MusicPopularAdapter(getActivity(), users);
                        popularListView.setAdapter(otherUserAdapter);
                    } else {
                        ToastUtils.showToast(getActivity(), res.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // This is the only onFinish that stops the refresh spinner, so the spinner follows
                // the musician request alone while the other four may still be in flight.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Reloads all five sections with no isPrepared or adapter check, and each success replaces
        // that section's adapter.
        getHotChannel();
        getHotShareMusic();
        getTingList(1);
        getTingList(2);
        getHotMusician();
    }


}
