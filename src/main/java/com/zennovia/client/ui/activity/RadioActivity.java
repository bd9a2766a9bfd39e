/*
 * Shows one radio station: a header with its cover, owner, counts and subscribe control, above a
 * paged list of its items. The station id from the launching Intent drives two requests.
 * getRadioInfo fills the header through setRadioInfo, and getDataFromServer fetches pages that
 * setData either installs as a new adapter or appends. pageNum, isLoading, adapter and allData are
 * shared by loadMore, onRefresh and the response callbacks, so a new page request starts only when
 * none is pending. The subscribe control switches between the add and remove calls according to
 * radioInfo's subscribed flag, and a back-to-top button follows the scroll position.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.RadioAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.RadioInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.NumberFormatUtil;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.view.SlideExpandable.AbstractSlideExpandableListAdapter;
import com.zennovia.client.view.SlideExpandable.SlideExpandableListAdapter;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RadioActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, LoadMore, AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener {


    private static final String TAG = RadioActivity.class.getSimpleName();

    /**
     * Intent extra key for the station id; when it is empty, getIntentData makes no request at
     * all.
     */
    public static final String EXTRA_RADIO_ID = "extra_radio_id";    //radioID
    /**
     * Intent extra key for a title shown in the title bar until the station info arrives and
     * setRadioInfo replaces it with the station's own title.
     */
    public static final String EXTRA_RADIO_TITLE = "extra_radio_title";    //radioTitle

    private TextView guideTextView;//引导提示
    private ImageView coverImageView;//封面
    private TextView nameTextView;//标题
    private TextView playCountTextView;//播放数、订阅数
    private TextView descTextView;//电台描述
    private CircleImageView headCircleImageView;//用户头像
    private TextView userNameTextView;//用户名
    private View subscriptionView;//未订阅点击区域
    private ImageView subscriptionAlreadyImageView;//已订阅图片

    private ImageView topImageView;//返回顶端
    /**
     * True while the back-to-top button is visible, so onScroll changes visibility only when the
     * threshold is crossed rather than on each scroll event.
     */
    private boolean isShowTop;

    private TextView titleTextView;//标题
    private View backView;//返回
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    private LoadMoreFooter footUpdate;

    private SlideExpandableListAdapter adapter;
    /**
     * Items of the most recent page response; replaced on each successful parse and read by
     * setData.
     */
    private List<TingInfo> data;
    /**
     * Accumulated list: on the first page it is the very list object handed to RadioAdapter, and
     * later pages are appended to it. It stays null until a non-empty page arrives, which lets
     * setData tell the end of the list from a first load that returned nothing.
     */
    private List<TingInfo> allData;

    /**
     * Set when a page request starts and cleared in its onFinish; loadMore and onRefresh do
     * nothing while it is true.
     */
    private boolean isLoading;//数据加载中
    private Handler mHandler;
    /**
     * Page the next request asks for; loadMore raises it before requesting, and a failed request
     * lowers it again.
     */
    private int pageNum = 1;//初始页号
    private RadioAdapter radioAdapter;

    private String radioId;
    private RadioInfo radioInfo;//电台信息

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_radio;
    }

    @Override
    protected void initView() {
        mHandler = new Handler();
        topImageView = (ImageView) findViewById(R.id.radio_top_img);
        backView = findViewById(R.id.title_bar_back_view);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.radio_refresh);

        // The header is inflated on its own and added to the list, so it scrolls with the items
        // and takes list position 0.
        View view = LayoutInflater.from(this).inflate(R.layout.include_radio_header, null);
        guideTextView = (TextView) view.findViewById(R.id.radio_guide_tx);
        coverImageView = (ImageView) view.findViewById(R.id.radio_cover_img);
        nameTextView = (TextView) view.findViewById(R.id.radio_name_tx);
        playCountTextView = (TextView) view.findViewById(R.id.radio_play_count_tx);
        userNameTextView = (TextView) view.findViewById(R.id.radio_user_name_tx);
        headCircleImageView = (CircleImageView) view.findViewById(R.id.radio_user_head_img);
        descTextView = (TextView) view.findViewById(R.id.radio_desc_tx);
        subscriptionView = view.findViewById(R.id.radio_subscription_view);
        subscriptionAlreadyImageView = (ImageView) view.findViewById(R.id.radio_subscription_already_img);

        listView = (LoadMoreListView) findViewById(R.id.radio_listView);
        listView.addHeaderView(view);
        footUpdate = new LoadMoreFooter();
        // The footer gets this activity as its LoadMore, and the response handling switches it
        // between loading, end and error states.
        footUpdate.setup(listView, LayoutInflater.from(this), this);

    }


    @Override
    protected void setListener() {
        listView.setLoadMoreListener(this);
        backView.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        listView.setLoadMoreListener(this);
        subscriptionView.setOnClickListener(this);
        subscriptionAlreadyImageView.setOnClickListener(this);
        guideTextView.setOnClickListener(this);
        headCircleImageView.setOnClickListener(this);
        topImageView.setOnClickListener(this);
        listView.setMyScrollListener(this);
    }

    @Override
    protected void progressLogic() {
        // Default title, later replaced by the intent title and then by the station's title.
        titleTextView.setText("电台");
        getIntentData();
    }


    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;
            case R.id.radio_top_img:
                listView.setSelection(0);
                break;
            case R.id.radio_user_head_img:
                // Ignored until the station info has loaded, because the owner uid comes from it.
                if (radioInfo != null) {
                    Intent intent = new Intent(this, MyCafeActivity.class);
                    intent.putExtra("extra_id", radioInfo.getUserinfo().getUid());
                    startActivity(intent);
                }
                break;
            case R.id.radio_subscription_view:
                // Both subscription controls go through doSubscription, which picks add or remove
                // from the current flag.
                doSubscription();
                break;
            case R.id.radio_subscription_already_img:
                doSubscription();
                break;
            case R.id.radio_guide_tx:
                guideTextView.setVisibility(View.GONE);
                // Storing true keeps initGuide from showing the hint on later visits.
                PreferenceUtils.putBoolean("com.zennovia.client.guide.radio", true);
                break;
        }
    }

    @Override
    public void loadMore() {
        // Example: after page 2 has loaded, reaching the end asks for page 3; if that fails,
        // onFailure sets pageNum back to 2, so the next attempt asks for page 3 again.
        if (!isLoading) {
            pageNum++;
            getDataFromServer();
        }
    }


    @Override
    public void onRefresh() {
        if (!isLoading) {
            pageNum = 1;
            // Clearing adapter makes setData treat the next page as the first one, replacing
            // allData and installing a new adapter instead of appending.
            adapter = null;
            getDataFromServer();
            // The header is requested again only if the earlier request left radioInfo null.
            if (radioInfo == null) {
                getRadioInfo();
            }
        }
        // The spinner is hidden at once, even when a request was skipped because one was already
        // pending.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onExpand(View view, int position) {
        // The item adapter is redrawn 340 ms after an expand, posted on the main-thread handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                radioAdapter.notifyDataSetChanged();
            }
        }, 340);
    }

    @Override
    public void onCollapse(View view, int position) {
        // Only collapsing the item the adapter reports through getIndex resets it: after 400 ms
        // the index becomes -1 and the list redraws.
        if (position == radioAdapter.getIndex()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    radioAdapter.setIndex(-1);
                    radioAdapter.notifyDataSetChanged();
                }
            }, 400);
        }

    }

    /**
     * 获取从上个界面传过来的数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_RADIO_TITLE);
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }

        // Both requests need the id, so with an empty id the screen shows only the title.
        radioId = intent.getStringExtra(EXTRA_RADIO_ID);
        if (!TextUtils.isEmpty(radioId)) {
            getRadioInfo();
            getDataFromServer();
        }
    }

    /**
     * 初始化引导提示
     */
    private void initGuide() {
        // The hint stays hidden once the user has tapped it, because onClickEvent stores true
        // under this key.
        boolean isClick = PreferenceUtils.getBooleanOrDefault("com.zennovia.client.guide.radio", false);
        if (!isClick) {
            guideTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 从服务端获取电台信息
     */
    private void getRadioInfo() {
        RequestParams params = new RequestParams();
        params.put("radioid", radioId);
        // A failure leaves the header blank; onRefresh requests it again while radioInfo is still
        // null.
        ApiClient.get("https://api5.radio-host.example/version5.0/ting/radio.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    // ResultInfo carries the payload as a JSON string in data, which is parsed a
                    // second time into RadioInfo; a parse error is only printed.
                    radioInfo = JSON.parseObject(resultInfo.getData(), RadioInfo.class);
                    if (radioInfo != null) {
                        setRadioInfo();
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
     * 设置电台信息
     */
    private void setRadioInfo() {
        titleTextView.setText(radioInfo.getTitle());
        nameTextView.setText(radioInfo.getGuide());
        descTextView.setText(radioInfo.getDesc());
        // Example: with 12 subscribers the text ends in "/ 12片刻订阅", after the play count as
        // formatted by NumberFormatUtil.
        playCountTextView.setText(NumberFormatUtil.formatCount(radioInfo.getPlays()) + "/ " + radioInfo.getSubscribes() + "片刻订阅");
        userNameTextView.setText(radioInfo.getUserinfo().getUname());
        // Image load errors are caught, so the text fields set above stay filled.
        try {
            Glide.with(this).load(radioInfo.getBaseimg()).into(coverImageView);
            Glide.with(this).load(radioInfo.getUserinfo().getIcon()).into(headCircleImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A positive flag shows the subscribed image and hides the tap area; otherwise it is the
        // reverse, and only in that case may the guide hint appear.
        if (radioInfo.getIsSubscribed() > 0) {
            subscriptionAlreadyImageView.setVisibility(View.VISIBLE);
            subscriptionView.setVisibility(View.GONE);
        } else {
            subscriptionView.setVisibility(View.VISIBLE);
            subscriptionAlreadyImageView.setVisibility(View.GONE);
            initGuide();
        }
    }

    /**
     * 从服务器端获取数据
     */
    private void getDataFromServer() {
        // Set before the request goes out, so another scroll or refresh cannot start an
        // overlapping one.
        isLoading = true;
        RequestParams params = new RequestParams();
        params.put("pageNum", pageNum);
        params.put("radioid", radioId);
        params.put("sort", 1);
        ApiClient.get("https://api5.radio-host.example/version5.0/ting/listByRadio.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Page 1 is never lowered, so pageNum stays at least 1.
                if (pageNum > 1) {
                    pageNum--;
                }
                footUpdate.showError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    data = JSON.parseArray(resultInfo.getData(), TingInfo.class);
                    setData();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A malformed body shows the same footer error as a failed request.
                    footUpdate.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or failure, so the flag and the spinner are reset
                // either way.
                refreshLayout.setRefreshing(false);
                isLoading = false;
            }
        });
    }

    /**
     * 设置数据
     */
    private void setData() {
        // Empty page: if earlier pages exist, the list has reached its end; if none ever loaded,
        // the footer shows an error instead.
        if (data == null || data.size() == 0) {
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                footUpdate.showError();
            }
        } else {
            // adapter is null on the first load and after onRefresh. In that case this page
            // becomes allData, and a new chain is built: RadioAdapter wrapped in
            // SlideExpandableListAdapter with the toggle and expandable view ids.
            if (adapter == null) {
                allData = data;
                radioAdapter = new RadioAdapter(this, data, radioId);
                adapter = new SlideExpandableListAdapter(radioAdapter, R.id.expandable_toggle_button, R.id.expandable);
                adapter.setItemExpandCollapseListener(this);
                listView.setAdapter(adapter);
                footUpdate.showLoading();
            } else {
                // Later pages are appended to allData, and then the outer adapter is told to
                // redraw.
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * 订阅
     */
    private void doSubscription() {
        // When not logged in, a dialog is shown and no request is made; before the station info
        // loads, a tap does nothing.
        if (!GlobalApp.mApp.isLogin()) {
            DialogUtil.showNotLoginDialog(this);
        } else if (radioInfo != null) {
            String url;
            // The current flag picks the endpoint, so each successful tap toggles the
            // subscription.
            if (radioInfo.getIsSubscribed() > 0) {//已订阅取消订阅
                url = "https://api5.radio-host.example/version5.0/subscribe/del.php";
            } else {//未订阅添加订阅
                url = "https://api5.radio-host.example/version5.0/subscribe/add.php";
            }
            RequestParams params = new RequestParams();
            // sid is the station id taken from radioInfo; type is fixed at 1.
            params.put("sid", radioInfo.getId());
            params.put("type", 1);

            ApiClient.get(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                        // On success the views and the local flag flip together, so the next tap
                        // picks the opposite endpoint; on a server-reported failure its message is
                        // shown and nothing changes.
                        if (resultInfo.isSuccess()) {
                            if (radioInfo.getIsSubscribed() > 0) {
                                subscriptionView.setVisibility(View.VISIBLE);
                                subscriptionAlreadyImageView.setVisibility(View.GONE);
                                ToastUtils.showToast(RadioActivity.this, "取消订阅成功");
                                radioInfo.setIsSubscribed(0);
                            } else {
                                subscriptionAlreadyImageView.setVisibility(View.VISIBLE);
                                subscriptionView.setVisibility(View.GONE);
                                ToastUtils.showToast(RadioActivity.this, "订阅成功");
                                radioInfo.setIsSubscribed(1);
                            }
                        } else {
                            ToastUtils.showToast(RadioActivity.this, resultInfo.getErrorMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The button appears above position 10 and hides below it; at exactly 10 neither branch
        // runs, so the button keeps its state. Positions count the header as 0.
        if (firstVisibleItem > 10 && !isShowTop) {
            topImageView.setVisibility(View.VISIBLE);
            isShowTop = true;
        }
        if (firstVisibleItem < 10 && isShowTop) {
            topImageView.setVisibility(View.GONE);
            isShowTop = false;
        }
    }
}
