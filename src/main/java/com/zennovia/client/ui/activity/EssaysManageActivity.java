/*
 * Shows the content list of one collection, whose id arrives as the collId intent extra, and pages
 * through it as the user scrolls. progressLogic reads the extra and issues the first request, and
 * each parsed response goes to setData, which installs the adapter over the first page or appends
 * later pages to the same list. loadMore sends the id of the last loaded item as minId to fetch
 * the next page. isLoading and hasMore let only one request run at a time and stop paging after an
 * empty page.
 */
package com.zennovia.client.ui.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.AddEssaysAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.FeedItemInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class EssaysManageActivity extends BaseActivity implements LoadMore {

	private static final String TAG = AddEssaysActivity.class.getSimpleName();

	public static final String EXTRA_ID = "collId";

	private View backView;
	private TextView titleTextView;
	private TextView rightTextView;
	private LoadMoreListView listView;
	private LoadMoreFooter footUpdate;
	private AddEssaysAdapter adapter;

	private List<FeedItemInfo> data, allData;

	private String collId;
	/**
	 * Paging cursor: null for the first page, then the id of the last item already shown.
	 */
	private String id;
	private boolean hasMore = true;
	/**
	 * Starts true so loadMore does nothing until the first request has finished; if collId is
	 * empty no request is made and loadMore stays inert for the life of the screen.
	 */
	private boolean isLoading = true;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_manage_essays_list;
	}

	@Override
	protected void initView() {
		backView = findViewById(R.id.title_bar_back_view);
		titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
		rightTextView = (TextView) findViewById(R.id.title_bar_right_tx);
		rightTextView.setVisibility(View.GONE);
		listView = (LoadMoreListView) findViewById(R.id.essays_manage_list);

		titleTextView.setText("内容");
		footUpdate = new LoadMoreFooter();
		footUpdate.setup(listView, LayoutInflater.from(this), this);
		listView.setLoadMoreListener(this);
	}

	@Override
	protected void setListener() {
		backView.setOnClickListener(this);
	}

	@Override
	protected void progressLogic() {
		getIntentData();
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back_view:
			this.finish();
			break;

		default:
			break;
		}
	}

	private void getIntentData() {
		collId = getIntent().getStringExtra(EXTRA_ID);

		if (!TextUtils.isEmpty(collId)) {
			getContentList();
		}

	}

	private void getContentList() {
		// Set before the request and cleared in onFinish, which runs after success or failure;
		// hasMore is untouched on failure, so the next loadMore retries the same page.
		isLoading = true;
		NetworkUtils.checkNetwork();
		RequestParams params = new RequestParams();
		params.put("collid", collId);
		if (!TextUtils.isEmpty(id)) {
			params.put("minId", id);
		}

		ApiClient.request("https://api5.readerapp.example/version5.0/contain/listByCollid.php", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String str) {
				try {
					ResultInfo result = JSON.parseObject(str, ResultInfo.class);
					if (result.isSuccess()) {
						data = JSON.parseArray(result.getData(), FeedItemInfo.class);
						setData();
					} else {
						ToastUtils.showToast(EssaysManageActivity.this, result.getErrorMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String error, Throwable throwable) {
				ToastUtils.showToast(EssaysManageActivity.this, "加载失败，请稍后重试");
				footUpdate.showError();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				isLoading = false;
			}

		});

	}

	private void setData() {

		// An empty page after earlier pages marks the end; an empty first page also detaches any
		// adapter so nothing is listed.
		if (data == null || data.size() == 0) {
			if (allData != null) {
				hasMore = false;
				footUpdate.showEnd();
			} else {
				hasMore = false;
				listView.setAdapter(null);
				footUpdate.showEnd();
			}
		} else {
			if (adapter == null) {
				// The adapter keeps this same list, so later pages are appended into it and
				// notifyDataSetChanged redraws them.
				allData = data;
				adapter = new AddEssaysAdapter(EssaysManageActivity.this, allData, collId);
				listView.setAdapter(adapter);
				footUpdate.showLoading();
			} else {// 加载更多
				allData.addAll(data);
				adapter.notifyDataSetChanged();
				footUpdate.showLoading();
			}
		}
	}

	@Override
	public void loadMore() {
		if (!isLoading) {
			if (hasMore) {
				if (allData != null && allData.size() > 0) {
					// Example: if the last shown item has id 120, the next request carries
					// minId=120.
					id = allData.get(allData.size() - 1).getId();
					getContentList();
				}
			}
		}
	}
}
