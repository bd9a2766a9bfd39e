/*
 * Shows a grid of tags fetched from the timeline tags endpoint; a pull-to-refresh reloads the
 * grid, and tapping a tag opens TimeLineActivity with that tag's string in the "tag" extra. The
 * tags field is the shared state: it is null until a response is parsed, so onResume fetches only
 * while it is null and loadTags shows the full loading view only for that first fetch. The
 * response is parsed into a ResultInfo, and its data into a TagInfo list that feeds both the
 * adapter and the click handler. The back key and the up button both finish through
 * ActivityNavigator.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zennovia.client.R;
import com.zennovia.client.adapter.TagListAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TagInfo;
import com.zennovia.client.utils.ToastUtils;

import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * 标签
 *
 */
public class TimeLineTagActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	private GridView tagGrid;

	private SwipeRefreshLayout refreshLayout;
	/**
	 * Null until a successful response is parsed; onItemClick, onResume and loadTags all branch on
	 * that.
	 */
	private List<TagInfo> tags;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_timeline_tag;
	}

	@Override
	protected void initView() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("标签");
		tagGrid = (GridView) findViewById(R.id.timeline_tag_grid);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.timeline_tag_refresh_view);
		initLoading();
	}

	@Override
	protected void setListener() {
		refreshLayout.setOnRefreshListener(this);
		tagGrid.setOnItemClickListener(this);
	}

	@Override
	protected void progressLogic() {
	}

	@Override
	protected void onClickEvent(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Key code 4 is the back key; requiring repeat count 0 means holding the key finishes the
		// activity only once.
		if (keyCode == 4 && event.getRepeatCount() == 0) {
			ActivityNavigator.finishActivity(this);
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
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

	/**
	 * 标签点击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (tags != null) {
			Intent intent = new Intent(this, TimeLineActivity.class);
			Bundle bundle = new Bundle();
			// The position indexes tags directly because the grid adapter is built from this same
			// list.
			bundle.putString("tag", tags.get(position).getTag());
			intent.putExtras(bundle);
			ActivityNavigator.startActivity(this, intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches only while nothing has loaded, so returning from TimeLineActivity keeps the
		// current grid instead of refetching.
		if (tags == null) {
			loadTags();
		}
	}

	@Override
	public void onRefresh() {
		loadTags();
	}

	/**
	 * 加载标签
	 */
	private void loadTags() {
		RequestParams requestParams = new RequestParams();
		// The full loading view is shown only on the first load; later refreshes rely on the swipe
		// spinner.
		if (tags == null){
			loadingStart();
		}
		ApiClient.request("http://api2.app.example/timeline/tags", requestParams, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
				// The spinner is stopped on the failure path as well as the success path, or a
				// failed refresh would leave it spinning.
				refreshLayout.setRefreshing(false);
				loadFail();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				refreshLayout.setRefreshing(false);
				try {
					ResultInfo resultInfo = JSON.parseObject(response, ResultInfo.class);
					if (resultInfo.isSuccess()) {
						// The field is replaced before the emptiness check, so an empty result
						// also overwrites the previous list.
						tags = JSON.parseArray(resultInfo.getData(), TagInfo.class);
						if (tags != null && tags.size() > 0) {
							tagGrid.setAdapter(new TagListAdapter(TimeLineTagActivity.this, tags));
							refreshLayout.setRefreshing(false);
							loadSuccess();
						} else {
							// An empty result clears the grid and hides the loading view rather
							// than showing a failure.
							tagGrid.setAdapter(null);
							loadHide();
						}
					} else {
						// A response that parses but reports failure shows the server's message
						// before the failure state.
						ToastUtils.show(TimeLineTagActivity.this, resultInfo.getErrorMsg());
						loadFail();
					}
				} catch (Exception e) {
					// Parse errors are printed and shown as a failed load.
					e.printStackTrace();
					loadFail();
				}
			}
		});
	}
}
