/*
 * Pages through a fan list from the server into a LoadMoreListView; pull-to-refresh starts again
 * at page one. Each response goes into data, and setData either builds the adapter from it or
 * appends it to allData, the list the adapter displays. After the first page, pages are requested
 * by pageNum plus the id of the last loaded user as minId, and isLoading blocks overlapping
 * requests. The intent's type chooses between the new-fans endpoint and the regular one, and an
 * optional uid chooses whose fans are listed.
 */
package com.zennovia.client.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.UserInfoAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.OtherUser;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.view.LoadMoreFooter;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 我的粉丝
 */
public class MyFansActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener ,
		LoadMore {

	private View backView;
	private TextView titleTextView;
	private LoadMoreListView listView;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Starts at 1; loadMore increments it before each request and onRefresh resets it.
	 */
	private int pageNum = 1;
	private LoadMoreFooter footUpdate;
	/**
	 * The same list object the adapter shows, so addAll in setData appears after
	 * notifyDataSetChanged.
	 */
	private List<OtherUser> allData;
	private List<OtherUser> data;
	private UserInfoAdapter adapter;
	private String id;
	private String uid;
	private int type;
	/**
	 * Set when a request starts and cleared in onFinish, whether the request succeeded or failed.
	 */
	private boolean isLoading;
	public static final String EXTRA_ID = "extra_id";
	public static final String EXTRA_TYPE = "extra_type";

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_message;
	}

	@Override
	protected void initView() {
		listView = (LoadMoreListView) findViewById(R.id.message_list);
		backView = findViewById(R.id.title_bar_back_view);
		titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.message_refresh);

		footUpdate = new LoadMoreFooter();
		footUpdate.setup(listView, LayoutInflater.from(this), this);
	}

	@Override
	protected void setListener() {
		backView.setOnClickListener(this);
		swipeRefreshLayout.setOnRefreshListener(this);
		listView.setLoadMoreListener(this);

	}

	@Override
	protected void progressLogic() {
		titleTextView.setText("粉丝");
		getIntentData();
	}


	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
			case R.id.title_bar_back_view:
				finish();
				break;
		}
	}

	@Override
	public void loadMore() {
		if(isLoading){
			return;
		}
		pageNum++;
		if (allData != null && allData.size() > 0) {
			// Example: with 20 users loaded and the last id "105", the next request sends pageNum
			// 2 and minId "105".
			id = allData.get(allData.size() - 1).getId();
		}
		getDataFromServer();
	}

	@Override
	public void onRefresh() {
		if(!isLoading){
			pageNum = 1;
			// Clearing the adapter makes the next setData replace allData instead of appending to
			// it.
			adapter = null;
			id = "";
			getDataFromServer();
		}
		// The spinner is stopped at once, even while a request is still running; onFinish stops it
		// again.
		swipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * 获取是否需要uid
	 */
	private void getIntentData() {
		uid = getIntent().getStringExtra(EXTRA_ID);
		type = getIntent().getIntExtra(EXTRA_TYPE, 0);
		getDataFromServer();
	}

	/**
	 * 从服务器获取数据
	 */
	private void getDataFromServer() {
		isLoading = true;
		RequestParams params = new RequestParams();
		String url;
		params.put("pageNum", pageNum);
		if (allData != null && allData.size() > 0) {
			// During a refresh allData still holds the old rows, so minId is sent with the empty
			// id set in onRefresh.
			params.put("minId", id);
		}
		if (!TextUtils.isEmpty(uid)) {
			params.put("uid", uid);
		}
		// Any positive type selects the new-fans endpoint; 0, the default when the extra is
		// absent, selects the regular list.
		if (type > 0) {
			// 不为0 则为新粉丝
			url = "https://api5.example/version5.0/messagebox/fans.php";
		} else {
			url = "https://api5.example/version5.0/attention/fans.php";
		}
		ApiClient.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				try {
					ResultInfo info = JSON.parseObject(arg2, ResultInfo.class);
					if (info.isSuccess()) {
						data = JSON.parseArray(info.getData(), OtherUser.class);
						setData();
					}else{
						ToastUtils.showToast(MyFansActivity.this,info.getErrorMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					footUpdate.showError();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
								  Throwable arg3) {
				footUpdate.showError();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				swipeRefreshLayout.setRefreshing(false);
				isLoading = false;
			}

		});
	}

	/**
	 * 绑定数据
	 */
	private void setData() {
		if (data == null || data.size() == 0) {
			// An empty page after earlier data shows the end marker; an empty first load shows the
			// error footer.
			if (allData != null) {
				footUpdate.showEnd();
			} else {
				footUpdate.showError();
			}
		} else {
			if (adapter == null) {
				// The first page's list becomes allData itself, replacing any rows kept from
				// before a refresh.
				allData = data;
				adapter = new UserInfoAdapter(this, allData);
				listView.setAdapter(adapter);
				footUpdate.showLoading();
			} else {
				allData.addAll(data);
				adapter.notifyDataSetChanged();
				footUpdate.showLoading();
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	}
}
