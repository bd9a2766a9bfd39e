/*
 * Shows one topic post. It loads the topic by the id passed in the launching Intent, renders its
 * HTML in a WebView header above a paged comment list, and lets the user like, follow the author,
 * vote, recommend, share, report, delete and post text, voice or image comments. progressLogic
 * reads the id and starts the topic and user-info requests. The topic response fills the header
 * through setData, which loads the page into the WebView; onPageFinished then applies day or night
 * styling and asks for the first page of comments. Comments page in two modes that share allData
 * and one adapter: time order keyed by the last comment id, and hot order keyed by page number.
 * isLoading, hasMore and isChangeSort coordinate loadMore with sort switches, while a draft builds
 * up in imageList, localList, mp3File and the reply targets until sendComment succeeds and
 * resetData clears them.
 */
package com.zennovia.client.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.linearlistview.LinearListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.CommentAdapter;
import com.zennovia.client.adapter.VoteListAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CommentInfo;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.ShareInfo;
import com.zennovia.client.model.UrlInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.model.Vote;
import com.zennovia.client.model.VoteResult;
import com.zennovia.client.ui.dialog.ConfirmDialog;
import com.zennovia.client.ui.dialog.ImagePickDialog;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.ui.popupwindow.CommentPopupWindow;
import com.zennovia.client.ui.popupwindow.MorePopupWindow;
import com.zennovia.client.ui.popupwindow.RecodingPopupWindow;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.FileUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.DateUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.NumberFormatUtil;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements LinearListView.OnItemClickListener so taps on vote options reach onItemClick.
 * Implements LoadMore so the list footer can ask for the next page of comments. Views registered
 * with setOnClickListener(this) are handled in the onClickEvent override.
 */
public class TopicActivity extends BaseActivity implements LinearListView.OnItemClickListener, LoadMore {
	/**
	 * 话题id
	 */
	public static final String EXTRA_ID = "extra_id";
	private static final String KEY_PHOTO_PATH = "photo_path";
	/**
	 * Request codes passed to startActivityForResult. onActivityResult sends every successful
	 * result except 101 to doPhoto, which only special-cases the gallery code, so the camera path
	 * depends on photoUri having been set before the camera was launched.
	 */
	private static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	private static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	private static final String TAG = TopicActivity.class.getSimpleName();
	/**
	 * Delays showing the soft keyboard by 100 ms after the edit text requests focus, in both the
	 * comment button handler and replyListener.
	 */
	private Handler mHandler;
	private InputMethodManager imm;
	private ConfirmDialog confirmDialog;
	// 对页面headerView
	private ImageView likeImageView;
	private TextView likeCountTextView;
	private TextView title;
	private TextView titleCommentCountTextView;
	private TextView titleLikeCountTextView;
	private TextView timeTextView;
	private TextView joinTextView;
	private TextView tagNameTextView;
	private LinearListView voteListView;
	private View hotView;
	private View likeView;
	private View titleLikeView;
	private View sortView;
	private View tagView;
	private View moreView;
	private View voteView;
	private WebView mWebView;
	private TextView voteButton;
	private TextView voteResult;
	private ImageView voiceImageView;
	private ImageView titleLikeImageView;
	private ImageView authorHeadImageView;
	private ImageView sortImageView;
	private ImageView selectImageView;
	private ImageView sendImageView;
	private ImageView shareImageView;
	private ImageView titleRecommendImageView;
	private ImageView followImageView;
	private LinearLayout imageLinearLayout;
	private TextView authorTopNameTextView;
	/**
	 * 按时间排序的文本按钮
	 */
	private TextView sortTextView;
	/**
	 * 按热度排序的文本按钮
	 */
	private TextView hotTextView;
	private View backView;
	private View selectView;
	private View titleCommentView;
	private LoadMoreListView mListView;
	private LoadMoreFooter footUpdate;
	// 评论输入区域
	private EditText commentEditText;
	private View sendView;
	private TextView sendCountTextView;
	// 对评论的操作
	private List<String> localList;
	private List<String> imageList;
	private String contentId;
	/**
	 * Either "desc" or "asc". getComment sends sort=2 for "asc" and sort=1 for anything else. It
	 * flips only when the time tab is tapped while time order is already active.
	 */
	private String sort = "desc";
	/**
	 * True selects time-ordered paging through getComment and the minId cursor; false selects hot
	 * paging through getHotComment and pageNum. sendComment also reads it to decide whether a new
	 * top-level comment is inserted locally.
	 */
	private boolean isSort = true;
	/**
	 * True only while the comment text is 1 to 360 characters long, as kept by textWatcher. The
	 * send button checks it before calling sendComment.
	 */
	private boolean isEnable;
	private boolean isHot;
	// 是否切换了排序方式
	private boolean isChangeSort;
	/**
	 * Hot-comment page number. changeSortState resets it to 1 and loadMore increments it before
	 * each further hot request.
	 */
	private int pageNum = 1;
	// 是否在请求数据
	private boolean isLoading = true;
	// 是否还有更多数据
	private boolean hasMore = true;
	/**
	 * minId cursor for time-ordered paging. loadMore sets it to the id of the last comment in
	 * allData just before calling getComment.
	 */
	private String id;
	/**
	 * Index of the selected vote option, or -1 when none is selected. vote sends it as a 1-based
	 * number, so index 2 is sent as item 3.
	 */
	private int currentPotion = -1;
	/**
	 * Recorded voice file set by recodingCallBack. While it is set and exists on disk, sendComment
	 * posts the voice and its duration instead of the typed text.
	 */
	private File mp3File;
	private boolean isNight;
	private String mp3Time;
	private boolean isVote;
	/**
	 * allData is the list the adapter shows; the first non-empty page becomes it by reference and
	 * later pages are appended to it. data holds only the most recently parsed page.
	 */
	private List<CommentInfo> allData;
	private List<CommentInfo> data;
	/**
	 * Reply targets set by replyListener. replyCommentInfo is the comment whose reply list
	 * receives the new comment; secondCommentInfo, when set, is the reply being answered and takes
	 * priority for reid.
	 */
	private CommentInfo secondCommentInfo;
	private CommentInfo replyCommentInfo;
	/**
	 * Follow relation with the author as returned by the server. 1 and 2 count as followed and
	 * route follow() to the unfollow endpoint. 0 and 3 show the plain follow icon and 2 shows the
	 * mutual icon.
	 */
	private int followState;
	// 逻辑业务
	private CommentAdapter adapter;
	private VoteListAdapter voteListAdapter;
	private ImagePickDialog imagePickDialog;
	private ContentInfo contentInfo;
	private MorePopupWindow morePopupWindow;
	private RecodingPopupWindow recodingPopupWindow;
	private View titleRecommendView;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_topic;
	}

	@Override
	protected void initView() {
		titleRecommendView = findViewById(R.id.title_bar_recommend_view);
		titleRecommendImageView = (ImageView) findViewById(R.id.title_bar_recommend_img);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mHandler = new Handler();
		initLoading();
		imageList = new ArrayList<String>();
		localList = new ArrayList<String>();
		footUpdate = new LoadMoreFooter();
		imagePickDialog = new ImagePickDialog(this, R.style.Dialog_Style);
		mListView = (LoadMoreListView) findViewById(R.id.topic_listView);
		selectImageView = (ImageView) findViewById(R.id.topic_comment_select_img);
		imageLinearLayout = (LinearLayout) findViewById(R.id.topic_comment_img_layout);
		sendCountTextView = (TextView) findViewById(R.id.topic_comment_send_count_tx);
		sendImageView = (ImageView) findViewById(R.id.topic_comment_send_img);
		commentEditText = (EditText) findViewById(R.id.topic_comment_edit);
		sendView = findViewById(R.id.topic_comment_send_layout);
		backView = findViewById(R.id.include_detail_top_title_bar_back_view);
		titleCommentCountTextView = (TextView) findViewById(R.id.title_bar_comment_count_tx);
		titleLikeCountTextView = (TextView) findViewById(R.id.title_bar_like_count_tx);
		titleLikeImageView = (ImageView) findViewById(R.id.title_bar_like_img);
		titleCommentView = findViewById(R.id.title_bar_comment_view);
		titleLikeView = findViewById(R.id.title_bar_like_view);
		selectView = findViewById(R.id.topic_comment_select_img_view);
		moreView = findViewById(R.id.title_bar_more_view);
		// Binds the footer to the list with this activity as the LoadMore callback, and shows the
		// loading footer until the first page decides between more data and the end.
		footUpdate.setup(mListView, LayoutInflater.from(this), this);
		footUpdate.showLoading();

		// The header is inflated without a parent and added with addHeaderView before any adapter
		// is set. It therefore occupies list position 0, which is why sendComment scrolls to
		// position 1 to reach the first comment.
		View headerView = LayoutInflater.from(this).inflate(R.layout.include_topic_header, null);
		voteListView = (LinearListView) headerView.findViewById(R.id.topic_vote_list);
		voteButton = (TextView) headerView.findViewById(R.id.topic_vote_button);
		voteResult = (TextView) headerView.findViewById(R.id.topic_vote_result_view);
		voteView = headerView.findViewById(R.id.topic_vote_view);
		likeView = headerView.findViewById(R.id.topic_heart_view);
		sortView = headerView.findViewById(R.id.topic_sort_layout);
		hotView = headerView.findViewById(R.id.topic_hot_layout);
		sortImageView = (ImageView) headerView.findViewById(R.id.topic_sort_img);
		sortTextView = (TextView) headerView.findViewById(R.id.topic_sort_tx);
		hotTextView = (TextView) headerView.findViewById(R.id.topic_hot_tx);
		title = (TextView) headerView.findViewById(R.id.topic_title_tx);
		joinTextView = (TextView) headerView.findViewById(R.id.topic_join_tx);
		mWebView = (WebView) headerView.findViewById(R.id.topic_web);
		// Looked up in the activity layout rather than in the header, unlike the surrounding
		// views.
		followImageView = (ImageView) findViewById(R.id.detail_follow_img);
		likeCountTextView = (TextView) headerView.findViewById(R.id.topic_heart_count_tx);
		likeImageView = (ImageView) headerView.findViewById(R.id.topic_heart_img);
		tagView = headerView.findViewById(R.id.topic_tag_view);
		tagNameTextView = (TextView) headerView.findViewById(R.id.topic_tag_name_tx);
		shareImageView = (ImageView) headerView.findViewById(R.id.topic_share_img);
		mListView.addHeaderView(headerView);

		voiceImageView = (ImageView) findViewById(R.id.topic_comment_voice_img);
		recodingPopupWindow = new RecodingPopupWindow(this);
		authorTopNameTextView = (TextView) findViewById(R.id.include_detail_top_title_bar_author_textView);
		authorHeadImageView = (ImageView) findViewById(R.id.include_detail_top_title_bar_author_imageView);
		// Read once at start-up. It picks the WebView class applied in onPageFinished and the
		// un-liked heart icon in setData and doLike.
		isNight = PreferenceUtils.getBoolean("com.zennovia.client.day.night.mode");
		timeTextView = (TextView) findViewById(R.id.include_detail_top_title_bar_time_textView);
	}

	@Override
	protected void setListener() {
		authorTopNameTextView.setOnClickListener(this);
		authorHeadImageView.setOnClickListener(this);
		voiceImageView.setOnClickListener(this);
		// When a recording completes, the callback stores the file and sends the comment straight
		// away.
		recodingPopupWindow.setCallBack(recodingCallBack);
		backView.setOnClickListener(this);
		mListView.setLoadMoreListener(this);
		sortView.setOnClickListener(this);
		hotView.setOnClickListener(this);
		selectImageView.setOnClickListener(this);
		imagePickDialog.setImagePickClickListener(pickClickListener);
		commentEditText.addTextChangedListener(textWatcher);
		sendView.setOnClickListener(this);
		backView.setOnClickListener(this);
		titleCommentView.setOnClickListener(this);
		titleLikeView.setOnClickListener(this);
		likeView.setOnClickListener(this);
		shareImageView.setOnClickListener(this);
		moreView.setOnClickListener(this);
		tagView.setOnClickListener(this);
		voteListView.setOnItemClickListener(this);
		voteButton.setOnClickListener(this);
		titleRecommendImageView.setOnClickListener(this);
		followImageView.setOnClickListener(this);
	}

	@Override
	protected void progressLogic() {
		// Only reads the Intent here; every later load is chained from the requests that
		// getIntentData starts.
		getIntentData();
	}

	/**
	 * 获取是否关注
	 */
	private void getIsFollow() {
        // Needs contentInfo with author info loaded. setData calls it only when the user is logged
        // in.
        RequestParams params = new RequestParams();
        params.put("uid", contentInfo.getUserinfo().getUid());
        ApiClient.post("http://api5.app.example/version5.0/attention/isFollowed.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo info = JSON.parseObject(s, ResultInfo.class);
                    if (info.isSuccess()) {
                        // The data field is parsed as a map from uid to follow state, and the
                        // entry for the topic author is read from it.
                        Map<String, Integer> map = JSON.parseObject(info.getData(),
                                new TypeReference<Map<String, Integer>>() {
                                });
                        // If the map has no entry for the author, unboxing the null throws. The
                        // catch below then leaves followState and the icon unchanged.
                        int state = map.get(contentInfo.getUserinfo().getUid());
                        followState = state;
                        LogUtil.info(TAG, "followState:" + followState);
                        LogUtil.info(TAG, JSON.toJSONString(map));
                        // Same icon mapping as in follow(): 0 and 3 show follow, 1 shows followed,
                        // 2 shows mutual. Any other value leaves the current icon.
                        switch (state) {
                            case 0:
                            case 3:
                                followImageView
                                        .setImageResource(R.drawable.ic_follow);
                                break;
                            case 1:
                                followImageView
                                        .setImageResource(R.drawable.ic_followed);
                                break;
                            case 2:
                                followImageView
                                        .setImageResource(R.drawable.ic_follow_each_other);
                                break;
                        }
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
        });
    }

	/**
	 * 切换到夜间模式
	 */
	private void night() {
		// evaluateJavascript exists only from API 19. Older versions run the same statement
		// through a javascript: URL. Either way the html element gets class Dark.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.evaluateJavascript("document.getElementsByTagName('html')[0].className='Dark';", null);
		} else {
			mWebView.loadUrl("javascript:document.getElementsByTagName('html')[0].className='Dark';");
		}
	}

	/**
	 * 切换到日间模式
	 */
	private void day() {
		// Clears the html element's class name, with the same API-level split as night().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.evaluateJavascript("document.getElementsByTagName('html')[0].className='';", null);
		} else {
			mWebView.loadUrl("javascript:document.getElementsByTagName('html')[0].className='';");
		}
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
			// resetData first drops any reply target, attachments and voice file, so the comment
			// button always starts a fresh top-level comment. The keyboard is shown after 100 ms,
			// once focus has been requested.
			case R.id.title_bar_comment_view:
				resetData();
				commentEditText.requestFocus();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						imm.showSoftInput(commentEditText, InputMethodManager.SHOW_FORCED);
					}
				}, 100L);
				break;
			case R.id.title_bar_recommend_img:
				initConfirmDialog();
				break;
			case R.id.topic_comment_voice_img:
				// Hides the keyboard before showing the recording popup anchored to the tapped
				// view.
				imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
				recodingPopupWindow.show(v);
				break;
			case R.id.topic_comment_select_img:
				imagePickDialog.show();
				break;
			case R.id.topic_comment_send_layout:
				// isEnable is false when the text is empty or longer than 360 characters. The
				// toast tells those two cases apart by checking for empty text. Voice comments
				// skip this check because recodingCallBack calls sendComment directly.
				if (!isEnable) {
					if (TextUtils.isEmpty(commentEditText.getText().toString())) {
						ToastUtils.show(this, "请先输入评论");
					} else {
						ToastUtils.show(this, "最多输入360个字");
					}
				} else {
					sendComment();
				}
				break;
			case R.id.title_bar_more_view:
			case R.id.topic_share_img:
				// morePopupWindow exists only after setData found share info, so these taps do
				// nothing before the topic loads or when it has no share info.
				if (morePopupWindow != null) {
					morePopupWindow.show(v);
				}
				break;
			case R.id.include_detail_top_title_bar_back_view:
				finish();
				break;
			case R.id.detail_follow_img:
                if (contentInfo != null && contentInfo.getUserinfo() != null) {
                    follow();
                }
                break;
			case R.id.include_detail_top_title_bar_author_imageView:
			case R.id.include_detail_top_title_bar_author_textView:
				if (contentInfo != null && contentInfo.getUserinfo() != null) {
					Intent intent = new Intent(this, MyCafeActivity.class);
					intent.putExtra(EXTRA_ID, contentInfo.getUserinfo().getUid());
					startActivity(intent);
				}
				break;
			case R.id.title_bar_like_view:
			case R.id.topic_heart_view:
				if (contentInfo != null) {
					doLike();
				}
				break;
			case R.id.topic_vote_button:
				// Voting needs a logged-in user and a selected option. With currentPotion at -1
				// the tap does nothing.
				if (!GlobalApp.mApp.isLogin()) {
					DialogUtil.showNotLoginDialog(this);
					return;
				}
				if (currentPotion >= 0) {
					vote();
				}
				break;
			case R.id.topic_tag_view:
				if (contentInfo != null) {
					Intent intent2 = new Intent(this, TagDetailActivity.class);
					intent2.putExtra("extra_type", 2);
					intent2.putExtra("extra_tag", contentInfo.getTag());
					startActivity(intent2);
				}
				break;
			case R.id.topic_sort_layout:
				// A tap on the time tab flips the direction only when time order is already
				// active. For example, desc with isSort true becomes asc; when hot order is
				// active, the tap switches back to time order and keeps desc.
				if (isSort) {
					if (sort.equals("asc")) {
						sort = "desc";
					} else {
						sort = "asc";
					}
				}
				isSort = true;
				isHot = false;
				changeSortState();
				break;
			case R.id.topic_hot_layout:
				isSort = false;
				isHot = true;
				changeSortState();
				break;
			default:
				break;
		}
	}

	/**
	 * 关注功能
	 */
	private void follow() {
        // Not logged in shows the login prompt and sends nothing.
        if (!GlobalApp.mApp.isLogin()) {
            DialogUtil.showNotLoginDialog(this);
        } else {
            RequestParams params = new RequestParams();
            NetworkUtils.checkNetwork();
            String url = "http://api5.app.example/version5.0/attention/follow.php";
            params.put("uid", contentInfo.getUserinfo().getUid());
            // States 1 and 2 mean the author is already followed, so the request goes to the
            // unfollow endpoint. Only follow requests are tracked as an analytics event.
            if (followState == 1 || followState == 2) {
                url = "http://api5.app.example/version5.0/attention/unfollow.php";
            } else {
                HashMap<String, String> event = new HashMap<String, String>();
                event.put("uid", contentInfo.getUserinfo().getUid());
                event.put("author", contentInfo.getUserinfo().getAuth());
                AnalyticsUtil.trackEvent("pk4_read_info_follow", event);
            }
            ApiClient.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    ResultInfo info = JSON.parseObject(s, ResultInfo.class);
                    if (info.isSuccess()) {
                        // After a successful request the state flips locally instead of being
                        // fetched again: 0 and 1 swap, 2 and 3 swap. For example, mutual 2 becomes
                        // 3 after unfollowing and shows the follow icon; following again turns 3
                        // back into 2, the mutual icon.
                        switch (followState) {
                            case 0:
                                followState = 1;
                                break;
                            case 1:
                                followState = 0;
                                break;
                            case 2:
                                followState = 3;
                                break;
                            case 3:
                                followState = 2;
                                break;
                        }
                        switch (followState) {
                            case 0:
                            case 3:
                                followImageView
                                        .setImageResource(R.drawable.ic_follow);
                                break;
                            case 1:
                                followImageView
                                        .setImageResource(R.drawable.ic_followed);
                                break;
                            case 2:
                                followImageView
                                        .setImageResource(R.drawable.ic_follow_each_other);
                                break;
                        }
                    } else {
                        ToastUtils.show(TopicActivity.this, info.getErrorMsg());
                    }
                }
            });
        }
    }

	/**
	 * 进行投票
	 */
	private void vote() {
		RequestParams params = new RequestParams();
		NetworkUtils.checkNetwork();
		params.put("cid", contentId);
		List<Integer> itemNumber = new ArrayList<Integer>();
		// The server numbers options from 1 and takes them as a JSON array, so currentPotion 2 is
		// sent as [3].
		itemNumber.add(currentPotion + 1);
		params.put("item_id", JSON.toJSONString(itemNumber));
		ApiClient.post("http://api5.app.example/version5.0/vote/voting.php", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
			}

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				ResultInfo info = JSON.parseObject(s, ResultInfo.class);
				if (info.isSuccess()) {
                    // On success the chosen option's count is bumped locally by one. The adapter
                    // is rebuilt in voted mode, and it shows images when the first option has an
                    // image URL.
                    Vote t = contentInfo.getVote().get(currentPotion);
                    t.setCount(contentInfo.getVote().get(currentPotion).getCount() + 1);
                    voteListAdapter = new VoteListAdapter(TopicActivity.this, !TextUtils.isEmpty(contentInfo.getVote() .get(0).getDetail().getImgurl()), true, contentInfo.getVote());
                    voteListView.setAdapter(voteListAdapter);
                    voteButton.setVisibility(View.GONE);
                    voteResult.setVisibility(View.VISIBLE);
                    // The message is picked by addtime modulo 5, so a given topic always shows the
                    // same line. For example, addtime 1234567 gives index 2.
                    voteResult.setText("－ 小编悄悄对你说~\n－ " + voteResults[(int) contentInfo.getAddtime() % 5]);
                } else {
					ToastUtils.show(TopicActivity.this, info.getErrorMsg());
				}
			}
		});

	}

	@Override
	public void loadMore() {
		// Ignored while any comment request is running, and after an empty page has set hasMore to
		// false.
		if (isLoading || !hasMore) {
			return;
		}
		// Time order continues from the id of the last loaded comment. With nothing loaded yet, no
		// request is made. Hot order simply asks for the next page number.
		if (isSort) {
			if (allData != null && allData.size() > 0) {
				id = allData.get(allData.size() - 1).getId();
				getComment();
			}
		} else {
			pageNum++;
			getHotComment();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for request 101 carry an updated CommentInfo and its list index, and the adapter
		// applies them; a missing index defaults to 0. Every other successful result is treated as
		// an image pick.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 101) {
				CommentInfo commentInfo = (CommentInfo) data.getSerializableExtra("extra_infor");
                if (commentInfo != null) {
                    int index = data.getIntExtra("extra_data_index", 0);
                    adapter.setComment(commentInfo, index);
                }
            } else {
				doPhoto(requestCode, data);
			}
		} else if (requestCode == SELECT_PIC_BY_TACK_PHOTO && photoUri != null) {
			// A cancelled capture removes the empty entry inserted in getImageFromCamera.
			getContentResolver().delete(photoUri, null, null);
		}
		// Forwarded to the base class after local handling, for every request and result code.
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * 获取Intent的数据并进行查询
	 */
	private void getIntentData() {
		// Without an id nothing is requested and only a toast is shown.
		contentId = getIntent().getStringExtra(EXTRA_ID);
		if (!TextUtils.isEmpty(contentId)) {
			getDataFromServer();
			// Runs alongside the topic request. It only decides whether the recommend button
			// becomes visible.
			getUserInfo();
		} else {
			ToastUtils.show(this, "数据异常");
		}
	}

	/**
	 * 获取是否已经投过票
	 */
	private void checkVote() {
		// Called only after the topic loaded with at least one vote option, so
		// contentInfo.getVote().get(0) below has an element.
		RequestParams params = new RequestParams();
		NetworkUtils.checkNetwork();
		params.put("cid", contentId);
		ApiClient.post("http://api5.app.example/version5.0/vote/checkVote.php", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
			}

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				ResultInfo info = JSON.parseObject(s, ResultInfo.class);
				if (info.isSuccess()) {
					VoteResult voteResult = JSON.parseObject(info.getData(), VoteResult.class);
					// The user counts as having voted when the returned record has a non-empty id.
					isVote = !TextUtils.isEmpty(voteResult.getId());
					voteListView.setVisibility(View.VISIBLE);
					voteListAdapter = new VoteListAdapter(TopicActivity.this, !TextUtils.isEmpty(contentInfo.getVote().get(0).getDetail().getImgurl()), isVote, contentInfo.getVote());
					if (isVote && voteResult.getItem() != null) {
						// item holds 1-based option numbers. The first one becomes the adapter's
						// voted index, so item [2] marks index 1.
						int position = voteResult.getItem().get(0);
						voteListAdapter.setVotedIndex(position - 1);
					}
					voteListView.setAdapter(voteListAdapter);
					// Shows either the result message (already voted) or the vote button (not yet
					// voted), never both.
					if (isVote) {
						TopicActivity.this.voteResult.setVisibility(View.VISIBLE);
						TopicActivity.this.voteResult.setText("－ 小编悄悄对你说~\n－ " + voteResults[(int) contentInfo.getAddtime() % 5]);
						voteButton.setVisibility(View.GONE);
					} else {
						TopicActivity.this.voteResult.setVisibility(View.GONE);
						voteButton.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * 从服务器获取数据
	 */
	private void getDataFromServer() {
		RequestParams params = new RequestParams();
		params.put("contentid", contentId);
		ApiClient.post("http://api5.app.example/version5.0/topic/info.php", params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (contentInfo == null) {
					loadingStart();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				loadFail();
			}

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				try {
					ResultInfo info = JSON.parseObject(s, ResultInfo.class);
					if (info.isSuccess()) {
						contentInfo = JSON.parseObject(info.getData(), ContentInfo.class);
						// A success response with empty data leaves the screen as it is.
						if (contentInfo == null) {
							return;
						}
						// The header is filled before the vote check, and the vote check runs only
						// when options exist.
						setData();
						List<Vote> vote = contentInfo.getVote();
						if (vote == null || vote.size() == 0) {
							TopicActivity.this.voteListView.setVisibility(View.GONE);
							return;
						}
						checkVote();
					} else {
						ToastUtils.show(TopicActivity.this, info.getErrorMsg());
						// A server-side error closes the screen after showing its message.
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadFail();
				}
			}
		});
	}

	/**
	 * 设置真实数据
	 */
	private void setData() {
		// The follow state is fetched only for a logged-in user, because the icon reflects that
		// user's relation to the author.
		if (GlobalApp.mApp.isLogin()) {
			getIsFollow();
		}
		ShareInfo shareInfo = contentInfo.getShareInfo();
		if (shareInfo != null) {
			// The share menu is built only when share info is present. The font, edit, download
			// and favorite entries are hidden for topics.
			morePopupWindow = new MorePopupWindow(this, shareInfo.getText(), shareInfo.getUrl(), shareInfo.getPic(), shareInfo.getTitle(), null, null, shareInfo.getShareId());
			morePopupWindow.isSHowFont(false);
			morePopupWindow.isShowEdit(false);
			morePopupWindow.isShowDown(false);
			morePopupWindow.isShowFav(false);
			// The author of the topic sees delete instead of report.
			if (GlobalApp.mApp.getUserInfo().getUid().equals(contentInfo.getUserinfo().getUid())) {
				morePopupWindow.isShowDelete(true);
				morePopupWindow.isShowReport(false);
			} else {
				morePopupWindow.isShowDelete(false);
				morePopupWindow.isShowReport(true);
			}
			morePopupWindow.setActionListener(actionListener);
		}
		authorTopNameTextView.setText(contentInfo.getUserinfo().getUname());
		try {
			Glide.with(this).load(contentInfo.getUserinfo().getIcon()).into(authorHeadImageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		title.setText(contentInfo.getTitle());
		// addtime is in seconds and formatRelative receives milliseconds, hence the multiplication
		// by 1000.
		joinTextView.setText(DateUtil.formatRelative(contentInfo.getAddtime() * 1000));
		timeTextView.setText(DateUtil.formatRelative(contentInfo.getAddtime() * 1000));
		// Title-bar count badges are hidden at zero. The header like count is set only when there
		// are likes.
		if (contentInfo.getComments() > 0) {
			titleCommentCountTextView.setVisibility(View.VISIBLE);
			titleCommentCountTextView.setText(NumberFormatUtil.formatCount(contentInfo.getComments()));
		} else {
			titleCommentCountTextView.setVisibility(View.GONE);
		}
		if (contentInfo.getLikes() > 0) {
			titleLikeCountTextView.setVisibility(View.VISIBLE);
			titleLikeCountTextView.setText(NumberFormatUtil.formatCount(contentInfo.getLikes()));
			likeCountTextView.setText(contentInfo.getLikes() + "");
		} else {
			titleLikeCountTextView.setVisibility(View.GONE);
		}

		// isLike 0 means not liked. Night mode uses the white heart so it stays visible on the
		// dark page.
		if (contentInfo.getIsLike() == 0) {
			likeImageView.setImageResource(isNight ? R.drawable.ic_heart_white : R.drawable.ic_heart_black);
			titleLikeImageView.setImageResource(R.drawable.ic_like_me);
		} else {
			likeImageView.setImageResource(R.drawable.ic_heart_red);
			titleLikeImageView.setImageResource(R.drawable.ic_heart_red);
			likeView.setBackgroundResource(R.drawable.ic_frame_red);
		}
		if (TextUtils.isEmpty(contentInfo.getTag())) {
			tagView.setVisibility(View.GONE);
		} else {
			tagView.setVisibility(View.VISIBLE);
			tagNameTextView.setText(contentInfo.getTag());
		}
		// JavaScript is enabled for the appended article script and for the class switch that
		// night() and day() run.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.setWebViewClient(mWebViewClient);
		try {
			// The page is the stylesheet asset text, then the topic HTML, then the script asset
			// text, loaded with a null base URL. If either asset fails to read, nothing is loaded,
			// and because comments are requested from onPageFinished they are not fetched either.
			String html = getCss() + contentInfo.getHtml() + getJs();
			mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取页面CSS
	 *
	 * @throws IOException
	 */
	private String getCss() throws IOException {
		StringBuilder css = new StringBuilder();
		// Lines are appended without separators, so the asset must not depend on line breaks
		// between tokens. No tag is added around the text, so any wrapping markup has to be in the
		// asset itself.
		InputStream is = getAssets().open("style.css");
		BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
		String line;
		while ((line = buffer.readLine()) != null) {
			css.append(line);
		}
		buffer.close();
		return "" + css.toString();
	}

	/**
	 * 获取页面JS
	 *
	 * @throws IOException
	 */
	private String getJs() throws IOException {
		StringBuilder javaScript = new StringBuilder();
		// Lines are joined without newlines, so a // line comment in the asset would swallow
		// everything after it. The asset must use block comments and explicit semicolons.
		InputStream is = getAssets().open("article.js");
		BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
		String line;
		while ((line = buffer.readLine()) != null) {
			javaScript.append(line);
		}
		buffer.close();
		return javaScript.toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the recording popup's resources when the screen is destroyed.
		recodingPopupWindow.release();
	}

	/**
	 * 初始化推荐Dialog
	 */
	private void initConfirmDialog() {
		// Created on first use and reused on later taps. It is reachable only from the recommend
		// icon, which getUserInfo reveals for reviewers.
		if (confirmDialog == null) {
			confirmDialog = new ConfirmDialog(TopicActivity.this);
			confirmDialog.setLogoImage(R.drawable.ic_recommend_logo);
			confirmDialog.showTitleTextView(true);
			confirmDialog.setTitle("送它上首页");
			confirmDialog.setContent("行使瞻用户特权，可以将优质的内容推荐到首页，确认将该条内容推荐到首页吗");
			confirmDialog.setCallBack(confirmCallBack);
		}
		confirmDialog.show();
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// Requested only when logged in. The recommend view becomes visible only when the returned
		// user is a reviewer and otherwise keeps its layout state.
		if (GlobalApp.mApp.isLogin()) {
			RequestParams params = new RequestParams();
			params.put("uid", GlobalApp.mApp.getUserInfo().getUid());
			params.put("isDetail", 1);
			ApiClient.post("http://api5.app.example/version5.0/user/info.php", params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				}

				@Override
				public void onSuccess(int i, Header[] headers, String s) {
					try {
						ResultInfo info = JSON.parseObject(s, ResultInfo.class);
						if (info.isSuccess()) {
							UserInfo userInfo = JSON.parseObject(info.getData(), UserInfo.class);
							if (userInfo.isReviewer()) {
								titleRecommendView.setVisibility(View.VISIBLE);
							}
						} else {
							ToastUtils.show(TopicActivity.this, "系统异常");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 进行推荐操作
	 */
	private void recommend() {
		// Recommends this topic on behalf of the current user. Success is silent; only a server
		// error is shown.
		RequestParams params = new RequestParams();
		params.put("type", "topic");
		params.put("contentid", contentId);
		params.put("recommendby", GlobalApp.mApp.getUserInfo().getUid());
		ApiClient.post("http://api5.app.example/version5.0/userRecommend/add.php", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
			}

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				try {
					ResultInfo info = JSON.parseObject(s, ResultInfo.class);
					if (!info.isSuccess()) {
						ToastUtils.show(TopicActivity.this, info.getErrorMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 从相册获取图片
	 */
	private void getImageFromGallery() {
		// Picks from external images. The result returns with request code 2 and is handled by
		// doPhoto.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	/**
	 * 从相机获取图片
	 */
	private void getImageFromCamera() {
		// Needs mounted external storage. An empty MediaStore row is inserted first and its URI is
		// passed as EXTRA_OUTPUT, so the camera writes the photo there. photoUri is kept for
		// doPhoto and for the cleanup after a cancelled capture.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			ContentValues values = new ContentValues();
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(getImageByCamera, SELECT_PIC_BY_TACK_PHOTO);
		} else {
			ToastUtils.show(this, "内存卡不存在");
		}
	}

	/**
	 * Set by doPhoto. addImage uses this field, not its path argument, both to load the thumbnail
	 * and to upload.
	 */
	private String picPath;

	/**
	 * 对图片进行处理
	 *
	 * @param type 1 相机， 2 相册
	 * @param data 数据
	 */
	private void doPhoto(int type, Intent data) {
		// The gallery path replaces photoUri with the picked URI. The camera path keeps the URI
		// inserted in getImageFromCamera.
		if (type == SELECT_PIC_BY_PICK_PHOTO) {  // 从相册取图片
			if (data == null) {
				ToastUtils.show(this, "选择图片出错");
				return;
			}
			photoUri = data.getData();
			if (photoUri == null) {
				ToastUtils.show(this, "选择图片出错");
				return;
			}
		}
		// A file URI gives its path directly; a content URI is resolved to a file path through
		// FileUtil.
		String scheme = photoUri.getScheme();
		if (scheme.equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {
			picPath = photoUri.getPath();
		} else if (scheme.equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
			picPath = FileUtil.getPath(this, photoUri);
		}
		if (picPath != null) {
			LogUtil.info(TAG, "imagePath = " + picPath);
			addImage("file://" + picPath);
		} else {
			ToastUtils.show(this, "选择图片文件不正确");
		}
	}

	/**
	 * 添加图片
	 *
	 * @param path 图片路径
	 */
	private void addImage(final String path) {
		// The progress dialog shown here is dismissed by uploadImage, either in onFinish or on its
		// early return when compression fails.
		ProgressDialogUtil.show(this);
		View view = LayoutInflater.from(this).inflate(R.layout.item_image_comment, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.item_image_comment_img);
		try {
			Glide.with(this).load("file://" + picPath).into(imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		uploadImage(picPath);
		// The thumbnail appears right away, but the path and URL lists gain an entry only when the
		// upload succeeds. Tapping the thumbnail removes it and, when found, the matching entries
		// at the same index from both parallel lists.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageLinearLayout.removeView(v);
				// localList 中保存的是不带 file:// 前缀的路径
				int index = localList.indexOf(path.substring("file://".length()));
				// An index of -1 means that upload never succeeded, so only the view is removed.
				if (index >= 0) {
					localList.remove(index);
					imageList.remove(index);
				}
			}
		});
		imageLinearLayout.addView(view);
	}

	/**
	 * 改变排序
	 */
	private void changeSortState() {
		// Marks the next page as a fresh start: getComment will omit minId and setCommentData will
		// clear the old list before adding.
		isChangeSort = true;
		if (isSort) {
			// hasMore is reset because the new ordering may have pages even if the old one had
			// reached its end.
			hasMore = true;
			hotTextView.setTextColor(getResources().getColor(R.color.color_333333));
			sortTextView.setTextColor(getResources().getColor(R.color.color_57ad68));
			hotView.setBackgroundResource(R.color.transparent);
			sortView.setBackgroundResource(R.drawable.ic_two_lines_green);
			if (sort.equals("desc")) {
				sortImageView.setImageResource(R.drawable.ic_desc_green);
				sortTextView.setText("倒序浏览");
			} else {
				sortImageView.setImageResource(R.drawable.ic_asc_green);
				sortTextView.setText("正序浏览");
			}
			getComment();
		} else {
			hasMore = true;
			hotView.setBackgroundResource(R.drawable.ic_two_lines_green);
			sortView.setBackgroundResource(R.color.transparent);
			hotTextView.setTextColor(getResources().getColor(R.color.color_57ad68));
			sortTextView.setTextColor(getResources().getColor(R.color.color_333333));
			// In hot mode the time-order arrow turns gray but keeps its direction, so switching
			// back restores the same order.
			if (sort.equals("asc")) {
				sortImageView.setImageResource(R.drawable.ic_asc_gray);
			} else {
				sortImageView.setImageResource(R.drawable.ic_desc_gray);
			}
			// Hot order always restarts from page 1.
			pageNum = 1;
			getHotComment();
		}
	}

	/**
	 * 获取当前图片在列表中的index
	 *
	 * @param url 图片地址
	 */
	private int getCurrent(String url) {
        // Returns the URL's index in the topic's image list: -1 when it is not in the list, and 0
        // when the topic has no list at all.
        if (contentInfo.getImages() != null) {
            return contentInfo.getImages().indexOf(url);
        }
        return 0;
    }

	/**
	 * 上传图片
	 *
	 * @param path 本地图片路径
	 */
    private void uploadImage(final String path) {
        RequestParams params = new RequestParams();
        try {
            // Compresses to at most 1920 px wide, 20000 px high and quality 50, and sends the
            // resulting file as img. If the file cannot be opened, the dialog is dismissed and
            // nothing is sent.
            params.put("img", new lib.image.compress.core.CompressorBuilder(this).setMaxWidth(1920.0F).setMaxHeight(20000.0F).setQuality(50).build().compressToFile(new File(path)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ProgressDialogUtil.dismiss();
            ToastUtils.show(this, "选择图片出错");
            return;
        }
        ApiClient.post("http://api5.app.example/version5.0/user/uploadImage.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo info = JSON.parseObject(s, ResultInfo.class);
                    if (info.isSuccess()) {
                        UrlInfo urlInfo = JSON.parseObject(info.getData(), UrlInfo.class);
                        // Entries are appended in pairs on each success, so localList and
                        // imageList stay aligned index by index. They follow upload completion
                        // order, not the order the images were picked.
                        localList.add(path);
                        imageList.add(urlInfo.getUrl());
					} else {
                        ToastUtils.show(TopicActivity.this, info.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.info(TAG, e.toString());
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                ProgressDialogUtil.dismiss();
            }
        });
    }

	/**
	 * 获取评论
	 */
	private void getComment() {
        // Setting isLoading blocks loadMore until onFinish clears it, so the footer cannot start
        // overlapping requests.
        isLoading = true;
        RequestParams params = new RequestParams();
        params.put("contentid", contentId);
        params.put("isAll", 1);
        // After a sort change minId is left out, so the server returns the first page of the new
        // ordering.
        if (!isChangeSort) {
            params.put("minId", id);
        }
        if (sort.equals("asc")) {
            params.put("sort", 2);
        } else {
            params.put("sort", 1);
        }
        NetworkUtils.checkNetwork();
        ApiClient.post("http://api5.app.example/version5.0/comment/list.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Failure clears the sort-change flag, so later pages append instead of replacing.
                isChangeSort = false;
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo info = JSON.parseObject(s, ResultInfo.class);
                    if (info.isSuccess()) {
                        data = JSON.parseArray(info.getData(), CommentInfo.class);
                        setCommentData();
                    } else {
                        ToastUtils.show(TopicActivity.this, info.getErrorMsg());
                        isChangeSort = false;
                    }
                } catch (Exception e) {
					e.printStackTrace();
				}
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isLoading = false;
                // Runs after every response, success or failure, so the loading state is always
                // left.
                loadSuccess();
            }
        });
    }

	/**
	 * 获取热门评论
	 */
	private void getHotComment() {
		// Page-number paging for hot order. Unlike getComment it sends no sort or cursor, and
		// onFinish does not call loadSuccess.
		isLoading = true;
		RequestParams params = new RequestParams();
		params.put("contentid", contentId);
		params.put("pageNum", pageNum);
		params.put("isAll", 1);
		NetworkUtils.checkNetwork();
		ApiClient.post("http://api5.app.example/version5.0/comment/listOfHot.php", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				// As in getComment, failure drops the sort-change flag.
				isChangeSort = false;
			}

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				try {
					ResultInfo info = JSON.parseObject(s, ResultInfo.class);
					if (info.isSuccess()) {
						data = JSON.parseArray(info.getData(), CommentInfo.class);
						setCommentData();
					} else {
						ToastUtils.show(TopicActivity.this, info.getErrorMsg());
						isChangeSort = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				isLoading = false;
			}
		});
	}

	/**
	 * 设置评论数据
	 */
	private void setCommentData() {
		// A non-empty page with no adapter yet makes that page the backing list. Later pages are
		// appended, and after a sort change the old comments are cleared first.
		if (data != null && data.size() != 0) {
			if (adapter == null) {
				allData = data;
				adapter = new CommentAdapter(this, allData, replyListener, contentInfo.getUserinfo().getUid(), contentId);
				mListView.setAdapter(adapter);
				footUpdate.showLoading();
			} else {
				if (isChangeSort) {
					allData.clear();
				}
				allData.addAll(data);
				adapter.notifyDataSetChanged();
				footUpdate.showLoading();
				isChangeSort = false;
			}
		} else {
			if (allData != null) {
				hasMore = false;
				footUpdate.showEnd();
			} else {
				hasMore = false;
				mListView.setAdapter(null);
				footUpdate.showEnd();
			}
		}
	}

	/**
	 * 回复监听类
	 */
	private CommentPopupWindow.ReplyListener replyListener = new CommentPopupWindow.ReplyListener() {
		@Override
		public void reply(CommentInfo commentInfo, CommentInfo commentInfo2) {
			// commentInfo is the comment whose reply list will receive the new comment.
			// commentInfo2, when not null, is the nested reply being answered, and the hint names
			// its author instead.
			replyCommentInfo = commentInfo;
			secondCommentInfo = commentInfo2;
			if (commentInfo2 != null) {
				commentEditText.setHint("回复:" + commentInfo2.getUserinfo().getUname());
			} else {
				commentEditText.setHint("回复:" + commentInfo.getUserinfo().getUname());
			}
			commentEditText.requestFocus();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Image attachments are hidden while replying and come back when resetData
					// runs.
					selectView.setVisibility(View.GONE);
					imm.showSoftInput(commentEditText, InputMethodManager.SHOW_FORCED);
				}
			}, 100L);
		}
	};

	/**
	 * 发送评论
	 */
	private void sendComment() {
		// Not logged in shows the login prompt and sends nothing.
		if (!GlobalApp.mApp.isLogin()) {
			DialogUtil.showNotLoginDialog(this);
		} else {
			ProgressDialogUtil.show(this);
			NetworkUtils.checkNetwork();
			RequestParams params = new RequestParams();
			params.put("contentid", contentId);
			// A recorded voice takes the place of the text: the file and its duration are sent and
			// the typed text is not.
			if (mp3File != null && mp3File.exists()) {
				try {
					params.put("voice", mp3File);
					params.put("duration", mp3Time);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				params.put("content", commentEditText.getText().toString());
			}
			// reid targets the nested reply when there is one, otherwise the parent comment. With
			// neither set, the comment is top-level.
			if (secondCommentInfo != null) {
				params.put("reid", secondCommentInfo.getId());
			} else if (replyCommentInfo != null) {
				params.put("reid", replyCommentInfo.getId());
			}
			// Only server URLs from successful uploads are sent, as a JSON array.
			if (imageList.size() > 0) {
				params.put("images", JSON.toJSONString(imageList));
			}
			ApiClient.post("http://api5.app.example/version5.0/comment/add.php", params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				}

				@Override
				public void onSuccess(int i, Header[] headers, String s) {
					LogUtil.info(TAG, s);
					try {
						ResultInfo info = JSON.parseObject(s, ResultInfo.class);
						if (info.isSuccess()) {
							ToastUtils.show(TopicActivity.this, "发表成功");
							// The server's comment is completed locally: the current user, the
							// current time in seconds, and the voice path or the text, so it can
							// be shown without reloading.
							CommentInfo commentInfo = JSON.parseObject(info.getData(), CommentInfo.class);
							commentInfo.setUserinfo(GlobalApp.mApp.getUserInfo());
							commentInfo.setAddtime(System.currentTimeMillis() / 1000);
							if (mp3File != null && mp3File.exists()) {
								commentInfo.setVoice(mp3File.getAbsolutePath());
								commentInfo.setMp3Time(mp3Time);
							} else {
								commentInfo.setContent(commentEditText.getText().toString());
							}
							if (secondCommentInfo != null) {
								commentInfo.setReplyUserinfo(secondCommentInfo.getUserinfo());
								LogUtil.info(TAG, secondCommentInfo.getUserinfo().getUname());
							}
							// Local paths are copied into a new list because resetData clears
							// localList right after.
							if (localList.size() > 0) {
								List<String> list = new ArrayList<String>();
								list.addAll(localList);
								commentInfo.setImages(list);
							}
							// Replies go into the parent comment's reply list. Top-level comments
							// are inserted at the top only in time mode; in hot mode they are not
							// added locally.
							if (replyCommentInfo != null) {
								if (replyCommentInfo.getReplyList() == null) {
									replyCommentInfo.setReplyList(new ArrayList<CommentInfo>());
								}
								replyCommentInfo.getReplyList().add(commentInfo);
							} else {
								if (allData == null) {
									allData = new ArrayList<CommentInfo>();
								}
								if (isSort) {
									allData.add(0, commentInfo);
								}
							}
							// The first comment on a topic with no loaded comments creates the
							// adapter. Position 1 is the first row after the header.
							if (adapter == null) {
								adapter = new CommentAdapter(TopicActivity.this, allData, replyListener, contentInfo.getUserinfo().getUid(), contentId);
								mListView.setAdapter(adapter);
								mListView.setSelection(1);
							} else {
								adapter.notifyDataSetChanged();
							}
							resetData();
						} else {
							ToastUtils.show(TopicActivity.this, info.getErrorMsg());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					ProgressDialogUtil.dismiss();
				}
			});
		}
	}

	/**
	 * 重置评论输入
	 */
	private void resetData() {
		// Restores the empty top-level draft: picker shown, thumbnails and both upload lists
		// cleared, reply targets dropped, recorder UI reset.
		selectView.setVisibility(View.VISIBLE);
		imageLinearLayout.removeAllViews();
		commentEditText.setHint("你的评论会让作者更有动力");
		// The text is kept when a recorded voice file exists, because that comment sent the voice
		// and not the typed text. mp3File is cleared afterwards either way.
		if (mp3File == null || !mp3File.exists()) {
			commentEditText.setText("");
		}
		replyCommentInfo = null;
		secondCommentInfo = null;
		imageList.clear();
		localList.clear();
		mp3File = null;
		recodingPopupWindow.resetUI();
	}

	/**
	 * 进行点赞操作
	 */
	private void doLike() {
		if (!GlobalApp.mApp.isLogin()) {
			DialogUtil.showNotLoginDialog(this);
		} else {
			RequestParams params = new RequestParams();
			NetworkUtils.checkNetwork();
			params.put("contentid", contentId);
			String url = "https://api5.app.example/version5.0/like/add.php";
			// A liked topic (isLike above 0) calls the delete endpoint, otherwise the add
			// endpoint. On success the local flag and both heart icons flip.
			if (contentInfo.getIsLike() > 0) {
				url = "https://api5.app.example/version5.0/like/del.php";
			}
			ApiClient.post(url, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				}

				@Override
				public void onSuccess(int i, Header[] headers, String s) {
					try {
						ResultInfo info = JSON.parseObject(s, ResultInfo.class);
						if (info.isSuccess()) {
							if (contentInfo.getIsLike() > 0) {
								likeImageView.setImageResource(isNight ? R.drawable.ic_heart_white : R.drawable.ic_heart_black);
								titleLikeImageView.setImageResource(R.drawable.ic_like_me);
								contentInfo.setIsLike(0);
								likeView.setBackgroundResource(R.drawable.ic_frame_gary);
							} else {
								likeImageView.setImageResource(R.drawable.ic_heart_red);
								titleLikeImageView.setImageResource(R.drawable.ic_heart_red);
								likeView.setBackgroundResource(R.drawable.ic_frame_red);
								contentInfo.setIsLike(1);
							}
						} else {
							ToastUtils.show(TopicActivity.this, info.getErrorMsg());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 删除话题
	 */
	private void delTopic() {
		// The progress dialog covers the request and is dismissed in onFinish. The screen closes
		// only after a successful delete.
		ProgressDialogUtil.show(this);
		RequestParams params = new RequestParams();
		params.put("id", contentId);
		NetworkUtils.checkNetwork();
		ApiClient.post("http://api5.app.example/version5.0/topic/del.php", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
			}

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				ResultInfo info = JSON.parseObject(s, ResultInfo.class);
				if (info.isSuccess()) {
					ToastUtils.show(TopicActivity.this, "操作成功");
					finish();
				} else {
					ToastUtils.show(TopicActivity.this, info.getErrorMsg());
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				ProgressDialogUtil.dismiss();
			}
		});
	}

	/**
	 * 举报
	 */
	private void doReport() {
		// Reports this topic with type 0. A toast shows the outcome; the screen stays open.
		RequestParams params = new RequestParams();
		params.put("contentid", contentId);
		params.put("type", 0);
		NetworkUtils.checkNetwork();
		ApiClient.post("http://api5.app.example/version5.0/pub/report.php", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
			}

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				try {
					ResultInfo info = JSON.parseObject(s, ResultInfo.class);
					if (info.isSuccess()) {
						ToastUtils.show(TopicActivity.this, "举报成功");
					} else {
						ToastUtils.show(TopicActivity.this, info.getErrorMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 投票
	 */
	@Override
	public void onItemClick(LinearListView parent, View view, int position, long id) {
		// Tapping the selected option again clears the selection, and tapping any other option
		// selects it. For example, with 2 selected, tapping 2 gives -1 and tapping 0 gives 0. The
		// adapter is given the tapped position in both cases.
		currentPotion = currentPotion == position ? -1 : position;
		voteListAdapter.setCurrentPosition(position);
		if (currentPotion >= 0) {
            // The vote button turns green only while an option is selected, matching the check in
            // onClickEvent.
            voteButton.setTextColor(getResources().getColor(R.color.color_57ac68));
            voteButton.setBackgroundResource(R.drawable.ic_button_green_ellipse);
        } else {
            voteButton.setTextColor(getResources().getColor(R.color.color_d4d4d4));
            voteButton.setBackgroundResource(R.drawable.ic_button_gray_ellipse);
        }
	}

	/**
	 * 投票结果
	 */
	private String[] voteResults = {"在探寻真理的路上你从来都不是一个人~", "投都投了，快翻到下面看他们说了点啥~", "你这么牛你的朋友们知道吗~", "投票后长在脸上的肉会跑到胸上面~", "坚持做自己，不要担心总有刁民想害你~"};
	/**
	 * MorePopupWindow的操作回调接口
	 */
	private MorePopupWindow.ActionListener actionListener = new MorePopupWindow.ActionListener() {
		@Override
		public void font() {

		}

		@Override
		public void download() {

		}

		@Override
		public void link() {
			// Copies the share URL. It needs loaded topic data, because the menu is created from
			// that share info.
			if (contentInfo != null) {
				morePopupWindow.close();
				NetworkUtils.copyToClipboard(contentInfo.getShareInfo().getUrl());
				ToastUtils.show(TopicActivity.this, "链接已复制到粘贴板");
			}
		}

		@Override
		public void fav() {

		}

		@Override
		public void report() {
			morePopupWindow.dismiss();
			// Reporting and deleting both go through a confirmation dialog; cancelling does
			// nothing.
			DialogUtil.showConfirmDialog(TopicActivity.this, "你确定要举报么?", new DialogUtil.ConfirmListener() {
				@Override
				public void sure() {
					doReport();
				}

				@Override
				public void cancel() {

				}
			});
		}

		@Override
		public void edit() {

		}

		@Override
		public void del() {
			morePopupWindow.close();
			DialogUtil.showConfirmDialog(TopicActivity.this, "你确定要删除么?", new DialogUtil.ConfirmListener() {
				@Override
				public void sure() {
					delTopic();
				}

				@Override
				public void cancel() {

				}
			});
		}
	};

	/**
	 * 录音结束后的回调
	 */
	private RecodingPopupWindow.RecodingCallBack recodingCallBack = new RecodingPopupWindow.RecodingCallBack() {
		@Override
		public void onComplete(File mp3, String time) {
			mp3File = mp3;
			mp3Time = time;
			sendComment();
		}

		@Override
		public void onCancel() {
			mp3File = null;
		}
	};

	/**
	 * 声明EditText的监听类
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The counter always shows the current length out of 360. For example, 361 characters
			// display 361/360 and disable sending.
			sendCountTextView.setText(s.length() + "/360");
			int size = s.length();
			if (size > 0 && size <= 360) {
				// The icon changes only when the enabled state actually flips, not on every
				// keystroke.
				if (!isEnable) {
					isEnable = true;
					sendImageView.setImageResource(R.drawable.ic_comment_send);
				}
			} else {
				if (isEnable) {
					isEnable = false;
					sendImageView.setImageResource(R.drawable.ic_comment_send_gray);
				}
			}
		}
	};

	/**
	 * 相机相册选择的回调
	 */
	private ImagePickDialog.ImagePickClickListener pickClickListener = new ImagePickDialog.ImagePickClickListener() {
		@Override
		public void cameraClick() {
			getImageFromCamera();
		}

		@Override
		public void galleryClick() {
			getImageFromGallery();
		}
	};

	/**
	 * 确定推荐的操作回调
	 */
	private ConfirmDialog.ConfirmCallBack confirmCallBack = new ConfirmDialog.ConfirmCallBack() {

		@Override
		public void cancel() {

		}

		// Confirming the dialog sends the recommendation.
		@Override
		public void sure() {
			recommend();
		}
	};

	/**
	 * WebView监听
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		// Every URL is handled here and true is returned, so the WebView itself never navigates
		// away from the topic.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Image links carry a marker fragment. The part before the marker is looked up in the
			// topic's image list to choose the starting position in ImageActivity.
			if (url.contains("#ZennoViaPic")) {
				LogUtil.debug(TAG + "shouldOverrideUrlLoading", url);
				mWebView.stopLoading();
				Intent intent = new Intent(TopicActivity.this, ImageActivity.class);
				intent.putExtra("position", getCurrent(url.split("#ZennoViaPic")[0]));
				intent.putExtra("image_list", (Serializable) contentInfo.getImages());
				ActivityNavigator.start(TopicActivity.this, intent);
			} else {
				if (url.contains("http://app.example/profile/")) {
					// Profile, post and topic links open the matching screen, with the text after
					// the last slash as the id; for example, a post link ending in /123 opens
					// ArticleActivity with id 123.
					int i = url.lastIndexOf('/');
					if (i != -1) {
						String id = url.substring(i + 1);
						Intent intent = new Intent(TopicActivity.this, MyCafeActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString(EXTRA_ID, id);
						intent.putExtras(bundle);
						startActivity(intent);
						return true;
					}
				}
				if (url.contains("http://app.example/posts/")) {
					int i = url.lastIndexOf('/');
					if (i != -1) {
						String id = url.substring(i + 1);
						Intent intent = new Intent(TopicActivity.this, ArticleActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString(EXTRA_ID, id);
						intent.putExtras(bundle);
						startActivity(intent);
						return true;
					}
				}
				if (url.contains("http://app.example/gtopic/")) {
					int i = url.lastIndexOf('/');
					if (i != -1) {
						String id = url.substring(i + 1);
						Intent intent = new Intent(TopicActivity.this, TopicActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString(EXTRA_ID, id);
						intent.putExtras(bundle);
						startActivity(intent);
						return true;
					}
				}
				// Any other URL is offered to an external viewer, and the case where no app
				// handles it is ignored.
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Applies the theme class to the loaded page, then requests the first page of
			// comments, so comments load only after the topic body has rendered.
			if (isNight) {
				night();
			} else {
				day();
			}
			getComment();
		}
	};
}
