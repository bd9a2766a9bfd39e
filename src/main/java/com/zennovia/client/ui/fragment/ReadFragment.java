/*
 * Builds the reading home screen. The view is inflated once and reused, then four independent HTTP
 * requests fill the category grid, a short subject list, recommended articles and a list of
 * suggested authors. Each request parses a ResultInfo envelope with fastjson. On success with a
 * non-empty list it swaps in a new adapter; otherwise that section keeps what it already showed.
 * Loading runs once per view creation, gated by isPrepared, and pull-to-refresh repeats the same
 * four calls. Header entries open other screens from onClickEvent, and the write icon opens a
 * WriteDialog.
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
import com.zennovia.client.adapter.ReadCategoryGridAdapter;
import com.zennovia.client.adapter.ReadHotAdapter;
import com.zennovia.client.adapter.SubjectListAdapter;
import com.zennovia.client.adapter.UserInfoAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CarouselInfo;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.OtherUser;
import com.zennovia.client.model.ReadCategoryInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.SubjectInfo;
import com.zennovia.client.ui.activity.MoreAuthorActivity;
import com.zennovia.client.ui.activity.ReadCategoryActivity;
import com.zennovia.client.ui.activity.ReadListActivity;
import com.zennovia.client.ui.activity.SubjectListActivity;
import com.zennovia.client.ui.dialog.WriteDialog;
import com.zennovia.client.utils.DensityUtil;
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
 * Acts as the refresh listener for its own swipe layout and as the click listener for the views
 * wired in setListener.
 */
public class ReadFragment extends BaseFragment implements ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener {

    private static final String TAG = ReadFragment.class.getSimpleName();
    private LinearListView hotListView;
    private LinearListView authorListView;
    private LinearListView subjectListView;
    private View allSubjectView;
    private View allCategoryView;
    private View read24HourView;
    private ImageView writeImageView;
    private TextView chTitleTextView;
    private TextView enTitleTextView;
    private View backView;
    private WriteDialog writeDialog;
    private Handler mHandler = new Handler();
    private boolean isCycle = true;
    private LinearLayout linearLayout;
    private ImageView[] points;
    private int currentIndex;
    private CustomSwipeToRefresh swipeToRefresh;
    private CustomGridView myGridView;
    private View rootView;
    /**
     * Set each time onCreateView returns the view and cleared by progressLogic, so the four
     * requests run at most once per view creation.
     */
    private boolean isPrepared;
    private List<CarouselInfo> carouselInfos;
    private View moreAuthorView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept in rootView, so coming back to this fragment reuses the same
        // views, listeners and loaded adapters instead of inflating and loading from scratch.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_read, container, false);
            initView(rootView);
            setListener();
        }
        // A cached view may still be attached to the container it had before. Android does not
        // allow a view to have two parents, so it is detached here before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Re-armed on every call, including when the cached view is reused, so the next
        // progressLogic call reloads all sections.
        isPrepared = true;
        return rootView;
    }

    @Override
    protected void initView(View v) {


        // Created once with the host activity and only shown later, when the write icon is tapped.
        writeDialog = new WriteDialog(this.getActivity());

        swipeToRefresh = (CustomSwipeToRefresh) v.findViewById(R.id.fragment_read_refresh);

        myGridView = (CustomGridView) v.findViewById(R.id.fragment_read_grid);

        hotListView = (LinearListView) v.findViewById(R.id.fragment_read_hot_list);
        authorListView = (LinearListView) v.findViewById(R.id.fragment_read_author_list);
        allSubjectView = v.findViewById(R.id.fragment_read_all_subject_view);
        subjectListView = (LinearListView) v.findViewById(R.id.fragment_read_subject_list);

        allCategoryView = v.findViewById(R.id.fragment_read_all_category_view);
        read24HourView = v.findViewById(R.id.fragment_read_24_hour_view);

        writeImageView = (ImageView) v.findViewById(R.id.fragment_read_write_img);


        chTitleTextView = (TextView) v.findViewById(R.id.fragment_center_title_bar_ch_title);
        enTitleTextView = (TextView) v.findViewById(R.id.fragment_center_title_bar_en_title);
        backView = v.findViewById(R.id.fragment_center_title_bar_back_view);

        moreAuthorView = v.findViewById(R.id.fragment_read_home_all_popular_view);

        chTitleTextView.setText("阅读");
        enTitleTextView.setText("READING");


    }

    @Override
    protected void setListener() {
        // Each of these views is matched by its id in onClickEvent; the refresh layout instead
        // reports to onRefresh.
        allSubjectView.setOnClickListener(this);
        allCategoryView.setOnClickListener(this);
        read24HourView.setOnClickListener(this);
        swipeToRefresh.setOnRefreshListener(this);
        writeImageView.setOnClickListener(this);
        backView.setOnClickListener(this);
        moreAuthorView.setOnClickListener(this);


    }

    @Override
    protected void progressLogic() {
        // The flag is cleared before the requests start, so a second call before the view is
        // recreated sends no duplicate requests.
        if (isPrepared) {
            isPrepared = false;
            getCategory();
            getSubjectList();
            getHotArticle();
            getAnchorList();
        }
    }

    @Override
    protected void onClickEvent(View v) {
        // The subject list and author list screens both get extra_type 1. The 24-hour entry
        // instead passes 100 together with a display name, and logs an analytics event before
        // opening the list.
        switch (v.getId()) {
            case R.id.fragment_center_title_bar_back_view:
                // Closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
            case R.id.fragment_read_write_img:
                writeDialog.show();
                break;
            case R.id.fragment_read_home_all_popular_view:
                Intent intent3 = new Intent(getActivity(), MoreAuthorActivity.class);
                intent3.putExtra("extra_type", 1);
                startActivity(intent3);
                break;
            case R.id.fragment_read_all_category_view:
                Intent intent2 = new Intent(getActivity(), ReadCategoryActivity.class);
                startActivity(intent2);
                break;
            case R.id.fragment_read_all_subject_view:
                Intent intent1 = new Intent(getActivity(), SubjectListActivity.class);
                intent1.putExtra("extra_type", 1);
                startActivity(intent1);
                break;
            case R.id.fragment_read_24_hour_view:
                // The same label is sent as the analytics type and as the list title, so both stay
                // in step if it changes.
                HashMap<String, String> map = new HashMap<>();
                map.put("type", "24小时写作");
                AnalyticsUtil.trackEvent("pk4_read_index_type", map);
                Intent intent = new Intent(this.getActivity(), ReadListActivity.class);
                intent.putExtra("extra_type", 100);
                intent.putExtra("extra_name", "24小时写作");
                startActivity(intent);
                break;
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    @Override
    public void onPageSelected(int position) {

        setCurDot(position % carouselInfos.size());


    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onRefresh() {
        // This runs the same four requests as the first load. Only the author request's onFinish
        // stops the refresh spinner.
        getCategory();
        getSubjectList();
        getHotArticle();
        getAnchorList();
    }







    /**
     * Loads the category grid. A failed request is ignored, and a successful response with no
     * entries leaves the current grid adapter as it was. Only an error reported by the server is
     * shown, as a toast.
     */
    private void getCategory() {
        RequestParams params = new RequestParams();
        NetworkUtils.checkNetwork();
        ApiClient.get("https://api5.readapp.example/version5.0/read/typeInfos.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                // Any parse error or unexpected JSON shape is caught and only printed, so a
                // malformed response never changes the grid.
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        // The data field is a JSON string that is parsed a second time into typed
                        // items.
                        List<ReadCategoryInfo> readCategoryInfos = JSON.parseArray(resultInfo.getData(), ReadCategoryInfo.class);
                        if (readCategoryInfos != null && readCategoryInfos.size() > 0) {
                            myGridView.setAdapter(new ReadCategoryGridAdapter(getActivity(), readCategoryInfos));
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
     * Requests only the first page, three subjects. Unlike the other sections, an error reported
     * by the server here is not shown to the user.
     */
    private void getSubjectList() {
        RequestParams params = new RequestParams();
        NetworkUtils.checkNetwork();
        // pageNum 1 with pageSize 3 asks for exactly the first three subjects; there is no paging
        // beyond that on this screen.
        params.put("pageNum", 1);
        params.put("pageSize", 3);
        ApiClient.get("https://api5.readapp.example/version5.0/article/listOfSubject.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        List<SubjectInfo> subjectInfos = JSON.parseArray(resultInfo.getData(), SubjectInfo.class);
                        if (subjectInfos != null && subjectInfos.size() > 0) {
                            subjectListView.setAdapter(new SubjectListAdapter(getActivity(), subjectInfos, 1));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches three recommended articles from page one. The hot list is replaced only when the
     * parsed list has at least one item.
     */
    private void getHotArticle() {
        RequestParams params = new RequestParams();
        params.put("pageNum", 1);
        params.put("pageSize", 3);
        ApiClient.get("https://api5.readapp.example/version5.0/read/listOfRecommendArticle.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        List<ContentInfo> contentInfos = JSON.parseArray(resultInfo.getData(), ContentInfo.class);

                        if (contentInfos != null && contentInfos.size() > 0)
                            hotListView.setAdapter(new ReadHotAdapter(getActivity(), contentInfos));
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
     * Loads three suggested authors from a random page, so a load or refresh can show different
     * people each time.
     */
    private void getAnchorList() {

        RequestParams params = new RequestParams();

        Random random = new Random();
        // nextInt(34) returns 0 to 33, and 0 is mapped to 1, so the page is always 1 to 33. Page 1
        // is twice as likely as any other, since both a draw of 0 and a draw of 1 request it.
        int i = random.nextInt(34);
        if (i == 0) {
            i = 1;
        }
        params.put("pageNum", i);
        params.put("pageSize", 3);
        // The type value 1 matches the extra_type the "more authors" screen is opened with.
        params.put("type", 1);
        ApiClient.get("https://api5.readapp.example/version5.0/pub/interested.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        List<OtherUser> userInfos = JSON.parseArray(resultInfo.getData(), OtherUser.class);
                        authorListView.setAdapter(new UserInfoAdapter(getActivity(), userInfos, 3));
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
                swipeToRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                isCycle = true;
                break;
            default:
                isCycle = false;
                break;
        }
        return false;
    }


    /**
     * 初始化导航圆点
     */
    private void initPoint() {
        points = new ImageView[carouselInfos.size()];
        ImageView imageView;
        if (linearLayout.getChildCount() > 0)
            linearLayout.removeAllViews();
        for (int i = 0; i < carouselInfos.size(); i++) {
            imageView = new ImageView(getActivity());
            imageView.setImageResource(R.drawable.pager_dot_selector);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    DensityUtil.dpToPx(getActivity(), 4.0f), 1.0f);
            imageView.setLayoutParams(params);
            linearLayout.addView(imageView);
            points[i] = imageView;
            points[i].setEnabled(false);
            points[i].setTag(i);
        }
        currentIndex = 0;
        points[currentIndex].setEnabled(true);
    }

    /**
     * 设置当前点
     */
    private void setCurDot(int positon) {
        // Ignores a position outside the dot range or equal to the current dot. Enabling the new
        // dot and disabling the old one then leaves a single dot enabled.
        if (points == null || positon < 0 || positon > carouselInfos.size() - 1 || currentIndex == positon) {
            return;
        }
        points[positon].setEnabled(true);
        points[currentIndex].setEnabled(false);
        currentIndex = positon;
    }
}
