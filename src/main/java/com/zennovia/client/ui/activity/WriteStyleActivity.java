/*
 * Fetches the writing-style guidelines from the pub/write endpoint, parses the ResultInfo data
 * into a WriteInfo and shows it in a list through a WriteStyleAdapter wrapped in
 * ExpandableListView.ExpandableAdapter. The writeInfo field is null until a successful parse, so
 * progressLogic loads only then and onStart shows the full loading view only then. Pull-to-refresh
 * calls the same loader, and onFinish stops the refresh spinner whatever the outcome.
 */
package com.zennovia.client.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zennovia.client.R;
import com.zennovia.client.adapter.WriteStyleAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.WriteInfo;
import com.zennovia.client.view.ExpandableListView;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

/**
 * 撰写风格规范
 *
 */
public class WriteStyleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	private ListView listView;
	private SwipeRefreshLayout refreshLayout;

	private WriteStyleAdapter adapter;
	/**
	 * Null until the first successful parse; progressLogic and onStart both branch on it.
	 */
	private WriteInfo writeInfo;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_write_style;
	}

	@Override
	protected void initView() {
		listView = (ListView) findViewById(R.id.write_style_list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.write_style_refresh_view);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void setListener() {
		refreshLayout.setOnRefreshListener(this);
	}

	@Override
	protected void progressLogic() {
		if (writeInfo == null) {// 没有加载过
			loadWriteInfo();
		}
	}

	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			ActivityNavigator.finishActivity(this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadWriteInfo() {
		ApiClient.request("http://api2.app.example/pub/write", new RequestParams(), new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// Refreshes after a successful load skip the loading view and rely on the swipe
				// indicator instead.
				if (writeInfo == null) {
					loadingStart();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
				loadFail();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					ResultInfo resultInfo = JSON.parseObject(response, ResultInfo.class);
					if (resultInfo.isSuccess()) {
						// The adapter is rebuilt on every success, so a refresh replaces the list
						// content.
						writeInfo = JSON.parseObject(resultInfo.getData(), WriteInfo.class);
						setupAdapter();
						refreshLayout.setRefreshing(false);
						loadSuccess();
					} else {
						refreshLayout.setRefreshing(false);
						ToastUtils.show(WriteStyleActivity.this, resultInfo.getErrorMsg());
						loadFail();
					}
				} catch (Exception e) {
					// A parse error is printed and shown as a failed load, the same as a network
					// failure.
					e.printStackTrace();
					loadFail();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish follows both success and failure, so the spinner stops even on the
				// failure and exception paths, which do not reset it themselves.
				refreshLayout.setRefreshing(false);
			}
		});
	}

	private void setupAdapter() {
		adapter = new WriteStyleAdapter(this, writeInfo);
		// The list gets the wrapper, built from the style adapter and two view ids from the item
		// layout.
		listView.setAdapter(new ExpandableListView.ExpandableAdapter(adapter, R.id.item_write_item_v, R.id.item_write_more_v));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Key code 4 is the back key; repeat count 0 keeps a held key from finishing more than
		// once.
		if (keyCode == 4 && event.getRepeatCount() == 0) {
			ActivityNavigator.finishActivity(this);
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	public void onRefresh() {
		loadWriteInfo();
	}
}
