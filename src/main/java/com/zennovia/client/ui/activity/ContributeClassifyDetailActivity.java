/*
 * Lists the user's own items of one kind (the label in EXTRA_TYPE), lets them pick one, and
 * submits it as a contribution to the collection whose id arrives as "extra_id". getData fetches a
 * page into mCurrentData or mCurrentTingData, and setData merges that page into the accumulated
 * list behind the adapter. loadMore, triggered through the list footer, advances the cursor before
 * calling getData again. A keyword search replaces the list with results after snapshotting the
 * browsed list, and clearing the search box restores that snapshot; hasMore is false while results
 * are shown. A tapped row's id is what the confirm button submits in doContribute, which returns
 * RESULT_OK on success.
 */
package com.zennovia.client.ui.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.ContributeCommonAdapter;
import com.zennovia.client.adapter.ContributeFragmentAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class ContributeClassifyDetailActivity extends BaseActivity implements TextWatcher,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener, LoadMore {

    /**
     * Intent key for the kind label. Every branch in this class compares the value with equals
     * against 音乐, 碎片, 文章 or 电台.
     */
    public static final String EXTRA_TYPE = "extra_type";

    private View mBackView;
    private View mSearchHintView;
    private TextView searchHintTextView;
    private TextView mTitleTextView;
    private TextView mSureTextView;
    private EditText mSearchEditText;

    private LoadMoreListView mResultListView;

    /**
     * mAllData is the list backing the music, article or fragment adapter, mCurrentData holds the
     * latest page or search result, and mCacheData is the copy of the browsed list taken before a
     * search.
     */
    private List<ContentInfo> mAllData;
    private List<ContentInfo> mCurrentData;
    private List<ContentInfo> mCacheData;

    /**
     * The same three roles for radio items, which arrive as TingInfo rather than ContentInfo.
     */
    private List<TingInfo> mAllTingData;
    private List<TingInfo> mCurrentTingData;
    private List<TingInfo> mCacheTingData;

    /**
     * Radio also uses this adapter, through its TingInfo constructor, so only the fragment kind
     * uses the second one.
     */
    private ContributeCommonAdapter mContributeCommonAdapter;  // 除碎片外的投稿分类页适配器
    private ContributeFragmentAdapter mContributeFragmentAdapter; // 投稿碎片适配器


    /**
     * Read from the intent in progressLogic; it must be non-null before getData, since each branch
     * calls equals on it.
     */
    private String mType;
    /**
     * Cursor sent as minId for every kind except radio. It is null on the first request, then set
     * by loadMore from the last loaded item.
     */
    private String mOrderId;

    /**
     * Stays null until a row is tapped, and the confirm button refuses to submit while it is null.
     */
    private String mContentId;     // 要投稿的内容id


    private InputMethodManager mInputMethodManager;

    private LoadMoreFooter mFootUpdate;

    /**
     * Radio page number, starting at 1. loadMore increments it, and a failed request decrements it
     * again so the same page is retried.
     */
    private int mPageNum = 1;
    /**
     * True from the start of a getData request until its onFinish, so loadMore ignores calls while
     * a page is in flight.
     */
    private boolean mIsLoading;
    /**
     * False until the first successful page and again while search results are shown. loadMore
     * only fetches while it is true, and afterTextChanged treats false as search mode.
     */
    private boolean hasMore;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_contribute_classify_detail;
    }

    @Override
    protected void initView() {
        mBackView = findViewById(R.id.title_bar_back);
        mSureTextView = (TextView) findViewById(R.id.title_bar_sure);
        mSearchHintView = findViewById(R.id.search_view_hint);
        mSearchEditText = (EditText) findViewById(R.id.search_edit);
        mSearchEditText.setOnEditorActionListener(this);

        mTitleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        searchHintTextView = (TextView) findViewById(R.id.search_hint);

        mResultListView = (LoadMoreListView) findViewById(R.id.search_result_list);

        mFootUpdate = new LoadMoreFooter();
        // The footer gets this activity as its LoadMore, so reaching the end of the list leads to
        // loadMore.
        mFootUpdate.setup(mResultListView, LayoutInflater.from(this), this);

        mInputMethodManager = (InputMethodManager) mSearchEditText.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mSureTextView.setOnClickListener(this);
        mSearchHintView.setOnClickListener(this);
        mSearchEditText.setOnClickListener(this);
        mResultListView.setLoadMoreListener(this);

        mResultListView.setOnItemClickListener(this);
        mSearchEditText.addTextChangedListener(this);


    }

    @Override
    protected void progressLogic() {
        mType = getIntent().getStringExtra(EXTRA_TYPE);

        mTitleTextView.setText(mType);
        searchHintTextView.setText("搜索选择投稿的" + mType);


        // 不显示游标
        mSearchEditText.setFocusable(false);


        // First load, with mOrderId still null and mPageNum at 1.
        getData();
    }


    /**
     * Chooses the endpoint by kind. Music, fragments and articles page by minId, while radio pages
     * by pageNum.
     */
    private void getData() {
        String url = "";
        RequestParams params = new RequestParams();
        params.put("uid", GlobalApp.mApp.getUserInfo().getUid());

        if (mType.equals("音乐")) {
            url = "http://api.example/version4.0/music/listByUid.php";
            params.put("minId", mOrderId);
        } else if (mType.equals("碎片")) {
            url = "http://api.example/version4.0/timeline/listByUid.php";
            params.put("minId", mOrderId);
        } else if (mType.equals("文章")) {
            params.put("minId", mOrderId);
            url = "http://api.example/version4.0/article/listByUid.php";
        } else if (mType.equals("电台")) {
            url = "http://api.example/version4.0/ting/listByNJ.php";
            params.put("pageNum", mPageNum);
        }

        // Set before posting so that footer-driven loadMore calls during the request do nothing.
        mIsLoading = true;

        NetworkUtils.showLoading();
        ApiClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.show(ContributeClassifyDetailActivity.this, "系统异常");
                mFootUpdate.showError();
                // Undoes loadMore's increment so the next attempt asks for the same page; page 1
                // is never decremented. The other kinds need no rollback because their cursor is
                // recomputed from the list.
                if (mType.equals("电台") && mPageNum > 1) {
                    mPageNum--;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);

                    if (resultInfo.isSuccess()) {
                        if (mType.equals("电台")) {
                            mCurrentTingData = JSON.parseArray(resultInfo.getData(), TingInfo.class);
                        } else {
                            mCurrentData = JSON.parseArray(resultInfo.getData(), ContentInfo.class);
                        }

                        // setData appends the page or builds the adapter; hasMore is switched on
                        // only after a successful response.
                        setData();

                        hasMore = true;

                    } else {

                        ToastUtils.show(ContributeClassifyDetailActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Runs after both success and failure, so the loading guard is always released.
            @Override
            public void onFinish() {
                super.onFinish();
                mIsLoading = false;
            }
        });
    }


    @Override
    protected void onClickEvent(View view) {

        switch (view.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.title_bar_sure:
                if (mContentId != null) {
                    doContribute();
                } else {
                    ToastUtils.show(this, "请选择要投稿的" + mType);
                }
                break;
            // The hint and the field share one branch. The field was made unfocusable in
            // progressLogic, so this re-enables focus, places the cursor and opens the keyboard.
            case R.id.search_view_hint:
            case R.id.search_edit:
                mSearchHintView.setVisibility(View.GONE);
                mSearchEditText.setFocusable(true);
                mSearchEditText.setFocusableInTouchMode(true);
                mSearchEditText.requestFocus();//获取焦点 光标出现
                mInputMethodManager.showSoftInput(mSearchEditText, 0);
                break;
        }
    }

    // 内容投稿
    private void doContribute() {
        RequestParams params = new RequestParams();
        NetworkUtils.showLoading();

        params.put("contentid", mContentId);
        // contentid is the selected row's id, and collid is the collection id forwarded from
        // ContributeClassifyActivity.
        params.put("collid", getIntent().getStringExtra("extra_id"));

        ApiClient.post("http://api5.example/version5.0/manuscript/add.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.show(ContributeClassifyDetailActivity.this, "系统异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);

                    if (resultInfo.isSuccess()) {

                        ToastUtils.show(ContributeClassifyDetailActivity.this, "投稿成功");
                        // RESULT_OK makes ContributeClassifyActivity finish too, so the user lands
                        // back where the contribution started.
                        setResult(RESULT_OK, null);
                        finish();
                    } else {
                        ToastUtils.show(ContributeClassifyDetailActivity.this, resultInfo.getErrorMsg());
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Advances the cursor and fetches the next page, but only when no request is running and
     * browsing mode is on. For example, after 20 fragments, mOrderId becomes the 20th item's
     * getId; for music or articles it becomes that item's getSortid. Radio instead moves mPageNum
     * from 1 to 2.
     */
    @Override
    public void loadMore() {

        if (!mIsLoading && hasMore) {
            if (!mType.equals("电台")) {

                // With nothing loaded yet, mOrderId keeps its previous value.
                if (mAllData != null && mAllData.size() > 0) {
                    mOrderId = mType.equals("碎片") ? mAllData.get(mAllData.size() - 1).getId() :
                            mAllData.get(mAllData.size() - 1).getSortid();
                }
            } else {
                mPageNum++;
            }

            getData();
        }
    }

    /**
     * An empty page shows the footer's end state if a list already exists, or its error state if
     * nothing has loaded yet. Otherwise the first page becomes the backing list and gets a new
     * adapter, while later pages are appended and the adapter is notified. The footer is then put
     * back into its loading state.
     */
    private void setData() {
        if (!mType.equals("电台") && (mCurrentData == null || mCurrentData.size() == 0)) {
            if (mAllData != null) {
                mFootUpdate.showEnd();
            } else {
                mFootUpdate.showError();
            }
        } else if (mType.equals("电台") && (mCurrentTingData == null || mCurrentTingData.size() == 0)) {
            if (mAllTingData != null) {
                mFootUpdate.showEnd();
            } else {
                mFootUpdate.showError();
            }
        } else {

            if (mType.equals("音乐") || mType.equals("文章")) {
                if (mContributeCommonAdapter == null) {
                    // The page list object itself becomes mAllData, so later addAll and clear
                    // calls mutate it in place; that is why search copies it before clearing.
                    mAllData = mCurrentData;
                    mContributeCommonAdapter = new ContributeCommonAdapter(this, mAllData, mType.equals("音乐") ?
                            2 : 1);
                    mResultListView.setAdapter(mContributeCommonAdapter);
                } else {
                    mAllData.addAll(mCurrentData);
                    mContributeCommonAdapter.notifyDataSetChanged();
                }
            } else if (mType.equals("电台")) {

                // Radio keeps its own backing list but shares the common adapter field, so nulling
                // that field in afterTextChanged resets radio too.
                if (mContributeCommonAdapter == null) {
                    mAllTingData = mCurrentTingData;
                    mContributeCommonAdapter = new ContributeCommonAdapter(this, mAllTingData);
                    mResultListView.setAdapter(mContributeCommonAdapter);
                } else {
                    mAllTingData.addAll(mCurrentTingData);
                    mContributeCommonAdapter.notifyDataSetChanged();
                }
            } else if (mType.equals("碎片")) {
                if (mContributeFragmentAdapter == null) {
                    mAllData = mCurrentData;
                    mContributeFragmentAdapter = new ContributeFragmentAdapter(this, mAllData);
                    mResultListView.setAdapter(mContributeFragmentAdapter);
                } else {
                    mAllData.addAll(mCurrentData);
                    mContributeFragmentAdapter.notifyDataSetChanged();
                }
            }
            mFootUpdate.showLoading();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        if (mType.equals("碎片")) {
            // setItemSelect returns the id of the tapped row, which replaces any earlier
            // selection.
            mContentId = mContributeFragmentAdapter.setItemSelect(i);
        } else {
            mContentId = mContributeCommonAdapter.setItemSelect(i);
        }
    }

    /**
     * Only the search action is consumed, even when the box is empty, so the keyboard stays open
     * in that case. Non-empty text hides the keyboard and runs getSearchResult.
     */
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

        boolean handle = false;
        if (i == EditorInfo.IME_ACTION_SEARCH) {

            if (!TextUtils.isEmpty(mSearchEditText.getText().toString())) {

                mInputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                getSearchResult(mSearchEditText.getText().toString());
            }

            handle = true;
        }
        return handle;
    }

    /**
     * Only afterTextChanged does any work; the other two TextWatcher callbacks are required by the
     * interface.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {


        // Clearing the box restores the list cached before the search by dropping both adapters,
        // so setData builds a fresh one. mOrderId and mPageNum keep their pre-search values, so
        // paging resumes where browsing stopped. This runs only while hasMore is false, as it is
        // while search results are shown; if no search has run, the cache is null and setData
        // takes its empty branch.
        if (TextUtils.isEmpty(mSearchEditText.getText().toString()) && !hasMore) {
            mContributeFragmentAdapter = null;
            mContributeCommonAdapter = null;

            if (mType.equals("电台")) {
                mCurrentTingData = mCacheTingData;
                setData();
                hasMore = true;
            } else {
                mCurrentData = mCacheData;
                setData();
                hasMore = true;
            }
        }
    }


    /**
     * Sends the keyword together with a cate value matching the kind. Search results are a single
     * unpaged list.
     */
    private void getSearchResult(String keyWord) {
        RequestParams params = new RequestParams();
        NetworkUtils.showLoading();

        if (mType.equals("音乐")) {
            params.put("cate", "music");
        } else if (mType.equals("碎片")) {
            params.put("cate", "timeline");
        } else if (mType.equals("文章")) {
            params.put("cate", "article");
        } else if (mType.equals("电台")) {
            params.put("cate", "ting");
        }

        params.put("keyword", keyWord);


        ApiClient.post("http://api5.example/version5.0/manuscript/search.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.show(ContributeClassifyDetailActivity.this, "系统异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);

                    if (resultInfo.isSuccess()) {
                        if (mType.equals("电台")) {
                            mCurrentTingData = JSON.parseArray(resultInfo.getData(), TingInfo.class);

                            // keep a copy so clearing the list below does not wipe the cache
                            if (hasMore) {
                                // Only the first search after browsing takes a snapshot. A second
                                // search while hasMore is false keeps the browsed list in the
                                // cache, not the previous results.
                                mCacheTingData = mAllTingData == null ? null : new ArrayList<>(mAllTingData);
                            }

                            // Cleared only when results are non-empty. An empty result leaves the
                            // current list on screen, and setData then just shows the footer's end
                            // state. With results, setData appends them into the emptied list
                            // through the existing adapter, or builds a new one if no list
                            // existed.
                            if (mCurrentTingData != null && mCurrentTingData.size() > 0 && mAllTingData != null) {
                                mAllTingData.clear();
                            }
                        } else {
                            mCurrentData = JSON.parseArray(resultInfo.getData(), ContentInfo.class);

                            // keep a copy so clearing the list below does not wipe the cache
                            if (hasMore) {
                                mCacheData = mAllData == null ? null : new ArrayList<>(mAllData);
                            }

                            // Same rule as for radio: a search that finds nothing leaves the
                            // browsed items visible.
                            if (mCurrentData != null && mCurrentData.size() > 0 && mAllData != null) {
                                mAllData.clear();
                            }
                        }

                        // Set before setData, and showEnd is called after it to replace the
                        // showLoading that setData ends with.
                        hasMore = false;

                        setData();
                        mFootUpdate.showEnd();
                    } else {
                        ToastUtils.show(ContributeClassifyDetailActivity.this, resultInfo.getErrorMsg());
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


    }


}
