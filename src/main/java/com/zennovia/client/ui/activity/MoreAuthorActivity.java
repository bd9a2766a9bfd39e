/*
 * Lists users of one category, chosen by the type extra, in a paged list with pull-to-refresh and
 * load-more. Each page comes from getDataFromServer with the current pageNum and type. setData
 * either builds the adapter for a first page or appends to the shared list. isLoading blocks
 * overlapping requests, and a failed request steps pageNum back so the same page is asked for
 * again.
 */
package com.zennovia.client.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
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
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class MoreAuthorActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMore {

  public static final String EXTRA_TYPE = "extra_type";


  private LoadMoreListView listView;
  private View backView;
  private TextView titleTextView;
  private SwipeRefreshLayout swipeRefreshLayout;

  private LoadMoreFooter footUpdate;
  private int type;
  private UserInfoAdapter adapter;

  /**
   * Users parsed from the latest reply only.
   */
  private List<OtherUser> data;
  /**
   * All users shown so far; this is the list handed to the adapter, and later pages are appended
   * to it.
   */
  private List<OtherUser> allData;
  private boolean isLoading;

  /**
   * 1-based page number sent with each request.
   */
  private int pageNum = 1;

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
    getIntentData();

    String title = "";
    // Types 1, 2 and 17 get their own titles; any other type leaves the title empty.
    if (type == 1) {
      title = "更多人气作者";
    } else if (type == 2) {
      title = "更多热门音乐人";
    } else if (type == 17) {
      title = "更多人气主播";
    }

    titleTextView.setText(title);
  }

  @Override
  protected void onClickEvent(View v) {
    switch (v.getId()) {
      case R.id.title_bar_back_view: {
        finish();
        break;
      }

      default: {
        break;
      }
    }
  }


  @Override
  public void loadMore() {
    if (!isLoading) {
      // The page number goes up before the request, once a page is shown (until then page 1 is
      // asked again). The isLoading check prevents a second increment while a request is in flight.
      if (adapter != null) {
        pageNum++;
      }

      getDataFromServer();
    }
  }

  @Override
  public void onRefresh() {
    if (!isLoading) {
      // Clearing the adapter makes setData replace the list with page 1 instead of appending to
      // it.
      pageNum = 1;

      // 重刷界面
      adapter = null;

      getDataFromServer();
    }

    // The spinner stops at once, even when a request is already running and the refresh is
    // skipped.
    swipeRefreshLayout.setRefreshing(false);
  }

  private void getIntentData() {
    type = this.getIntent().getIntExtra(EXTRA_TYPE, 0);

    // The first page is requested as soon as the type is known.
    getDataFromServer();
  }


  private void getDataFromServer() {
    // Cleared only in onFinish, which runs after both success and failure, so loadMore and
    // onRefresh skip their calls in the meantime.
    isLoading = true;

    RequestParams params = new RequestParams();
    params.put("pageNum", pageNum);
    params.put("type", type);

    ApiClient.get("https://api5.service.example/version5.0/pub/interested.php", params, new TextHttpResponseHandler() {

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Undoes loadMore's increment: after page 3, a failed page 4 sets pageNum back to 3, and
        // the next loadMore asks for 4 again; page 1 is never lowered.
        if (pageNum > 1) pageNum--;

        footUpdate.showError();
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, String responseString) {
        try {
          ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
          if (resultInfo.isSuccess()) {
            data = JSON.parseArray(resultInfo.getData(), OtherUser.class);

            setData();
          } else {
            // An error reply also steps the page back, but shows its message instead of the footer
            // error.
            if (pageNum > 1) pageNum--;
            ToastUtils.showToast(MoreAuthorActivity.this, resultInfo.getErrorMsg());
          }

        } catch (Exception e) {
          e.printStackTrace();
          if (pageNum > 1) pageNum--;

          footUpdate.showError();
        }
      }

      @Override
      public void onFinish() {
        super.onFinish();
        swipeRefreshLayout.setRefreshing(false);
        isLoading = false;
      }
    });
  }


  private void setData() {
    // An empty page means the end when something is already listed, and shows an error footer when
    // nothing has ever loaded.
    if (data == null || data.size() == 0) {
      // 没有更多数据
      if (allData != null) {
        // 已经有数据
        footUpdate.showEnd();
      } else {
        // 无任何数据
        footUpdate.showError();
      }

    } else {
      if (adapter == null) {
        allData = data;

        adapter = new UserInfoAdapter(this, allData);
        listView.setAdapter(adapter);

        footUpdate.showLoading();
      } else {
        // Later pages are appended to the same list, and the adapter is told to redraw.
        allData.addAll(data);
        adapter.notifyDataSetChanged();

        footUpdate.showLoading();
        swipeRefreshLayout.setRefreshing(false);
      }
    }
  }
}
