/*
 * Shows a user's personal space: a list header with profile counts, description, role badges and
 * shortcuts to that user's sub-pages, above a paged feed of the user's posts. onCreateView builds
 * the views once and keeps them, progressLogic then fills the header from the passed CafeInfo and
 * requests the first page, and loadMore asks for later pages using the last loaded item's id as
 * the cursor. The isLoading and hasMore flags together decide whether a further page may be
 * requested, while setListData and loadFailed move the footer between its loading, end and error
 * states. Pull-to-refresh, pull progress and list scrolling are all forwarded to the hosting
 * MyCafeActivity. A receiver registered with the first page keeps the adapter's playing-song mark
 * in step with playback broadcasts.
 */
package com.zennovia.client.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baoyz.widget.PullRefreshLayout;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennovia.client.R;
import com.zennovia.client.adapter.CafeTimeFlowAdapter;
import com.zennovia.client.animation.CustomDrawable;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CafeInfo;
import com.zennovia.client.model.CountInfo;
import com.zennovia.client.model.FeedItemInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.ui.activity.MyArticleActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.activity.MyDownloadActivity;
import com.zennovia.client.ui.activity.MyFansActivity;
import com.zennovia.client.ui.activity.MyFavActivity;
import com.zennovia.client.ui.activity.MyFollowActivity;
import com.zennovia.client.ui.activity.MyLikeActivity;
import com.zennovia.client.ui.activity.MyMusicActivity;
import com.zennovia.client.ui.activity.MyTimeLineActivity;
import com.zennovia.client.ui.activity.MyTingActivity;
import com.zennovia.client.ui.activity.MyTopicActivity;
import com.zennovia.client.ui.activity.MyVisitorActivity;
import com.zennovia.client.ui.activity.UserBasicInfoActivity;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.utils.DensityUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 个人中心
 */
public class PersonalFragment extends BaseFragment implements PullRefreshLayout.OnRefreshListener, CustomDrawable.PullPercentListener, LoadMore {

    private static final String TAG = PersonalFragment.class.getSimpleName();
    private View rootView;
    /**
     * Set to true by onCreateView and cleared by progressLogic, so the header fill and the
     * first-page check run once per view creation.
     */
    private boolean isPrepared;
    private PullRefreshLayout pullRefreshLayout;
    //下拉刷新
    private CustomDrawable customDrawable;
    //listview
    private LoadMoreListView loadMoreListView;
    //headview
    private View listViewHead;
    private CircleImageView headImageView;
    private ImageView NJImageView, authorImageView, singerImageView, photographerImageView, illustratorImageView;
    private TextView followCountTextView, fansCountTextView, visitorCountTextView, descTextView;
    private ImageView desShowModeImageView;
    private View desShowModeReplaceView;
    private View userInfoView;
    private View signedView;
    //功能点击
    private View myLikeView, myFavView, myArticleView, myTopicView, myMusicView, myTimelineView, personalFunctionView, personalFunctionLine, myTing, downloadView;
    private View fansView, followView, visitorView;
    //数据
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private CafeInfo cafeInfo;
    private CafeTimeFlowAdapter adapter;
    /**
     * The most recently parsed page. It is replaced on each successful response and consumed by
     * setListData.
     */
    private List<FeedItemInfo> data;
    /**
     * The adapter's backing list: it is the first non-empty page itself, and later pages are
     * appended to it, so it stays null until some page has items.
     */
    private List<FeedItemInfo> allData;
    /**
     * Starts true, so loadMore does nothing until the first request has finished.
     * getDataFromServer sets it and onFinish clears it, so loadMore never starts a second request
     * while one is in flight.
     */
    private boolean isLoading = true;//正在加载中
    private com.zennovia.client.view.LoadMoreFooter footUpdate;//脚布局
    private String uid;
    /**
     * Stays false until the first non-empty page arrives or the first page fails.
     */
    private boolean hasMore;
    /**
     * Paging cursor sent as minId. It stays empty until loadMore copies the last loaded item's id;
     * for example, after 20 items ending in id 345, the next request carries minId=345.
     */
    private String id;
    /**
     * Holds -1 after a stop broadcast and is then passed to the adapter as the current song id.
     */
    private long songId = -1;
    private MyBroadcastReceiver myBroadcastReceiver;//广播接受者

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built and listeners are attached only on the first call; later calls
        // reuse the cached rootView and its state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_personal, container, false);
            initView(rootView);
            setListener();
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Lets the next progressLogic call do its one-time work for this view.
        isPrepared = true;
        return rootView;
    }

    @Override
    protected void initView(View view) {
        loadMoreListView = (LoadMoreListView) view.findViewById(R.id.fragment_cafe_time_flow_list);
        // The header is inflated without a parent and added as a list header, so every header view
        // below is looked up inside listViewHead rather than the fragment layout.
        listViewHead = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_personal_head, null);
        loadMoreListView.addHeaderView(listViewHead);
        personalFunctionView = listViewHead.findViewById(R.id.fragment_personal_user_function);
        personalFunctionLine = listViewHead.findViewById(R.id.fragment_personal_user_function_divider_line);
        fansView = listViewHead.findViewById(R.id.fragment_personal_fans_layout);
        followView = listViewHead.findViewById(R.id.fragment_personal_follow_layout);
        visitorView = listViewHead.findViewById(R.id.fragment_personal_visitor_layout);
        myArticleView = listViewHead.findViewById(R.id.fragment_personal_my_article_layout);
        downloadView = listViewHead.findViewById(R.id.fragment_personal_my_download_layout);
        myTimelineView = listViewHead.findViewById(R.id.fragment_personal_my_timeline_layout);
        myMusicView = listViewHead.findViewById(R.id.fragment_personal_my_music_layout);
        myLikeView = listViewHead.findViewById(R.id.fragment_personal_my_like_layout);
        myTopicView = listViewHead.findViewById(R.id.fragment_personal_my_topic_layout);
        myFavView = listViewHead.findViewById(R.id.fragment_personal_my_fav_layout);
        userInfoView = listViewHead.findViewById(R.id.fragment_personal_user_info_view);
        headImageView = (CircleImageView) listViewHead.findViewById(R.id.fragment_personal_head_img);
        followCountTextView = (TextView) listViewHead.findViewById(R.id.fragment_personal_follow_count_tx);
        fansCountTextView = (TextView) listViewHead.findViewById(R.id.fragment_personal_fans_count_tx);
        visitorCountTextView = (TextView) listViewHead.findViewById(R.id.fragment_personal_visitor_count_tx);
        descTextView = (TextView) listViewHead.findViewById(R.id.fragment_personal_desc_tx);
        NJImageView = (ImageView) listViewHead.findViewById(R.id.fragment_personal_nj_img);
        authorImageView = (ImageView) listViewHead.findViewById(R.id.fragment_personal_author_img);
        signedView = listViewHead.findViewById(R.id.fragment_personal_signed_layout);
        myTing = listViewHead.findViewById(R.id.fragment_personal_my_ting_layout);
        desShowModeReplaceView = listViewHead.findViewById(R.id.fragment_personal_desc_view);
        desShowModeImageView = (ImageView) listViewHead.findViewById(R.id.fragment_personal_desc_show_replace);
        singerImageView = (ImageView) listViewHead.findViewById(R.id.fragment_personal_singer_img);
        photographerImageView = (ImageView) listViewHead.findViewById(R.id.fragment_personal_photographer_img);
        illustratorImageView = (ImageView) listViewHead.findViewById(R.id.fragment_personal_illustrator_img);
        pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.fragment_personal_refresh);
        footUpdate = new com.zennovia.client.view.LoadMoreFooter();
        // The footer is given this fragment as its LoadMore callback, which is how a footer retry
        // reaches loadMore.
        footUpdate.setup(loadMoreListView, LayoutInflater.from(getActivity()), this);
        customDrawable = new CustomDrawable(getActivity(), pullRefreshLayout);
        pullRefreshLayout.setRefreshDrawable(customDrawable);
        imageLoader = ImageLoader.getInstance();
        // The same default drawable covers an empty URI, a failed load and the loading state.
        // Images are cached on disk and in memory and decoded as RGB_565, which uses two bytes per
        // pixel.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default)
                .showImageOnFail(R.drawable.ic_default)
                .showImageOnLoading(R.drawable.ic_default)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    protected void setListener() {
        // Needs every view assigned by initView first, which onCreateView guarantees by calling
        // initView just before this.
        pullRefreshLayout.setOnRefreshListener(this);
        customDrawable.setPullPercentListener(this);
        userInfoView.setOnClickListener(this);
        myArticleView.setOnClickListener(this);
        myTimelineView.setOnClickListener(this);
        myMusicView.setOnClickListener(this);
        myLikeView.setOnClickListener(this);
        myTopicView.setOnClickListener(this);
        myFavView.setOnClickListener(this);
        fansView.setOnClickListener(this);
        followView.setOnClickListener(this);
        visitorView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        loadMoreListView.setLoadMoreListener(this);
        myTing.setOnClickListener(this);
        desShowModeReplaceView.setOnClickListener(this);
        // The list's scroll offset is passed on to the host activity through onScrollListener.
        loadMoreListView.setMyScrollListener(onScrollListener);
    }

    @Override
    protected void progressLogic() {
        if (isPrepared) {
            isPrepared = false;
            // The CafeInfo argument is read and shown only once per fragment instance; uid, below,
            // is re-read on every pass.
            if (cafeInfo == null) {
                cafeInfo = (CafeInfo) getArguments().getSerializable("extra_cafe");
                setData();
            }
            uid = (String) getArguments().get("extra_id");
            // The first page is fetched only while nothing is loaded, so a recreated view keeps
            // the list it already had.
            if (allData == null || allData.size() == 0) {
                getDataFromServer();
            }
        }
    }

    private void getDataFromServer() {
        isLoading = true;
        String params = NetworkUtils.getNonce();
        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", uid);
        // With no cursor, minId is left out and the server is asked for the first page.
        if (!TextUtils.isEmpty(id)) {
            requestParams.put("minId", id);
        }
        // The same nonce is used both in the signed URL suffix and as a separate argument to the
        // request.
        ApiClient.request("http://api.service.example/version4.0/space/listOfUserPost.php" + getSigString(params), requestParams, params, new TextHttpResponseHandler() {
            // On failure a notice and the retry footer are shown. The list and the cursor stay as
            // they were.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                loadFailed();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Parse errors are printed and a notice is shown. On a non-success result the error
                // message is shown, and the list is not touched in either case.
                try {
                    ResultInfo result = JSON.parseObject(responseString, ResultInfo.class);
                    if (result.isSuccess()) {
                        // The parsed page replaces data before setListData decides between first
                        // page, next page and end.
                        data = JSON.parseArray(result.getData(), FeedItemInfo.class);
                        setListData();
                    } else {
                        ToastUtils.show(PersonalFragment.this.getActivity(), result.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFailed();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, reopening loadMore for the next request.
                isLoading = false;
            }
        });
    }

    private void loadFailed() {
        if (getActivity() != null) {
            ToastUtils.show(getActivity(), "加载失败");
        }
        // Switches the footer to its error state, whatever was shown before.
        footUpdate.showError();
        // With nothing loaded, this lets the footer's retry ask for the first page again.
        if (allData == null) {
            hasMore = true;
        }
    }

    //设置列表数据
    private void setListData() {
        if (data != null && data.size() != 0) {//数据不为空
            // A null adapter means this is the first non-empty page. It becomes allData directly,
            // and the playback receiver is registered only from here.
            if (adapter == null) {//第一次加载数据
                hasMore = true;
                allData = data;
                adapter = new CafeTimeFlowAdapter(getActivity(), allData, 1);
                loadMoreListView.setAdapter(adapter);
                // A non-empty page leaves the footer in its loading state, since another page may
                // follow.
                footUpdate.showLoading();

                //注册广播
                registerBroadcast();
            } else {//已经加载数据之后
                // allData is the adapter's own list, so appending to it and notifying is enough to
                // show the new rows.
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
            }
        } else {//数据为空
            // An empty page ends paging: hasMore turns false, so loadMore stops requesting.
            if (allData != null) {//有过数据
                hasMore = false;
                footUpdate.showEnd();
            } else {//没有过数据
                hasMore = false;
                // With no posts at all, the adapter is removed so that only the header and the end
                // footer remain.
                loadMoreListView.setAdapter(null);
                footUpdate.showEnd();
            }
        }
    }

    /**
     * The description starts on a single line; each tap on its row toggles this flag.
     */
    private boolean isSingleMode = true;

    @Override
    protected void onClickEvent(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.fragment_personal_desc_view:
                // The flag's opposite is applied before the flip. From true, setSingleLine(false)
                // expands the text, the flag becomes false, and the up arrow is shown.
                descTextView.setSingleLine(!isSingleMode);
                isSingleMode = !isSingleMode;
                if (isSingleMode) {
                    // Both branches reset the arrow to 13 by 7 dp; only the drawable differs
                    // between collapsed and expanded.
                    ViewGroup.LayoutParams params = desShowModeImageView.getLayoutParams();
                    params.width = DensityUtil.dip2px(getActivity(), 13);
                    params.height = DensityUtil.dip2px(getActivity(), 7);
                    desShowModeImageView.setLayoutParams(params);
                    desShowModeImageView.setImageResource(R.drawable.ic_arrow_gray_down);
                } else {
                    ViewGroup.LayoutParams params = desShowModeImageView.getLayoutParams();
                    params.width = DensityUtil.dip2px(getActivity(), 13);
                    params.height = DensityUtil.dip2px(getActivity(), 7);
                    desShowModeImageView.setLayoutParams(params);
                    desShowModeImageView.setImageResource(R.drawable.ic_arrow_gray_up);
                }
                break;
            case R.id.fragment_personal_user_info_view:
                // Opens the basic-info page for the space owner's uid, not for the logged-in user.
                intent.setClass(getActivity(), UserBasicInfoActivity.class);
                intent.putExtra("extra_id", cafeInfo.getUserinfo().getUid());
                startActivity(intent);
                break;
            case R.id.fragment_personal_my_fav_layout:
                if (cafeInfo != null) {
                    intent.setClass(getActivity(), MyFavActivity.class);
                    intent.putExtra("extra_id", cafeInfo.getUserinfo().getUid());
                    startActivity(intent);
                }
                break;
            case R.id.fragment_personal_my_like_layout:
                intent.setClass(getActivity(), MyLikeActivity.class);
                intent.putExtra("extra_id", cafeInfo.getUserinfo().getUid());
                startActivity(intent);
                break;
            case R.id.fragment_personal_my_download_layout:
                //下载管理
                intent.setClass(getActivity(), MyDownloadActivity.class);
                startActivity(intent);
                break;
            case R.id.fragment_personal_my_article_layout:
                if (cafeInfo != null) {
                    intent.setClass(getActivity(), MyArticleActivity.class);
                    intent.putExtra("extra_id", cafeInfo.getUserinfo().getUid());
                    startActivity(intent);
                }
                break;
            case R.id.fragment_personal_my_timeline_layout:
                if (cafeInfo != null) {
                    intent.setClass(getActivity(), MyTimeLineActivity.class);
                    intent.putExtra("extra_id", cafeInfo.getUserinfo().getUid());
                    startActivity(intent);
                }
                break;
            case R.id.fragment_personal_my_topic_layout:
                if (cafeInfo != null) {
                    intent.setClass(getActivity(), MyTopicActivity.class);
                    intent.putExtra("extra_id", cafeInfo.getUserinfo().getUid());
                    startActivity(intent);
                }
                break;
            case R.id.fragment_personal_my_music_layout:
                if (cafeInfo != null) {
                    intent.setClass(getActivity(), MyMusicActivity.class);
                    intent.putExtra("extra_id", cafeInfo.getUserinfo().getUid());
                    startActivity(intent);
                }
                break;
            case R.id.fragment_personal_my_ting_layout:
                intent.setClass(getActivity(), MyTingActivity.class);
                intent.putExtra("extra_id", cafeInfo.getUserinfo().getUid());
                startActivity(intent);
                break;
            case R.id.fragment_personal_follow_layout:
                if (cafeInfo != null) {
                    intent.setClass(getActivity(), MyFollowActivity.class);
                    intent.putExtra("extra_id", cafeInfo.getUserinfo().getUid());
                    startActivity(intent);
                }
                break;
            case R.id.fragment_personal_fans_layout:
                if (cafeInfo != null) {
                    intent.setClass(getActivity(), MyFansActivity.class);
                    intent.putExtra("extra_id", cafeInfo.getUserinfo().getUid());
                    startActivity(intent);
                }
                break;
            case R.id.fragment_personal_visitor_layout:
                if (cafeInfo != null) {
                    intent.setClass(getActivity(), MyVisitorActivity.class);
                    // The visitor page is given the space id instead of the user's uid.
                    intent.putExtra("extra_id", cafeInfo.getSpaceid());
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped at once, and the refresh itself is handed to the host:
        // MyCafeActivity reloads its feed on ACTION_UPDATE_FEED.
        pullRefreshLayout.setRefreshing(false);

        if (getActivity() != null) {
            getActivity().sendBroadcast(new Intent(MyCafeActivity.ACTION_UPDATE_FEED));
        }
    }

    @Override
    public void onPercent(float percent) {
        // The pulled distance zooms the host's header; the host must be a MyCafeActivity.
        if (getActivity() != null) {
            ((MyCafeActivity) getActivity()).setZoom(loadMoreListView.getTop());
        }
    }

    /**
     * 设置头部的用户数据
     */
    private void setData() {
        // Needs cafeInfo, its CountInfo and its UserInfo to be non-null, and initView to have run;
        // progressLogic calls this only after onCreateView.
        CountInfo countInfo = cafeInfo.getCountInfo();
        UserInfo userinfo = cafeInfo.getUserinfo();
        //咖啡馆个人中心数据
        fansCountTextView.setText(String.valueOf(countInfo.getFans()));
        // The follow count is taken from the stars field of CountInfo.
        followCountTextView.setText(String.valueOf(countInfo.getStars()));
        visitorCountTextView.setText(String.valueOf(countInfo.getVisitors()));
        descTextView.setText(userinfo.getDesc());
        //user头像icon
        imageLoader.displayImage(userinfo.getIcon(), headImageView, options);
        //作者标记信息
        if (cafeInfo.getUserinfo().isAuthor()) {
            authorImageView.setVisibility(View.VISIBLE);
            signedView.setVisibility(View.VISIBLE);
        }
        //NJ标记信息
        if (cafeInfo.getUserinfo().isNJ()) {
            NJImageView.setVisibility(View.VISIBLE);
            signedView.setVisibility(View.VISIBLE);
        }
        //歌手标记信息
        if (cafeInfo.getUserinfo().isMusician()) {
            singerImageView.setVisibility(View.VISIBLE);
            signedView.setVisibility(View.VISIBLE);
        }
        //摄影师标记信息
        if (cafeInfo.getUserinfo().isCamerist()) {
            photographerImageView.setVisibility(View.VISIBLE);
            signedView.setVisibility(View.VISIBLE);
        }
        //插画标记信息
        if (cafeInfo.getUserinfo().isIllustrator()) {
            illustratorImageView.setVisibility(View.VISIBLE);
            signedView.setVisibility(View.VISIBLE);
        }
        //我的界面设为个性化功能界面
        if (GlobalApp.mApp.isLogin()) {
            //已经登录
            if (TextUtils.equals(userinfo.getUid(), GlobalApp.mApp.getUserInfo().getUid())) {
                //是我自己
                personalFunctionView.setVisibility(View.VISIBLE);
                personalFunctionLine.setVisibility(View.VISIBLE);
            } else {
                //不是我自己
                personalFunctionView.setVisibility(View.GONE);
                personalFunctionLine.setVisibility(View.GONE);
            }
        } else {
            //没有登录
            personalFunctionView.setVisibility(View.GONE);
            personalFunctionLine.setVisibility(View.GONE);
        }

    }

    /**
     * Can be called before initView has run, so nothing happens until the loader, the image view
     * and the options all exist.
     */
    public void updateIcon(String iconUrl) {
        if (imageLoader != null && headImageView != null && options != null) {
            imageLoader.displayImage(iconUrl, headImageView, options);
        }
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Derives a scroll offset from the first child's height and top. With position 0 and
            // top -120 it gives 120; with position 2, child height 300 and top -50 it gives 650
            // plus the list height.
            View firstView = loadMoreListView.getChildAt(0);
            if (firstView != null) {
                int mFirstVisiblePosition = loadMoreListView.getFirstVisiblePosition();
                final int top = firstView.getTop();
                int headViewHeight = 0;
                // Once the header has scrolled off, the list's own height is added to the offset.
                if (mFirstVisiblePosition >= 1) {
                    headViewHeight = loadMoreListView.getHeight();
                }
                int postion = (firstView.getHeight() * mFirstVisiblePosition + -top) + headViewHeight;
                ((MyCafeActivity) getActivity()).scroll(Math.abs(postion));
            }
        }
    };

    @Override
    public void loadMore() {
        // A page is requested only when no request is running and paging has not ended.
        if (!isLoading && hasMore) {
            //只允许一个加载更多方法执行
            //数据已经加载,并且数据不为空
            if (allData != null && allData.size() > 0) {
                // The cursor becomes the id of the last loaded item, so the server continues after
                // it.
                id = allData.get(allData.size() - 1).getId();
            }
            // With nothing loaded (a failed first page), the empty cursor asks for the first page.
            getDataFromServer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver exists only after a first non-empty page was loaded; it is unregistered
        // once and then dropped.
        if (myBroadcastReceiver != null) {
            //注销广播
            getActivity().unregisterReceiver(myBroadcastReceiver);
            myBroadcastReceiver = null;
        }
    }

    private void registerBroadcast() {
        // Guarded so that repeated first-page loads never register a second receiver.
        if (myBroadcastReceiver == null) {
            //创建广播过滤器,以及注册广播
            IntentFilter filter = new IntentFilter();
            filter.addAction("xiami_broadcast_state_start");
            filter.addAction("xiami_broadcast_state_stop");
            myBroadcastReceiver = new MyBroadcastReceiver();
            getActivity().registerReceiver(myBroadcastReceiver, filter);
        }
    }

    /**
     * 音乐播放状态的广播
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On the start action, the current song's id is read from the queue into a local
            // variable, and the field songId is left unchanged.
            if (action.equals("xiami_broadcast_state_start")) {
                //开始播放
                long songId = com.zennovia.client.player.SongQueue.getInstance().getCurrentSong().getSongId();
                // adapter cannot be null here, because the receiver is only registered right after
                // the adapter is created.
                adapter.setSongId(songId);
                adapter.notifyDataSetChanged();
            }
            if (action.equals("xiami_broadcast_state_stop")) {
                // On the stop action, -1 is stored and passed to the adapter as the current song
                // id.
                songId = -1;
                //停止播放
                adapter.setSongId(songId);
                adapter.notifyDataSetChanged();
            }
        }
    }

}
