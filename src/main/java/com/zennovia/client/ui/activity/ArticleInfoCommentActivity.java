/*
 * Lists the comments of one content item page by page and lets a logged-in user post a new comment
 * or a reply. contentId and authorId come from the launching intent. start and limit form the
 * paging window: loadMore moves it forward, and onRefresh resets it and drops the adapter so the
 * next page replaces the list. Each response is stored in newComments; refreshCommentList then
 * either builds the adapter or appends the page, and updateLoadMoreState sets the footer. Posting
 * goes through sendComment, and on success the input bar is hidden and the list reloads from the
 * first page. The progress dialog shown when the post starts stays up until that reload finishes.
 */
package com.zennovia.client.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zennovia.client.R;
import com.zennovia.client.adapter.CommentAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.model.CommentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.ui.popupwindow.CommentPopupWindow;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import cz.msebera.android.httpclient.Header;

public class ArticleInfoCommentActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, LoadMore {

	public static final String EXTRA_CONTENT_ID = "contentId";
	public static final String EXTRA_AUTHOR_ID = "authorId";
	private static final String START_PARAM = "start";
	private static final String LIMIT_PARAM = "limit";
	private static final String TAG = ArticleInfoCommentActivity.class
			.getSimpleName();

	private String contentId;
	private String authorId;
	/**
	 * Offset of the page being requested; loadMore adds limit before the request, and every
	 * failure path subtracts it again, never going below 0.
	 */
	private int start = 0;
	private int limit = 10;
	/**
	 * Holds every comment shown; it stays null until the first non-empty page, which is how
	 * onStart and refreshCommentList tell a first load apart.
	 */
	private List<CommentInfo> comments;
	private List<CommentInfo> newComments;
	private CommentAdapter commentAdapter;
	private InputMethodManager inputMethodManager;

	/**
	 * True while the next send is a reply to replyTarget; the write menu action sets it back to
	 * false.
	 */
	private boolean isReplying;
	private CommentInfo replyTarget;

	private LoadMoreListView commentList;
	private LoadMoreFooter footUpdate;
	private View bottomView;
	private EditText commentEdit;
	private ImageView sendImage;
	private SwipeRefreshLayout refreshLayout;

	private Handler handler;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_article_info_comment;
	}

	@Override
	protected void initView() {

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		commentList = (LoadMoreListView) findViewById(R.id.article_info_comment_list);
		bottomView = findViewById(R.id.article_info_comment_bottom_view);
		commentEdit = (EditText) findViewById(R.id.article_info_comment_edit);
		sendImage = (ImageView) findViewById(R.id.article_info_comment_send_img);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.article_info_comment_refresh_view);
		footUpdate = new LoadMoreFooter();
		// The footer attaches to the list and receives this activity as its LoadMore callback.
		footUpdate.setup(commentList, LayoutInflater.from(this), this);
		handler = new Handler();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void setListener() {
		refreshLayout.setOnRefreshListener(this);
		commentList.setLoadMoreListener(this);
		sendImage.setOnClickListener(this);
	}

	@Override
	protected void progressLogic() {
		// The extras must be read before the first request, because that request sends contentId.
		readIntentExtras();
		loadComments();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void readIntentExtras() {
		contentId = getIntent().getStringExtra(EXTRA_CONTENT_ID);
		authorId = getIntent().getStringExtra(EXTRA_AUTHOR_ID);
	}

	private void loadComments() {
		RequestParams params = new RequestParams();
		params.put(START_PARAM, start + "");
		params.put(LIMIT_PARAM, limit + "");
		params.put("contentid", contentId);
		ApiClient.request("http://api2.app.example/comment/get", params,
				new TextHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// The loading state is shown only before any comments exist, not on later
						// pages or refreshes.
						if (comments == null) {
							loadingStart();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable error) {
						LogUtil.e(TAG, "onFailure" + responseString
								+ error.toString());
						// Example: after loadMore moved start from 10 to 20, a failure sets it
						// back to 10, so the next attempt asks for the same page.
						start = Math.max(0, start - limit);
						loadFail();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							ResultInfo result = JSON.parseObject(
									responseString, ResultInfo.class);
							if (result.isSuccess()) {
								newComments = JSON.parseArray(
										result.getData(),
										CommentInfo.class);
								refreshCommentList();
							} else {
								ToastUtils.show(
										ArticleInfoCommentActivity.this,
										result.getErrorMsg());
								start = Math.max(0, start - limit);
								loadFail();
							}
						} catch (Exception e) {
							e.printStackTrace();
							start = Math.max(0, start - limit);
							loadFail();
							LogUtil.e(TAG, e.toString());
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// This dismiss also ends the dialog shown by sendComment, since a
						// successful post triggers this reload.
						ProgressDialogUtil.dismiss();
					}

				});
	}

	private void refreshCommentList() {
		// An empty page shows the empty footer if nothing was ever loaded, and the end footer
		// otherwise.
		if (newComments == null || newComments.size() == 0) {// 没有更多的数据
			if (comments == null) {
				footUpdate.showEmpty();
			} else {
				footUpdate.showEnd();
			}
			refreshLayout.setRefreshing(false);
			return;
		}
		// A null adapter means a first load or a refresh: the new page replaces the list and a
		// fresh adapter is bound. Otherwise the page is appended.
		if (commentAdapter == null) {
			comments = newComments;
			commentAdapter = new CommentAdapter(ArticleInfoCommentActivity.this,
					comments, replyListener, authorId, contentId);
			commentList.setAdapter(commentAdapter);
			refreshLayout.setRefreshing(false);
		} else {
			comments.addAll(newComments);
			commentAdapter.notifyDataSetChanged();
		}
		updateLoadMoreState();
	}

	/**
	 * A page shorter than limit is the last one.
	 */
	private void updateLoadMoreState() {
		// With limit 10, a page of 7 ends paging. A full page of 10 keeps the loading footer, and
		// if the next page comes back empty, the end footer is shown then.
		if (newComments.size() < limit) {
			footUpdate.showEnd();
		} else {
			footUpdate.showLoading();
		}
	}

	private CommentPopupWindow.ReplyListener replyListener = new CommentPopupWindow.ReplyListener() {
		@Override
		public void reply(CommentInfo rootReplyComment, CommentInfo rootComment) {
			// The reply goes to rootComment when it is given, and to rootReplyComment otherwise.
			replyTo(rootComment != null ? rootComment : rootReplyComment);
		}
	};

	private void showInputBox() {
		// Users who are not logged in are sent to the login screen, and the input bar stays
		// hidden.
		if (!GlobalApp.mApp.isLogin()) {
			Intent loginIntent = new Intent(this, LoginActivity.class);
			ActivityNavigator.startActivity(this, loginIntent);
		} else {
			bottomView.setVisibility(View.VISIBLE);
			// Focus and the forced keyboard are applied 200 ms after the bar is made visible.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					commentEdit.requestFocus();
					inputMethodManager.showSoftInput(commentEdit,
							InputMethodManager.SHOW_FORCED);
				}
			}, 200);
		}
	}

	private void hideInputBox() {
		// After 200 ms the keyboard is hidden, the text is cleared and the bar is hidden, so a
		// later comment starts from an empty box.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				inputMethodManager.hideSoftInputFromWindow(
						commentEdit.getWindowToken(), 0);
				commentEdit.setText("");
				bottomView.setVisibility(View.GONE);
			}
		}, 200);
	}

	public void replyTo(CommentInfo replyTarget) {
		isReplying = true;
		this.replyTarget = replyTarget;
		commentEdit.setHint("回复 : " + replyTarget.getUserinfo().getUname());
		showInputBox();
	}

	private void sendComment() {
		RequestParams params = new RequestParams();
		params.put("contentid", contentId);
		params.put("content", commentEdit.getText().toString());
		// A reply adds the target's user id as reuid and its contentid as recid; a plain comment
		// sends only contentid and content.
		if (isReplying) {
			params.put("reuid", replyTarget.getUserinfo().getUid());
			params.put("recid", replyTarget.getContentid());
		}
		ApiClient.request("http://api2.app.example/comment/add", params,
				new TextHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						ProgressDialogUtil.show(ArticleInfoCommentActivity.this);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable error) {
						ProgressDialogUtil.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							ResultInfo result = JSON.parseObject(
									responseString, ResultInfo.class);
							if (result.isSuccess()) {
								// Success closes the input and reloads from the first page; the
								// progress dialog is left for the reload to dismiss.
								hideInputBox();
								onRefresh();
							} else {
								ToastUtils.show(
										ArticleInfoCommentActivity.this,
										result.getErrorMsg());
								ProgressDialogUtil.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
							ProgressDialogUtil.dismiss();
							ToastUtils.show(ArticleInfoCommentActivity.this, "评论失败");
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_article_comment, menu);
		menu.findItem(R.id.action_write);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			ActivityNavigator.finishActivity(this);
			break;
		case R.id.action_write:
			// Clearing the flag makes the next send a top-level comment, even after an earlier
			// reply.
			isReplying = false;
			showInputBox();
			commentEdit.setHint("请输入内容");
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.article_info_comment_send_img:
			sendComment();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ActivityNavigator.finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void loadMore() {
		// Moves the window forward, for example from 0 to 10 with limit 10; the failure paths in
		// loadComments undo this step.
		start += limit;
		loadComments();
	}

	@Override
	public void onRefresh() {
		// Dropping the adapter makes refreshCommentList replace the list rather than append to it.
		// comments stays non-null, so no loading state is shown.
		commentAdapter = null;
		start = 0;
		footUpdate.showLoading();
		loadComments();
	}
}
