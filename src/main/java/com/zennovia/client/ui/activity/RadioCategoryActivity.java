/*
 * Shows a paged list of items for one category, picked by an integer type from the launching
 * Intent. getIntentData fills the fixed header with a local cover and names for types 1 to 6 and
 * records analytics events, and then progressLogic starts the first page request. loadMore,
 * onRefresh and the response callbacks share pageNum, isLoading, adapter and allData. setData
 * either installs a new adapter for the first page or appends later pages. A back-to-top button
 * appears once the list is scrolled past its tenth position.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.RadioAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.view.SlideExpandable.AbstractSlideExpandableListAdapter;
import com.zennovia.client.view.SlideExpandable.SlideExpandableListAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;

public class RadioCategoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, LoadMore, AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener {


    private static final String TAG = RadioCategoryActivity.class.getSimpleName();

    /**
     * Intent extra key for the category type, read as an int that defaults to 1.
     */
    public static final String EXTRA_TYPE = "extra_type";    //type
    /**
     * Intent extra key for the category name, used both as the title and as the analytics value.
     */
    public static final String EXTRA_NAME = "extra_name";    //name

    /**
     * Category type sent as the style parameter; it stays 1 until getIntentData reads the extra.
     */
    private int type = 1;

    private ImageView topImageView;//返回顶端
    /**
     * True while the back-to-top button is visible, so onScroll changes visibility only when the
     * threshold is crossed.
     */
    private boolean isShowTop;

    private TextView titleTextView;//标题
    private View backView;//返回
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    private LoadMoreFooter footUpdate;


    private SlideExpandableListAdapter adapter;
    private List<TingInfo> data;
    /**
     * Accumulated list: on the first page it is the list object given to RadioAdapter, and later
     * pages are appended to it. It stays null until a non-empty page arrives.
     */
    private List<TingInfo> allData;
    /**
     * Set when a request starts and cleared in onFinish, which blocks overlapping loads.
     */
    private boolean isLoading;//数据加载中
    private Handler mHandler;
    /**
     * Page to request next; loadMore raises it, and a failure lowers it again.
     */
    private int pageNum = 1;//初始页号
    private RadioAdapter radioAdapter;
    private ImageView coverImageView;
    private TextView nameTextView;
    private TextView enNameTextView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_radio_category;
    }

    @Override
    protected void initView() {
        mHandler = new Handler();
        backView = findViewById(R.id.title_bar_back_view);
        topImageView = (ImageView) findViewById(R.id.radio_category_top_img);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        // The header is inflated separately and added to the list, so it scrolls with the items as
        // position 0.
        View view = LayoutInflater.from(this).inflate(R.layout.include_radio_category_header, null);
        listView = (LoadMoreListView) findViewById(R.id.radio_category_listView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.radio_category_refresh);
        listView.addHeaderView(view);
        footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(this), this);

        coverImageView = (ImageView) view.findViewById(R.id.radio_category_cover_img);
        nameTextView = (TextView) view.findViewById(R.id.radio_category_name_tx);
        enNameTextView = (TextView) view.findViewById(R.id.radio_category_en_name_tx);
    }


    @Override
    protected void setListener() {
        listView.setLoadMoreListener(this);
        backView.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        topImageView.setOnClickListener(this);
        listView.setMyScrollListener(this);
    }

    @Override
    protected void progressLogic() {
        // getIntentData has to run first, so that type is set before it is sent as style.
        getIntentData();
        getDataFromServer();
    }


    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;
            case R.id.radio_category_top_img:
                listView.setSelection(0);
                break;
        }
    }

    @Override
    public void loadMore() {
        if (!isLoading) {
            // Example: after page 2 has loaded, reaching the end asks for page 3; if that fails,
            // pageNum drops back to 2 and the next attempt asks for page 3 again.
            pageNum++;
            getDataFromServer();
        }
    }


    @Override
    public void onRefresh() {
        if (!isLoading) {
            pageNum = 1;
            // A null adapter makes setData treat the next response as a fresh first page.
            adapter = null;
            getDataFromServer();
        }
        // The spinner is hidden at once, even when the request was skipped.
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
        // Only collapsing the item given by getIndex resets it to -1, after 400 ms.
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
        // A missing extra falls back to 1, the love category.
        type = intent.getIntExtra(EXTRA_TYPE, 1);
        String name = intent.getStringExtra(EXTRA_NAME);
        titleTextView.setText(name);
        // Types outside 1 to 6 leave the header cover and names as the layout defines them.
        switch (type) {
            case 1:
                coverImageView.setImageResource(R.drawable.ic_radio_type_love);
                nameTextView.setText("爱情");
                enNameTextView.setText("LOVE");
                break;
            case 2:
                coverImageView.setImageResource(R.drawable.ic_radio_type_story);
                nameTextView.setText("故事");
                enNameTextView.setText("STORY");
                break;
            case 3:
                coverImageView.setImageResource(R.drawable.ic_radio_type_travel);
                nameTextView.setText("旅行");
                enNameTextView.setText("TRAVEL");
                break;
            case 4:
                coverImageView.setImageResource(R.drawable.ic_radio_type_music);
                nameTextView.setText("音乐");
                enNameTextView.setText("MUSIC");
                break;
            case 5:
                coverImageView.setImageResource(R.drawable.ic_radio_type_movie);
                nameTextView.setText("电影");
                enNameTextView.setText("MOVIE");
                break;
            case 6:
                coverImageView.setImageResource(R.drawable.ic_radio_type_peom);
                nameTextView.setText("读诗");
                enNameTextView.setText("POEM");
                break;
        }

        // Both events carry the same map, with the category name under the key type.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", intent.getStringExtra(EXTRA_NAME));
        AnalyticsUtil.trackEvent("pk4_radio_type", map);
        AnalyticsUtil.trackEvent("pk4_new_radio_type", map);

    }

    /**
     * 从服务器端获取数据
     */
    private void getDataFromServer() {
        isLoading = true;
        RequestParams params = new RequestParams();
        NetworkUtils.checkNetwork();
        params.put("pageNum", pageNum);
        // The category type goes out as style; sort is fixed at 1.
        params.put("style", type);
        params.put("sort", 1);
        ApiClient.get("https://api5.radio-host.example/version5.0/ting/listByStyle.php", params, new TextHttpResponseHandler() {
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
                    // ResultInfo carries the list as a JSON string in data, which is parsed again
                    // into TingInfo items; any parse error shows the footer error.
                    data = JSON.parseArray(resultInfo.getData(), TingInfo.class);
                    setData();
                } catch (Exception e) {
                    e.printStackTrace();
                    footUpdate.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, resetting the spinner and the loading flag.
                refreshLayout.setRefreshing(false);
                isLoading = false;
            }
        });
    }

    /**
     * 设置数据
     */
    private void setData() {
        // Empty page: if earlier pages exist, the end is reached; if nothing ever loaded, the
        // footer shows an error.
        if (data == null || data.size() == 0) {
            if (allData != null) {
                footUpdate.showEnd();
            } else {
                footUpdate.showError();
            }
        } else {
            // On the first load or after a refresh, this page becomes allData and a new adapter
            // chain is built; here RadioAdapter gets no station id.
            if (adapter == null) {
                allData = data;
                radioAdapter = new RadioAdapter(this, data);
                adapter = new SlideExpandableListAdapter(radioAdapter, R.id.expandable_toggle_button, R.id.expandable);
                adapter.setItemExpandCollapseListener(this);
                listView.setAdapter(adapter);
                footUpdate.showLoading();
            } else {
                // Later pages are appended to allData before the redraw.
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The button appears above position 10 and hides below it; at exactly 10 the state is
        // kept.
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
