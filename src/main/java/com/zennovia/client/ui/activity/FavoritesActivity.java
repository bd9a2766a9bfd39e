/*
 * Shows the collections owned by the user whose numeric id comes in the EXTRA_UID extra, with
 * pull-to-refresh, scroll paging, an empty-state image and a back-to-top button. getDataFromServer
 * tags each request with a sequence number, and callbacks from any request that is no longer the
 * latest return early, so a refresh can overtake a pending load-more without its results being
 * appended. setData builds or extends the list and sets hasMore, then the success callback
 * switches between the list and the empty-state image. loadMore pages by the sortid of the last
 * loaded item.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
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
import com.zennovia.client.adapter.FavoritesAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CollInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class FavoritesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, LoadMore {

    private static final String TAG = FavoritesActivity.class.getSimpleName();

    public static final String EXTRA_UID = "extra_uid";
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreFooter footUpdate;

    private View backView, addEssayView;
    private TextView titleTextView;
    private LoadMoreListView listView;

    private List<CollInfo> data, allData;
    private FavoritesAdapter adapter;
    private String id;
    private boolean isLoading;
    /**
     * Incremented by every getDataFromServer call; only callbacks whose captured value still
     * equals it may change the screen state.
     */
    private int requestSeq;

    /**
     * Tracks the button's visibility so onScroll calls setVisibility only when it changes.
     */
    private boolean isShowTop = false;
    private boolean hasMore = true;
    private ImageView topImageView;
    private ImageView selfEmptyEssayImageView;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_favorities;
    }

    @Override
    protected void initView() {
        initLoading();
        backView = findViewById(R.id.title_bar_back_view);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        addEssayView = findViewById(R.id.include_other_title_add_essay);
        listView = (LoadMoreListView) findViewById(R.id.essays_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.essays_list_refresh);
        footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(this), this);
        topImageView = (ImageView) findViewById(R.id.essays_list_top_img);
        selfEmptyEssayImageView = (ImageView) findViewById(R.id.essays_list_null_self);
    }

    @Override
    protected void setListener() {
        // Registers this activity for the list's scroll callbacks, which drive the back-to-top
        // button in onScroll.
        listView.setMyScrollListener(this);

        topImageView.setOnClickListener(this);
        backView.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        listView.setLoadMoreListener(this);
        addEssayView.setOnClickListener(this);
        selfEmptyEssayImageView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        titleTextView.setText("收录");
        addEssayView.setVisibility(View.VISIBLE);
        getDataFromServer();
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                this.finish();
                break;
            case R.id.include_other_title_add_essay:
                // Only the title-bar button logs this analytics event; the empty-state image opens
                // the same screen without it.
                AnalyticsUtil.trackEvent("px4_personalcenter_addMagazine");
                startActivity(new Intent(FavoritesActivity.this, AddEssaysActivity.class));
                break;
            case R.id.essays_list_top_img:
                listView.setSelection(0);
                break;
            case R.id.essays_list_null_self:
                startActivity(new Intent(FavoritesActivity.this, AddEssaysActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    public void loadMore() {
        if (!isLoading) {
            if (hasMore) {
                // If nothing has loaded, the cursor keeps its last value and the request is sent
                // anyway.
                if (allData != null && allData.size() > 0) {
                    id = allData.get(allData.size() - 1).getSortid();
                }
                getDataFromServer();
            }

        }
    }


    @Override
    public void onRefresh() {
        // Not gated by isLoading: clearing allData and adapter makes the next success start a new
        // list, and the new sequence number makes a pending request's callbacks, including its
        // onFinish, return early.
        id = "";
        allData = null;
        adapter = null;
        getDataFromServer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    private void getDataFromServer() {
        isLoading = true;
        // Example: a load-more gets seq 3, then a refresh gets seq 4; when the seq 3 response
        // arrives, 3 != 4 and it is ignored, while isLoading stays true until seq 4 finishes.
        final int seq = ++requestSeq;
        RequestParams params = new RequestParams();
        params.put("minId", id);
        // The uid extra must be a decimal integer string; if it is missing or not numeric,
        // parseInt throws NumberFormatException before any request is sent.
        params.put("uid", Integer.parseInt(getIntent().getStringExtra(EXTRA_UID)));
        ApiClient.request("https://api5.readerapp.example/version5.0/collection/listByUid.php", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String str) {
                if (seq != requestSeq) {
                    return;
                }
                try {
                    ResultInfo result = JSON.parseObject(str, ResultInfo.class);
                    if (result.isSuccess()) {
                        data = JSON.parseArray(result.getData(), CollInfo.class);
                        setData();

                        // Checked after setData so the choice reflects the merged list; a first or
                        // refreshed page that comes back empty leaves allData null and shows the
                        // empty image.
                        if (allData == null || allData.size() == 0){
                            selfEmptyEssayImageView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }else {
                            selfEmptyEssayImageView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastUtils.showToast(FavoritesActivity.this, result.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (allData == null || allData.size() == 0) {
                    loadingStart();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable e) {
                if (seq != requestSeq) {
                    return;
                }
                ToastUtils.showToast(FavoritesActivity.this, "网络连接失败，请稍后重试");
                footUpdate.showError();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (seq != requestSeq) {
                    return;
                }
                // Only the latest request clears these, so an overtaken request cannot stop the
                // spinner or hide the loading view while the newer one is still running.
                isLoading = false;
                refreshLayout.setRefreshing(false);
                loadSuccess();
            }
        });
    }

    private void setData() {
        // Both branches end paging the same way; loadMore stops requesting until a later non-empty
        // page, such as one fetched by onRefresh, sets hasMore back to true.
        if (data == null || data.size() == 0) {
            if (allData != null) {
                hasMore = false;
                footUpdate.showEnd();
            } else {
                hasMore = false;
                footUpdate.showEnd();
            }
        } else {
            if (adapter == null) {
                // The adapter holds this same list, so pages added later with addAll appear after
                // notifyDataSetChanged.
                allData = data;
                adapter = new FavoritesAdapter(FavoritesActivity.this, allData,false);
                listView.setAdapter(adapter);
                footUpdate.showLoading();
                hasMore = true;
            } else {// 加载更多
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
                hasMore = true;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The two thresholds leave position 6 alone: scrolling to item 7 shows the button, going
        // back to 5 hides it, and stopping at 6 keeps whichever state it had.
        if (firstVisibleItem > 6 && !isShowTop) {
            topImageView.setVisibility(View.VISIBLE);
            isShowTop = true;
        }
        if (firstVisibleItem < 6 && isShowTop) {
            topImageView.setVisibility(View.GONE);
            isShowTop = false;
        }
    }
}
