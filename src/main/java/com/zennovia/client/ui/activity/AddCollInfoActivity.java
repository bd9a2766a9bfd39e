/*
 * Lets the user pick one of their collections, or create a new one, to receive a piece of content,
 * identified by the contentId extra. It can add the content to the chosen collection or, when a
 * source collection id is given, move it there. Collections load page by page: each request's
 * results go into allData through setData. Pull-to-refresh resets paging, and scrolling to the end
 * fetches the next page. isLoading and hasMore gate those two triggers so only one list request
 * runs at a time.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.EssaysListSimpleAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CollInfo;
import com.zennovia.client.model.IdInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.ui.dialog.CreateCollInfoDialog;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;

public class AddCollInfoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMore {
    private static final String TAG = AddCollInfoActivity.class.getSimpleName();

    /**
     * Intent extra keys: EXTRA_ID carries the required content id, and a non-empty EXTRA_COLL_ID
     * switches the screen to move mode. EXTRA_INDEX is returned unchanged in the result after a
     * successful move.
     */
    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_COLL_ID = "extra_coll_id";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_INDEX = "extra_index";

    /**
     * Paging cursor, holding the sort id of the last loaded collection. When it is empty, the
     * request omits minId and fetches the first page.
     */
    private String id;
    /**
     * allData is the accumulated list shown by the adapter, while data holds only the most recent
     * page returned by the server.
     */
    private List<CollInfo> allData;
    private List<CollInfo> data;

    private EssaysListSimpleAdapter adapter;

    private LoadMoreListView listView;
    private SwipeRefreshLayout refreshLayout;

    private LoadMoreFooter footUpdate;

    private View headerView;
    private View addView;

    private TextView descTextView;

    private CreateCollInfoDialog createCollInfoDialog;

    private View closeView;

    /**
     * Starts true so refresh and load-more are ignored until the first request's onFinish clears
     * it.
     */
    private boolean isLoading = true;
    private boolean hasMore = true;

    private String contentId;
    private String fromCollId;

    /**
     * Defaults to -1 when the extra is absent.
     */
    private int index = -1;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_add_collinfo;
    }

    @Override
    protected void initView() {
        listView = (LoadMoreListView) findViewById(R.id.add_collInfo_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.add_collInfo_refresh);

        headerView = LayoutInflater.from(this).inflate(R.layout.include_add_collino_header, null);

        addView = headerView.findViewById(R.id.add_collInfo_add_view);
        descTextView = (TextView) headerView.findViewById(R.id.add_collInfo_desc_tx);

        // The header is added before any adapter is set, since older ListView versions reject
        // addHeaderView after setAdapter.
        listView.addHeaderView(headerView);

        footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(this), this);

        createCollInfoDialog = new CreateCollInfoDialog(this, R.style.Dialog_Style);

        closeView = findViewById(R.id.add_collInfo_close_view);
    }

    @Override
    protected void setListener() {
        refreshLayout.setOnRefreshListener(this);
        listView.setLoadMoreListener(this);
        addView.setOnClickListener(this);
        createCollInfoDialog.setListener(createCollInfoListener);
        closeView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        getIntentData();
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.add_collInfo_add_view:
                createCollInfoDialog.show();
                break;
            case R.id.add_collInfo_close_view:
                finish();
                break;
        }
    }

    @Override
    public void loadMore() {
        // Skips the request while another is in flight or after an empty page has marked the end.
        if (!isLoading && hasMore) {
            if (allData != null && allData.size() > 0) {
                // Uses the last item's sort id as the next cursor; with 20 loaded items, item 19's
                // sortid becomes minId.
                id = allData.get(allData.size() - 1).getSortid();
            }
            getDataFromServer();
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            // Clearing the cursor and nulling the adapter makes the next setData build a fresh
            // adapter and replace allData instead of appending.
            id = "";
            adapter = null;
            hasMore = true;
            getDataFromServer();
        }
    }

    private void getIntentData() {
        contentId = getIntent().getStringExtra(EXTRA_ID);
        fromCollId = getIntent().getStringExtra(EXTRA_COLL_ID);
        index = getIntent().getIntExtra(EXTRA_INDEX, -1);

        // A source collection means move mode, so the header text changes.
        if (!TextUtils.isEmpty(fromCollId)) {
            descTextView.setText("将内容移动到");
        }
        // Without a content id no request can be built, so the screen closes after a toast.
        if (!TextUtils.isEmpty(contentId)) {
            getDataFromServer();
        } else {
            ToastUtils.showToast(this, "参数异常");
            finish();
        }

    }

    public void send() {
        // The adapter's index is used directly as a position in allData; a negative value means no
        // collection is selected, and nothing is sent.
        if (adapter != null && adapter.getIndex() >= 0) {
            ProgressDialogUtil.show(this);
            if (TextUtils.isEmpty(fromCollId)) {
                fav(allData.get(adapter.getIndex()).getId());
            } else {
                moveFav(allData.get(adapter.getIndex()).getId());
            }
        }
    }

    private void getDataFromServer() {
        // Set before the request and cleared only in onFinish, which runs after success or
        // failure.
        isLoading = true;
        RequestParams params = new RequestParams();

        // The first page is requested without minId; later pages pass the cursor set by loadMore.
        if (!TextUtils.isEmpty(id)) {
            params.put("minId", id);
        }
        params.put("contentid", contentId);
        ApiClient.request("https://api5.app.example/version5.0/collection/listByUid.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(response, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        // Any parse exception is caught below and only logged, leaving the list
                        // unchanged.
                        data = JSON.parseArray(resultInfo.getData(), CollInfo.class);
                        setData();
                    } else {
                        ToastUtils.showToast(AddCollInfoActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(AddCollInfoActivity.this, "加载失败，请检查网络");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Also stops the refresh spinner, so refresh state never sticks after a failed
                // request.
                isLoading = false;
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void setData() {
        // An empty page ends paging either way. With no prior data the list is also cleared of any
        // adapter.
        if (data == null || data.size() == 0) {
            if (allData == null) {
                hasMore = false;
                listView.setAdapter(null);
                footUpdate.showEnd();
            } else {
                hasMore = false;
                footUpdate.showEnd();
            }
        } else {

            // adapter is null on the first load and after onRefresh, so the page becomes the whole
            // list. Otherwise the page is appended to allData, which the adapter already
            // references, and notifyDataSetChanged redraws it.
            if (adapter == null) {
                allData = data;
                adapter = new EssaysListSimpleAdapter(AddCollInfoActivity.this, allData);
                listView.setAdapter(adapter);
                footUpdate.showLoading();
            } else {
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
            }
        }
    }

    private void createCollInfo(String name) {
        ProgressDialogUtil.show(this);
        NetworkUtils.checkNetwork();

        RequestParams params = new RequestParams();

        params.put("name", name);
        params.put("tag", "其他");
        ApiClient.request("https://api5.app.example/version5.0/collection/add.php", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(response, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        IdInfo idInfo = JSON.parseObject(resultInfo.getData(), IdInfo.class);
                        // The newly created collection's id goes through the same add-or-move
                        // choice as send(). That way, creating from the dialog completes the whole
                        // action in one step.
                        if (TextUtils.isEmpty(fromCollId)) {
                            fav(idInfo.getId());
                        } else {
                            moveFav(idInfo.getId());
                        }
                    } else {
                        ToastUtils.showToast(AddCollInfoActivity.this, resultInfo.getErrorMsg());
                        // The progress dialog stays up on success because fav or moveFav take it
                        // over and dismiss it in their onFinish.
                        ProgressDialogUtil.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ProgressDialogUtil.dismiss();
            }
        });
    }

    private void fav(String id) {
        NetworkUtils.checkNetwork();

        RequestParams params = new RequestParams();

        params.put("collid", id);
        params.put("contentid", contentId);
        // The analytics map mirrors the request parameters, using the key "collId" rather than
        // "collid".
        HashMap<String, String> map = new HashMap<>();
        map.put("collId", id);
        map.put("contentid", contentId);
        AnalyticsUtil.trackEvent("pk4_editor_collection", map);

        ApiClient.request("https://api5.app.example/version5.0/contain/add.php", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(response, ResultInfo.class);

                    if (resultInfo.isSuccess()) {
                        // On success the screen closes. The progress dialog is dismissed in
                        // onFinish, which runs after this callback.
                        finish();
                    } else {
                        ToastUtils.showToast(AddCollInfoActivity.this, resultInfo.getErrorMsg());
                        ProgressDialogUtil.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onFinish() {
                super.onFinish();

                ProgressDialogUtil.dismiss();
            }
        });
    }

    private void moveFav(String id) {
        NetworkUtils.checkNetwork();

        RequestParams params = new RequestParams();

        // Move needs both the source and the destination collection together with the content id.
        params.put("fromCollid", fromCollId);
        params.put("toCollid", id);
        params.put("contentid", contentId);

        ApiClient.request("https://api5.app.example/version5.0/contain/move.php", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(response, ResultInfo.class);

                    if (resultInfo.isSuccess()) {
                        ToastUtils.showToast(AddCollInfoActivity.this, "移动成功");
                        // Returns RESULT_OK with the index passed in through EXTRA_INDEX, or -1 if
                        // none was given.
                        Intent data = new Intent();
                        data.putExtra(EXTRA_INDEX, index);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        ToastUtils.showToast(AddCollInfoActivity.this, resultInfo.getErrorMsg());
                        ProgressDialogUtil.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onFinish() {
                super.onFinish();

                ProgressDialogUtil.dismiss();
            }
        });
    }

    /**
     * Called by the create dialog with the entered name. It creates the collection, then adds or
     * moves the content into it.
     */
    private CreateCollInfoDialog.CreateCollInfoListener createCollInfoListener = new CreateCollInfoDialog.CreateCollInfoListener() {
        @Override
        public void onCreate(String name) {
            createCollInfo(name);
        }
    };

}
