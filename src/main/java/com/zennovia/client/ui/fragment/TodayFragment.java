/*
 * Shows a home-screen list with an auto-advancing banner pager as its header: pull-to-refresh and
 * load-more fetch signed pages from a server, and a once-a-day dialog appears. Each network
 * callback writes shared fields (page number, list data, banner data, loading flag) that later
 * callbacks and user gestures read. Lazy loading happens only after the view exists. One Handler
 * drives both the ten-second banner timer and the delayed dialog. A broadcast receiver, registered
 * after the first page arrives, tells the adapter which song is playing.
 */
package com.zennovia.client.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.CarouselAdapter;
import com.zennovia.client.adapter.TodayAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CarouselInfo;
import com.zennovia.client.model.DownLoadBean;
import com.zennovia.client.model.JingInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TodayInfo;
import com.zennovia.client.player.TingInfoUtils;
import com.zennovia.client.player.SongQueue;
import com.zennovia.client.ui.dialog.JingDialog;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.CustomSwipeToRefresh;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.utils.DensityUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TodayFragment extends BaseFragment implements ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener, AbsListView.OnScrollListener, LoadMore {

	private static final String TAG = TodayFragment.class.getSimpleName();

	private View rootView;
	private CustomSwipeToRefresh swipeRefreshLayout;
	private LoadMoreListView listView;      // listView
	private LoadMoreFooter footUpdate;      // 加载更多类
	private TodayAdapter adapter;           // listView中item适配器
	private ViewPager pager;                // 轮播图ViewPager
	private LinearLayout linearLayout;      // ViewPager滑动点线性布局
	private ImageView topImageView;         // 返回顶部图标

	/**
	 * Set each time the view is returned and cleared by progressLogic, so the lazy load runs at
	 * most once per view creation.
	 */
	private boolean isPrepared;
	private boolean isShowTop;              // 首页是否显示返回顶部
	/**
	 * Starts true, so loadMore and onRefresh are ignored until the first list request reaches
	 * onFinish.
	 */
	private boolean isLoading = true;       // 是否正在加载

	private int pageNum = 1;                // 当前页码
	private List<TodayInfo> data;           // listView的数据源
	private List<CarouselInfo> carouselInfos;   // 轮播图数据

	private ImageView[] points;             // 滑动点图片组
	private int currentIndex;               // 滑动点当前索引

	private Handler mHandler = new Handler();   // 轮播图定时滚动及延时任务
	private MyBroadcastReceiver myBroadcastReceiver;    // 广播接收类
	/**
	 * Every item shown so far; new pages are appended to it.
	 */
	private List<TodayInfo> allData;        // listView的所有数据源
	/**
	 * Cleared while a finger is on the pager, so the timer skips advancing during a drag.
	 */
	private boolean isCycle = true;         // 轮播图是否循环滑动

	/**
	 * Only ever reset to -1, by the stop broadcast.
	 */
	private long songId = -1;               // 选中播放的音乐ID

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and reused when the view is rebuilt, so setup and listeners
		// run once.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_today, container, false);
			initView(rootView);
			setListener();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();

		// A view can have only one parent, so the cached view is detached from the container it
		// last sat in before being returned again.
		if (parent != null) {
			parent.removeView(rootView);
		}

		isPrepared = true;

		return rootView;
	}

	@Override
	protected void initView(View view) {
		swipeRefreshLayout = (CustomSwipeToRefresh) view.findViewById(R.id.fragment_today_refresh);
		listView = (LoadMoreListView) view.findViewById(R.id.fragment_today_list);
		topImageView = (ImageView) view.findViewById(R.id.fragment_today_top_img);

		// 轮播
		View carouselView = LayoutInflater.from(getActivity()).inflate(R.layout.include_carousel, null);
		pager = (ViewPager) carouselView.findViewById(R.id.carousel_pager);
		// The pager's height is forced to 210dp in pixels, whatever the layout file gives it.
		ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
		layoutParams.height = DensityUtil.dp2px(getActivity(), 210);
		pager.setLayoutParams(layoutParams);

		linearLayout = (LinearLayout) carouselView.findViewById(R.id.carousel_pager_point_ll);

		footUpdate = new LoadMoreFooter();
		footUpdate.setup(listView, LayoutInflater.from(getActivity()), this);
		listView.addHeaderView(carouselView);
	}

	@Override
	protected void setListener() {
		swipeRefreshLayout.setOnRefreshListener(this);
		listView.setLoadMoreListener(this);
		listView.setMyScrollListener(this);
		topImageView.setOnClickListener(this);

		pager.setOnTouchListener(this);
		pager.addOnPageChangeListener(this);
	}

	@Override
	protected void progressLogic() {
		// Loads only when a view has been prepared and nothing has loaded yet; returning to a
		// fragment that already has items triggers no new fetch.
		if (isPrepared) {
			isPrepared = false;
			if (allData == null || allData.size() == 0) {
				getCarousel();
				getDataFromServer();
				getJing();
			}
		}
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
			case R.id.fragment_today_top_img:
				listView.setSelection(0);
				break;
			default:
				break;
		}
	}

	@Override
	public void loadMore() {
		if (!isLoading) {
			// pageNum is raised before the request; the failure paths in getDataFromServer lower
			// it again so a failed page can be retried.
			pageNum++;
			getDataFromServer();
		}
	}

	@Override
	public void onRefresh() {
		if (!isLoading) {
			pageNum = 1;
			// Dropping the adapter makes setData take its first-page branch, which replaces
			// allData rather than appending to it.
			adapter = null;
			getCarousel();
			getDataFromServer();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Shows the back-to-top button past item 10 and hides it below; exactly 10 leaves it as it
		// is. For example, 11 shows it, 10 keeps it shown, 9 hides it.
		if (firstVisibleItem > 10 && !isShowTop) {
			topImageView.setVisibility(View.VISIBLE);
			isShowTop = true;
		}
		if (firstVisibleItem < 10 && isShowTop) {
			topImageView.setVisibility(View.GONE);
			isShowTop = false;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		if (carouselInfos != null && carouselInfos.size() > 0) {
			// The pager position can be larger than the item count, so it is reduced modulo the
			// count: with 3 banners, position 7 lights dot 1.
			setCurDot(position % carouselInfos.size());
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			isCycle = true;
		} else {
			isCycle = false;
		}
		// Returning false lets the pager still handle the touch and swipe normally.
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the pending banner timer and any queued dialog, so neither runs after the
		// fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		if (myBroadcastReceiver != null) {
			getActivity().unregisterReceiver(myBroadcastReceiver);
		}
	}

	/**
	 * 注册广播
	 */
	private void registerBroadcast() {
		// Guarded so a refresh that rebuilds the adapter does not register a second receiver.
		if (myBroadcastReceiver == null) {
			/* 广播 */
			IntentFilter commandFilter = new IntentFilter();
			commandFilter.addAction("xiami_broadcast_state_start");
			commandFilter.addAction("xiami_broadcast_state_stop");
			myBroadcastReceiver = new MyBroadcastReceiver();
			getActivity().registerReceiver(myBroadcastReceiver, commandFilter);
		}
	}

	/**
	 * 获取数据
	 */
	private void getDataFromServer() {
		LogUtil.d(TAG, "====getDataFromServer====");
		isLoading = true;

		RequestParams params = new RequestParams();
		params.put("pageNum", pageNum);

		// The same nonce is used for the URL signature and passed to ApiClient, so both must come
		// from this one call.
		String timestamp = NetworkUtils.getNonce();
		ApiClient.get("http://api.todayapp.example/version4.0/pub/today.php" + getSigString(timestamp), params, timestamp, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Undoes the page increment from loadMore; page 1 never goes below 1.
				if (pageNum > 1) {
					pageNum--;
				}
				ToastUtils.showToast(getActivity(), "系统异常");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
					if (resultInfo.isSuccess()) {
						data = JSON.parseArray(resultInfo.getData(), TodayInfo.class);
						setData();
					} else {
						if (pageNum > 1) {
							pageNum--;
						}
						ToastUtils.showToast(getActivity(), resultInfo.getErrorMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (pageNum > 1) {
						pageNum--;
					}
					ToastUtils.showToast(getActivity(), "系统异常");
				}
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, so the spinner always stops and further
				// loads are allowed again.
				super.onFinish();
				swipeRefreshLayout.setRefreshing(false);
				isLoading = false;
			}
		});
	}

	/**
	 * 显示数据
	 */
	private void setData() {
		// An empty page after earlier data means the end of the list; an empty first load shows
		// the empty footer.
		if (data == null || data.size() == 0) {
			if(allData != null){
				footUpdate.showEnd();
			} else {
				footUpdate.showEmpty();
			}
		} else if (adapter == null) {
			// On the first page allData becomes this same list object, so the adapter sees later
			// appends.
			allData = data;
			adapter = new TodayAdapter(getActivity(), allData);
			listView.setAdapter(adapter);
			footUpdate.showLoading();
			registerBroadcast();
			// Caching starts only for the first page; pages added by loadMore are not cached here.
			getCacheData();
		} else {
			allData.addAll(data);
			adapter.notifyDataSetChanged();
			footUpdate.showLoading();
		}
	}

	/**
	 * 开启离线缓存且网络可用时缓存音频
	 */
	private void getCacheData() {
		// Runs only when the offline setting is on and a network is available.
		if (PreferenceUtils.getBoolean("com.zennovia.client.off.line", false) &&
				NetworkUtils.isNetworkAvailable(GlobalApp.mContext)) {

			// Walks only the newest page, queuing downloads for items whose type is 2, 28 or 30
			// and skipping those GlobalApp reports as already cached.
			for (TodayInfo info : data) {
				if (info.getType() == 2 || info.getType() == 28
						|| info.getType() == 30) {
					if (GlobalApp.checkCache(info.getTingInfo())) {
						continue;
					}
					DownLoadBean downLoadBean = TingInfoUtils.toDownLoadBean(info.getTingInfo());
					downLoadBean.setIsCache(1);
					GlobalApp.mDownloadManager.download(downLoadBean);
				}
			}
		}
	}

	/**
	 * 获取轮播图
	 */
	private void getCarousel() {
		RequestParams params = new RequestParams();

		String timestamp = NetworkUtils.getNonce();
		params.put("type", 1);
		ApiClient.get("http://api.todayapp.example/version4.0/pub/ad.php" + getSigString(timestamp), params, timestamp, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
					if (resultInfo.isSuccess()) {
						carouselInfos = JSON.parseArray(resultInfo.getData(), CarouselInfo.class);
						if (carouselInfos != null && carouselInfos.size() > 0) {
							pager.setAdapter(new CarouselAdapter(getActivity(), carouselInfos, 1));
							initPoint();
							// Clears any timer already queued before posting a new one, so
							// repeated refreshes keep one ten-second loop, not several.
							mHandler.removeCallbacks(cycleTimeTask);
							mHandler.postDelayed(cycleTimeTask, 10000);
						}
					} else {
						ToastUtils.showToast(getActivity(), resultInfo.getErrorMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 初始化轮播图滑动点
	 */
	private void initPoint() {
		// The dot array and dot views are rebuilt from scratch for every new banner list, so their
		// count matches carouselInfos.
		points = new ImageView[carouselInfos.size()];

		if (linearLayout.getChildCount() > 0) {
			linearLayout.removeAllViews();
		}

		for (int i = 0; i < carouselInfos.size(); i++) {
			ImageView image = new ImageView(getActivity());
			image.setImageResource(R.drawable.pager_dot_selector);
			// Each dot is 4dp tall with layout weight 1, so the dots share the row's free width.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(getActivity(), 4), 1);
			image.setLayoutParams(params);
			linearLayout.addView(image);

			points[i] = image;
			// The dot drawable is a selector, so the enabled state marks the current dot; all
			// start disabled and only dot 0 is then enabled.
			points[i].setEnabled(false);
			points[i].setTag(i);
		}

		currentIndex = 0;
		points[currentIndex].setEnabled(true);
	}

	/**
	 * 设置当前点
	 */
	private void setCurDot(int position) {
		// Out-of-range positions and the dot already shown are ignored, so setEnabled changes only
		// when the dot really moves.
		if (position < 0 || position > carouselInfos.size() - 1 || currentIndex == position) {
			return;
		}

		points[position].setEnabled(true);
		points[currentIndex].setEnabled(false);

		currentIndex = position;
	}

	/**
	 * 每天首次加载时获取并展示Jing弹窗
	 */
	private void getJing() {
		// The stored day and today's date both use this pattern, so plain string equality decides
		// whether the dialog was already requested today.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String spDate = PreferenceUtils.getStringOrDefault("com.zennovia.client.jing.date", "");
		String date = simpleDateFormat.format(new Date());

		if (!TextUtils.equals(spDate, date)) {
			// The date is saved before the request, so a failed or empty reply is not retried
			// until the next day.
			PreferenceUtils.putString("com.zennovia.client.jing.date", date);

			RequestParams params = new RequestParams();
			params.put("did", NetworkUtils.getDeviceId());
			String timestamp = NetworkUtils.getNonce();
			ApiClient.get("http://mapi.todayapp.example/pub/jing" + getSigString(timestamp), params, timestamp, new TextHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
						if (resultInfo.isSuccess()) {
							JingInfo jingInfo = JSON.parseObject(resultInfo.getData(), JingInfo.class);
							final JingDialog dialog = new JingDialog(getActivity(), R.style.Dialog_Write_Style, jingInfo);
							// Shown 800ms later, and only if the activity still exists and is not
							// finishing, because the reply may arrive after the user has left.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (getActivity() != null && !getActivity().isFinishing()) {
										dialog.show();
									}
								}
							}, 800);

						} else {
							ToastUtils.showToast(getActivity(), resultInfo.getErrorMsg());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 轮播图循环滚动任务
	 */
	private Runnable cycleTimeTask = new Runnable() {

		@Override
		public void run() {
			if (isCycle) {
				pager.setCurrentItem(pager.getCurrentItem() + 1, true);
			}
			// Reposts itself every 10 seconds even while paused, so the loop keeps running and
			// resumes once isCycle is true again.
			mHandler.postDelayed(this, 10000);
		}
	};

	/**
	 * 广播接收类
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String receive = intent.getAction();
			// On start, the adapter gets the id of the queue's current song and redraws.
			if (receive.equals("xiami_broadcast_state_start")) {
				long id = SongQueue.getInstance().getCurrentSong().getSongId();
				if (adapter != null) {
					adapter.setSongId(id);
					adapter.notifyDataSetChanged();
				}
			}
			if (receive.equals("xiami_broadcast_state_stop")) {
				// On stop, the adapter gets -1 and redraws.
				songId = -1;
				if (adapter != null) {
					adapter.setSongId(songId);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
