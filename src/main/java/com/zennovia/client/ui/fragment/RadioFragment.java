/*
 * Builds the radio home screen: a cached root view holds several grids and lists, each filled by
 * its own asynchronous GET whose callback parses a ResultInfo envelope with fastjson and binds a
 * fresh adapter. onCreateView must run before progressLogic, because it sets the isPrepared flag
 * that lets progressLogic start the first batch of six requests; onRefresh sends the same batch
 * again, and only the anchor request's finish callback stops the refresh spinner. Clicks on the
 * section and category views open list activities with an "extra_type" code and log analytics
 * events. A carousel dot indicator is driven by page-change and touch callbacks through the
 * points, currentIndex and isCycle fields.
 */
package com.zennovia.client.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.linearlistview.LinearListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.RadioGridAdapter;
import com.zennovia.client.adapter.RadioTingGridAdapter;
import com.zennovia.client.adapter.SubjectListAdapter;
import com.zennovia.client.adapter.UserInfoAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CarouselInfo;
import com.zennovia.client.model.OtherUser;
import com.zennovia.client.model.RadioInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.SubjectInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.ui.activity.MoreAuthorActivity;
import com.zennovia.client.ui.activity.RadioCategoryActivity;
import com.zennovia.client.ui.activity.RadioListActivity;
import com.zennovia.client.ui.activity.SubjectListActivity;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.CustomSwipeToRefresh;
import com.zennovia.client.view.CustomGridView;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Class：电台页面集合
 */
public class RadioFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        SwipeRefreshLayout.OnRefreshListener , View.OnTouchListener {

    private static final String TAG = RadioFragment.class.getSimpleName();

    /**
     * Inflated once and kept for the fragment's lifetime, so the views and adapters bound to it
     * survive when the fragment's view is recreated.
     */
    private View rootView;
    private CustomGridView myGridView;
    private CustomGridView topTingGridView;
    private CustomGridView hotRadioGridView;
    private CustomGridView newTingGridView;

    private View allRadioView; // 所有电台
    private View allSubjectView; // 所有专辑

    private View loveView; // 爱情
    private View travelView; // 旅行
    private View storyView; // 故事
    private View musicView; // 音乐
    private View movieView; // 电影
    private View poemsView; // 读诗

    private CustomSwipeToRefresh refreshLayout;
    private LinearLayout rootLinearLayout;

    private LinearListView anchorListView;
    private LinearListView subjectListView;

    private TextView chTitleTextView;
    private TextView enTitleTextView;
    private View backView;
    private View moreAuthorView;
    /**
     * Set by onCreateView and cleared by progressLogic, so one view creation allows at most one
     * initial load.
     */
    private boolean isPrepared;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating, finding views and attaching listeners happen only on the first call; later
        // calls reuse the cached tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_radio, container, false);
            initView(rootView);
            setListener();
        }

        // A reused rootView may still be attached to the container from the previous view
        // creation, and a view cannot have two parents, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        isPrepared = true;
        return rootView;
    }

    @Override
    protected void initView(View view) {
        myGridView = (CustomGridView) view.findViewById(R.id.fragment_radio_grid);
        topTingGridView = (CustomGridView) view.findViewById(R.id.fragment_radio_top_ting_grid);
        hotRadioGridView = (CustomGridView) view.findViewById(R.id.fragment_radio_hot_radio_grid);
        newTingGridView = (CustomGridView) view.findViewById(R.id.fragment_radio_new_ting_grid);
        allRadioView = view.findViewById(R.id.fragment_radio_all_radio_view);
        allSubjectView = view.findViewById(R.id.fragment_radio_all_subject_view);

        loveView = view.findViewById(R.id.fragment_radio_category_love_view);
        travelView = view.findViewById(R.id.fragment_radio_category_travel_view);
        storyView = view.findViewById(R.id.fragment_radio_category_story_view);
        musicView = view.findViewById(R.id.fragment_radio_category_music_view);
        movieView = view.findViewById(R.id.fragment_radio_category_movie_view);
        poemsView = view.findViewById(R.id.fragment_radio_category_poems_view);
        rootLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_radio_layout);

        refreshLayout = (CustomSwipeToRefresh) view.findViewById(R.id.fragment_radio_refresh);

        anchorListView = (LinearListView) view.findViewById(R.id.fragment_radio_anchor_list);
        subjectListView = (LinearListView) view.findViewById(R.id.fragment_radio_subject_list);

        chTitleTextView = (TextView) view.findViewById(R.id.fragment_center_title_bar_ch_title);
        enTitleTextView = (TextView) view.findViewById(R.id.fragment_center_title_bar_en_title);
        backView = view.findViewById(R.id.fragment_center_title_bar_back_view);
        moreAuthorView = view.findViewById(R.id.fragment_radio_home_all_popular_view);

        chTitleTextView.setText("电台");
        enTitleTextView.setText("RADIO");

        // Gives focus to the outer layout, so no child inside it holds focus when the screen first
        // shows.
        rootLinearLayout.requestFocus();
    }

    @Override
    protected void setListener() {
        // All these listeners are the fragment itself; BaseFragment routes the clicks to
        // onClickEvent.
        allRadioView.setOnClickListener(this);
        allSubjectView.setOnClickListener(this);
        loveView.setOnClickListener(this);
        travelView.setOnClickListener(this);
        storyView.setOnClickListener(this);
        musicView.setOnClickListener(this);
        movieView.setOnClickListener(this);
        poemsView.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(this);
        backView.setOnClickListener(this);
        moreAuthorView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {

        // The flag is cleared before the requests go out, so a second call does nothing until
        // onCreateView runs again.
        if (isPrepared) {
            isPrepared = false;
            // A bound adapter on the recommend grid is taken to mean the screen already has data,
            // which is the case after onCreateView reuses the cached rootView. If only some
            // requests succeeded earlier, the rest are not retried here; a pull-to-refresh is
            // needed.
            if (myGridView.getAdapter() == null) {
                // The arguments are (pageSize, sort, type): six recommended items for the top
                // grid, then three items with sort 2 for the top-ting grid, then three with sort 1
                // for the new-ting grid.
                getTingList(6, 2, 0);
                getTingList(3, 2, 1);
                getTingList(3, 1, 2);
                getSubjectList();
                getRadioList();
                getAnchorList();
            }
        }

    }

    @Override
    protected void onClickEvent(View v) {
        // One Intent and one event map are prepared here and filled differently by each case; the
        // cases that do not use the map leave it empty.
        Intent intent = new Intent();
        HashMap<String, String> map = new HashMap<>();
        switch (v.getId()) {
            case R.id.fragment_radio_all_radio_view:
                intent.setClass(getActivity(), RadioListActivity.class);
                startActivity(intent);

                AnalyticsUtil.trackEvent("px4_radio_hotradioall");
                break;
            case R.id.fragment_radio_all_subject_view:
                intent.setClass(getActivity(), SubjectListActivity.class);
                // Each launch passes an integer "extra_type" code, together with a display name
                // for the categories. Love is 1, story 2, travel 3, music 4, movie 5 and poems 6,
                // so the codes do not follow the on-screen order.
                intent.putExtra("extra_type", 2);
                startActivity(intent);
                break;
            case R.id.fragment_radio_category_love_view:
                intent.setClass(getActivity(), RadioCategoryActivity.class);
                intent.putExtra("extra_type", 1);
                intent.putExtra("extra_name", "爱情");
                startActivity(intent);

                // The category click is logged under one event id, with the category name as the
                // "type" attribute.
                map.put("type", "爱情");
                AnalyticsUtil.trackEvent("pk4_radio_type", map);
                break;
            case R.id.fragment_radio_category_travel_view:
                intent.setClass(getActivity(), RadioCategoryActivity.class);
                intent.putExtra("extra_type", 3);
                intent.putExtra("extra_name", "旅行");
                startActivity(intent);

                map.put("type", "旅行");
                AnalyticsUtil.trackEvent("pk4_radio_type", map);
                break;
            case R.id.fragment_radio_category_story_view:
                intent.setClass(getActivity(), RadioCategoryActivity.class);
                intent.putExtra("extra_type", 2);
                intent.putExtra("extra_name", "故事");
                startActivity(intent);
                map.put("type", "故事");
                AnalyticsUtil.trackEvent("pk4_radio_type", map);
                break;
            case R.id.fragment_radio_category_music_view:
                intent.setClass(getActivity(), RadioCategoryActivity.class);
                intent.putExtra("extra_type", 4);
                intent.putExtra("extra_name", "音乐");
                startActivity(intent);
                map.put("type", "音乐");
                AnalyticsUtil.trackEvent("pk4_radio_type", map);
                break;
            case R.id.fragment_radio_category_movie_view:
                intent.setClass(getActivity(), RadioCategoryActivity.class);
                intent.putExtra("extra_type", 5);
                intent.putExtra("extra_name", "电影");
                startActivity(intent);

                map.put("type", "电影");
                AnalyticsUtil.trackEvent("pk4_radio_type", map);
                break;
            case R.id.fragment_radio_category_poems_view:
                intent.setClass(getActivity(), RadioCategoryActivity.class);
                intent.putExtra("extra_type", 6);
                intent.putExtra("extra_name", "读诗");
                startActivity(intent);
                map.put("type", "读诗");
                AnalyticsUtil.trackEvent("pk4_radio_type", map);
                break;
            // 标题栏返回按钮
            case R.id.fragment_center_title_bar_back_view:
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
            case R.id.fragment_radio_home_all_popular_view:
                // Code 17 matches the "type" that getAnchorList sends to the interested-users
                // endpoint.
                Intent authorIntent = new Intent(getActivity(), MoreAuthorActivity.class);
                authorIntent.putExtra("extra_type", 17);
                startActivity(authorIntent);
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Issues the same six requests as the first load. The spinner stops when the anchor
        // request finishes, not when all of them have.
        getTingList(6,  2, 0);
        getTingList(3, 2, 1);
        getTingList(3, 1, 2);
        getSubjectList();
        getRadioList();
        getAnchorList();
    }

    /**
     * 根据排序获取ting列表
     *
     * @param pageSize ting个数
     * @param sort     排序方式
     * @param type     头部布局分类
     */
    private void getTingList(int pageSize, final int sort, final int type) {
        // Only page 1 is ever requested, so each grid shows just the first pageSize items.
        RequestParams requestParams = new RequestParams();
        NetworkUtils.checkNetwork();
        requestParams.put("pageNum", 1);
        requestParams.put("pageSize", pageSize);
        String url = "https://api.example/version5.0/ting/list.php";
        // Type 0 uses the recommend endpoint and sends no sort. Types 1 and 2 use the general list
        // endpoint with the given sort, so the sort argument of the (6, 2, 0) call is never sent.
        if (type == 0)
            url = "https://api.example/version5.0/ting/listOfRecommend.php";
        else{
            requestParams.put("sort", sort);
        }
        ApiClient.get(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        List<TingInfo> tingInfos = JSON.parseArray(resultInfo.getData(), TingInfo.class);
                        // An empty list leaves the current adapter in place, so a refresh that
                        // returns nothing does not clear the grid.
                        if (tingInfos.size() > 0) {
                            // The type argument picks the grid and the adapter's display mode: 0
                            // goes to myGridView with mode 1, 1 goes to topTingGridView with mode
                            // 2, and 2 goes to newTingGridView with mode 3. Any other type is
                            // parsed but never shown.
                            switch (type) {
                                case 0:
                                    myGridView.setAdapter(new RadioTingGridAdapter(getActivity(), tingInfos, 1));
                                    break;
                                case 1:
                                    topTingGridView.setAdapter(new RadioTingGridAdapter(getActivity(), tingInfos, 2));
                                    break;
                                case 2:
                                    newTingGridView.setAdapter(new RadioTingGridAdapter(getActivity(), tingInfos, 3));
                                    break;
                            }


                        }
                    } else {
                        // A server-side failure shows the server's message; a thrown exception
                        // below is only printed.
                        ToastUtils.showToast(getActivity(), resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取专辑列表
     */
    private void getSubjectList() {
        RequestParams requestParams = new RequestParams();
        NetworkUtils.checkNetwork();
        requestParams.put("pageNum", 1);
        // Three albums are requested with sort 2 for the album list.
        requestParams.put("pageSize", 3);
        requestParams.put("sort", 2);
        ApiClient.get("https://api.example/version5.0/ting/listOfRadioSubject.php", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        List<SubjectInfo> subjectInfos = JSON.parseArray(resultInfo.getData(), SubjectInfo.class);
                        // Unlike the ting lists, a failed result here shows no toast; a null or
                        // empty list just keeps the previous adapter.
                        if (subjectInfos != null && subjectInfos.size() >0)
                            subjectListView.setAdapter(new SubjectListAdapter(getActivity(), subjectInfos, 2));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取电台列表
     */
    private void getRadioList() {
        RequestParams requestParams = new RequestParams();
        NetworkUtils.checkNetwork();
        requestParams.put("pageNum", 1);
        // Four radios are requested with sort 2 for the hot-radio grid.
        requestParams.put("pageSize", 4);
        requestParams.put("sort", 2);
        ApiClient.get("https://api.example/version5.0/ting/listOfRadio.php", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        List<RadioInfo> radioInfos = JSON.parseArray(resultInfo.getData(), RadioInfo.class);
                        // The adapter is replaced even when the list is empty, so unlike the ting
                        // and album sections, a refresh can clear this grid.
                        RadioGridAdapter radioGridAdapter = new RadioGridAdapter(getActivity(), radioInfos);
                        hotRadioGridView.setAdapter(radioGridAdapter);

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
     * 请求主播列表数据（随机页）
     */
    private void getAnchorList() {
        // No network check is made before this request.
        RequestParams requestParams = new RequestParams();
        Random random = new Random();
        // nextInt(10) yields 0 to 9, and 0 is mapped to 1, so the page is 1 to 9. Page 1 comes up
        // with probability 2/10 and each other page with 1/10. For example, a draw of 0 requests
        // page 1 and a draw of 7 requests page 7.
        int page = random.nextInt(10);
        page = page == 0 ? 1 : page;
        requestParams.put("pageNum", page);
        requestParams.put("pageSize", 3);
        // Three users are requested from the interested endpoint with type 17, so each refresh
        // shows a different random set.
        requestParams.put("type", 17);
        ApiClient.get("https://api.example/version5.0/pub/interested.php", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        List<OtherUser> otherUsers = JSON.parseArray(resultInfo.getData(), OtherUser.class);
                        anchorListView.setAdapter(new UserInfoAdapter(getActivity(), otherUsers, 1));
                    } else {
                        ToastUtils.showToast(getActivity(), resultInfo.getErrorMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Carousel state: the items, one dot ImageView per item, and a flag that onTouch sets to say
     * whether automatic cycling may run.
     */
    private List<CarouselInfo> carouselInfos;
    private ImageView[] points;

    private Handler mHandler = new Handler();
    private boolean isCycle = true;

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // The pager position is reduced modulo the item count, so positions past the end wrap
        // around to a dot. With 4 items, page 6 maps to dot 2.
        setCurDot(i % carouselInfos.size());
    }
    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Index of the dot that is currently enabled. It starts at 0, so dot 0 is treated as the
     * selected one until a page change moves it.
     */
    private int currentIndex;
    private  void setCurDot(int positon) {
        // Returns quietly until the dot array exists, so page callbacks that arrive before the
        // dots are built do nothing.
        if (points == null)
            return;

        // Rejects an index outside 0..size-1 and repeat selection of the current dot, so
        // reselecting leaves the state unchanged.
        if (positon < 0 || positon > carouselInfos.size()-1 || currentIndex == positon) {
            return;
        }

        if (points[positon] == null)
            return;

        // The new dot is enabled before the old one is disabled, and only then is the index moved.
        // For example, with currentIndex 0 and positon 2, points[2] becomes enabled, points[0]
        // becomes disabled and currentIndex becomes 2.
        points[positon].setEnabled(true);
        points[currentIndex].setEnabled(false);

        currentIndex = positon;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Any touch action other than lifting the finger turns cycling off, and ACTION_UP turns it
        // back on, so cycling pauses for as long as the user holds the view.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            isCycle = true;
        } else {
            isCycle = false;
        }
        // Returns false so the touch is not consumed, and the touched view still gets the event
        // for its own scrolling and clicks.
        return false;

    }
}
