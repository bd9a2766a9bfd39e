/*
 * Shows one radio programme: a header with cover, author, play count and description, followed by
 * a paged list of its tracks in a pull-to-refresh list with a load-more footer. progressLogic and
 * each pull-to-refresh call loadDetail, which fetches the header data together with the first
 * page. Its success path drops any existing adapter, resets offset, fills the header and hands the
 * page to showList. Scrolling to the footer calls loadMore, which advances offset by pageSize and
 * has loadTingList fetch the next page for showList to append. tingList, newTingList, adapter and
 * offset are shared by these callbacks, and a null adapter is what tells showList to start a new
 * list rather than append.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennovia.client.R;
import com.zennovia.client.adapter.RadioAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.model.FmParticularsInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.view.CircleImageView;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import cz.msebera.android.httpclient.Header;

public class FMDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,LoadMore {
    /**
     * Query keys for the paging window: the index of the first item to return and the page length.
     */
    private static final String START_KEY = "start";
    private static final String LIMIT_KEY = "limit";
    private static final String TAG = FMDetailActivity.class.getSimpleName();

    private LoadMoreListView listView;
    private LoadMoreFooter footUpdate;
    private SwipeRefreshLayout refreshLayout;
    private View headView;
    private ImageView coverImage;
    private CircleImageView authorPhoto;
    private RelativeLayout authorLayout;
    private TextView authorName;
    private TextView playCountView;
    private TextView descriptionView;

    private RadioAdapter adapter;
    private List<TingInfo> tingList;
    private List<TingInfo> newTingList;
    /**
     * Read from the "radioId" intent extra in initView and sent as the radioid parameter of both
     * requests.
     */
    private String radioId = "";
    private FmParticularsInfo particularsInfo;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions;
    /**
     * offset is the start index of the last page asked for, and pageSize is both the page length
     * and the step. For example, the first page starts at 0, and loadMore moves offset to 10 and
     * asks for start 10, limit 10.
     */
    private int offset = 0;
    private int pageSize = 10;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_fm_detail;
    }

    @Override
    protected void initView() {
        radioId = getIntent().getStringExtra("radioId");
        listView = (LoadMoreListView)findViewById(R.id.fm_list);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.fm_refresh_view);

        headView = View.inflate(this, R.layout.include_adapter_fmdetail_head, null);
        coverImage = (ImageView)headView.findViewById(R.id.adapter_fmdetail_img);
        authorLayout = (RelativeLayout)headView.findViewById(R.id.adapter_fmdetail_author_btn);
        authorPhoto = (CircleImageView)headView.findViewById(R.id.adapter_fmdetail_author_photo_img);
        authorName = (TextView)headView.findViewById(R.id.adapter_fmdetail_author_name_tx);
        playCountView = (TextView)headView.findViewById(R.id.adapter_fmdetail_play_count_tx);
        descriptionView = (TextView)headView.findViewById(R.id.adapter_fmdetail_fm_desc_tx);

        // Cover images show ic_defaut while loading, on failure or for an empty URI, are cached in
        // memory and on disk, and are decoded as RGB_565, which takes two bytes per pixel instead
        // of four.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_defaut)
                .showImageOnFail(R.drawable.ic_defaut)
                .showImageOnLoading(R.drawable.ic_defaut)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();

        // The header is added before any adapter is set, which ListView requires on older Android
        // versions.
        listView.addHeaderView(headView);
        footUpdate = new LoadMoreFooter();
        // The footer reports load-more requests back to this activity through the LoadMore
        // interface.
        footUpdate.setup(listView, LayoutInflater.from(this), this);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title stays blank until updateHeader sets the programme title.
        getSupportActionBar().setTitle("");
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

    @Override
    protected void setListener() {
        refreshLayout.setOnRefreshListener(this);
        listView.setLoadMoreListener(this);
        // The author row uses this activity as its click listener, and onClickEvent handles its
        // id.
        authorLayout.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        loadDetail();
    }

    @Override
    protected void onClickEvent(View v) {
        // Until loadDetail has succeeded there is no author uid to open, so clicks are ignored.
        if(particularsInfo == null){
            return;
        }
        switch (v.getId()){
            case R.id.adapter_fmdetail_author_btn:
                Intent intent = new Intent(this,MyHomePageActivity.class);
                // The author's uid travels to MyHomePageActivity as the "uid" extra.
                intent.putExtra("uid",particularsInfo.getRadioInfo().getUserinfo().getUid());
                ActivityNavigator.startActivity(this,intent);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A successful reload drops the adapter and resets the offset so showList builds a fresh
        // list from page one instead of appending to the old one. showLoading undoes the
        // end-of-list state set by an earlier empty page.
        footUpdate.showLoading();
        loadDetail();
    }

    @Override
    public void loadMore() {
        // offset moves before the request, and loadTingList moves it back on failure so the same
        // page is asked for again. Example: offset 10 becomes 20 and start 20, limit 10 is
        // requested; a failure returns offset to 10.
        offset += pageSize;
        loadTingList();
    }

    private void loadDetail(){
        RequestParams params = new RequestParams();
        // The detail call always starts at item 0, whatever offset currently is, because its
        // result rebuilds the list from the first page.
        params.put(START_KEY, "0");
        params.put(LIMIT_KEY,""+pageSize);
        params.put("radioid",radioId);
        ApiClient.request("http://api2.example/ting/radio_detail", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The full loading state is used only for the first load; once a list exists, a
                // refresh shows just the swipe spinner.
                if(tingList == null){
                    loadingStart();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The spinner is stopped on every failure path; otherwise a pull-to-refresh would
                // keep spinning.
                refreshLayout.setRefreshing(false);
                loadFail();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString,ResultInfo.class);
                    if(resultInfo.isSuccess()){
                        particularsInfo = JSON.parseObject(resultInfo.getData(),FmParticularsInfo.class);
                        newTingList = particularsInfo.getList();
                        // Clearing tingList and notifying empties the rows on screen. If the new
                        // first page is empty, tingList stays non-null but empty, so showList
                        // shows the end-of-list footer instead of calling loadFail.
                        if(adapter != null){
                            tingList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        adapter = null;
                        offset = 0;
                        updateHeader();
                    }else {
                        ToastUtils.show(FMDetailActivity.this, resultInfo.getErrorMsg());
                        refreshLayout.setRefreshing(false);
                        loadFail();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    refreshLayout.setRefreshing(false);
                    loadFail();
                }
            }
        });
    }


    private void loadTingList(){
        RequestParams params = new RequestParams();
        params.put(START_KEY, "" + offset);
        params.put(LIMIT_KEY,""+pageSize);
        params.put("radioid",radioId);
        ApiClient.request("http://api2.example/ting/radio_detail_list", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Undo the offset step made by loadMore so the failed page can be retried.
                offset -= pageSize;
                footUpdate.showError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString,ResultInfo.class);
                    if(resultInfo.isSuccess()){
                        // The list endpoint returns a bare JSON array of tracks; since adapter
                        // already exists, showList appends them.
                        newTingList = JSON.parseArray(resultInfo.getData(),TingInfo.class);
                        showList();
                    }else {
                        ToastUtils.show(FMDetailActivity.this, resultInfo.getErrorMsg());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    offset -= pageSize;
                    footUpdate.showError();
                }
            }
        });
    }

    private void showList(){
        // There are three outcomes. A non-empty page either seeds a new adapter after loadDetail
        // or is appended. An empty page after a list exists marks the end of data. An empty first
        // page with no list counts as a failed load.
        if(newTingList != null && newTingList.size() != 0){
            if(adapter == null){
                tingList = newTingList;
                adapter = new RadioAdapter(this, tingList, radioId);
                listView.setAdapter(adapter);
                // The spinner is stopped here when a fresh adapter is built after
                // loadDetail.
                refreshLayout.setRefreshing(false);
            }else {
                // tingList is the list the adapter was built on, so adding to it and notifying
                // shows the new rows.
                tingList.addAll(newTingList);
                adapter.notifyDataSetChanged();
            }
            loadSuccess();
        }else {
            if(tingList != null){
                footUpdate.showEnd();
                refreshLayout.setRefreshing(false);
            }else {
                loadFail();
            }
        }
    }

    private void updateHeader(){
        if(particularsInfo != null){
            // The cover uses the shared options with placeholders; the author icon is loaded with
            // the loader's default options.
            imageLoader.displayImage(particularsInfo.getRadioInfo().getCoverimg(),coverImage,imageOptions);
            imageLoader.displayImage(particularsInfo.getRadioInfo().getUserinfo().getIcon(),authorPhoto);
            authorName.setText(particularsInfo.getRadioInfo().getUserinfo().getUname());
            // Concatenating with "" passes a String, so a numeric count is not read by
            // setText(int) as a string resource id.
            playCountView.setText(""+particularsInfo.getRadioInfo().getMusicvisitnum());
            descriptionView.setText(particularsInfo.getRadioInfo().getDesc());
            getSupportActionBar().setTitle(particularsInfo.getRadioInfo().getTitle());
        }
        // Called here so the list is built only after the header has been filled.
        showList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The home case falls through to the superclass handler after finishing.
                ActivityNavigator.finishActivity(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only the initial Back press closes the screen and consumes the event; repeats and other
        // keys go to the default handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            ActivityNavigator.finishActivity(this);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
