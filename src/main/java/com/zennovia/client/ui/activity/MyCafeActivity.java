/*
 * Shows one user's profile page: a header with cover image, avatar, counters, badges and a
 * collection grid, above a paged list of that user's feed posts. On start, progressLogic registers
 * receivers, resolves the uid from the intent or the logged-in user, then requests profile info,
 * collections (page size 3) and the first feed page, whose responses may arrive in any order.
 * Later feed pages come from loadMore, which sends the last item's content id as the minId cursor;
 * isLoading and hasMore decide when a request is allowed. Broadcast receivers reload the feed, the
 * collections or the header when other screens send matching actions, and onDestroy unregisters
 * them. Pulling the list down at its top stretches the cover image, which animates back on
 * release.
 */
package com.zennovia.client.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.login.YWLoginState;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.FavoritesAdapter;
import com.zennovia.client.adapter.HomeFeedListAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CafeInfo;
import com.zennovia.client.model.CollInfo;
import com.zennovia.client.model.CountInfo;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.ui.dialog.WriteDialog;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.NumberFormatUtil;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.view.CustomGridView;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人中心   cafe
 *
 */
public class MyCafeActivity extends BaseActivity implements View.OnLongClickListener,View.OnTouchListener,AbsListView.OnScrollListener,LoadMore{

    /**
     * Holds the inflated profile header as a header view, the feed items, and the load-more footer
     * managed by footUpdate.
     */
    private LoadMoreListView loadMoreListView;

    /**
     * Carries the uid to show; when it is absent or empty, getIntentData falls back to the
     * logged-in user's uid.
     */
    public static final String EXTRA_ID = "extra_id"; // 个人cafe不需要传递id
    /**
     * On this action, getEssays runs again and the collection grid gets a new adapter.
     */
    public static final String ACTION_UPDATE_ESSAY = "com.zennovia.update.essay";
    /**
     * On this action, the paging state is cleared and the feed is fetched again from the first
     * page.
     */
    public static final String ACTION_UPDATE_FEED = "com.zennovia.update.feed";
    /**
     * Key of the serialized CafeInfo that MyReceiver reads from "new_cafe" broadcasts.
     */
    public static final String EXTRA_CAFE = "extra_cafe";
    private static final String TAG = MyCafeActivity.class.getSimpleName();
    /**
     * Starts true, so loadMore does nothing before the first request finishes. Each request sets
     * it true when it starts and false in onFinish.
     */
    private boolean isLoading = true; //记录页面是否在加载中
    private View backView;
    private HomeFeedListAdapter adapter;
    private View listViewHead;
    private MyReceiver myReceiver;
    private ImageView NJImageView;
    private ImageView authorImageView;
    private ImageView singerImageView;
    private ImageView photographerImageView;
    private ImageView illustratorImageView;
    private ImageView designerImageView;
    /**
     * Set at the end of initView and cleared in progressLogic, so receiver registration and the
     * first fetches happen once per instance.
     */
    private boolean isPrepared;
    private ImageView imageView; // 背景图片
    private TextView nameTextView;
    private TextView descTextView;
    private TextView essayViewNameTextView;
    private CustomGridView essayGridView;
    private View emptyEssayView;
    private View allEssayView;
    private View fansView;
    private View followView;
    private View visitorView;
    private ImageView createEssayImageView;
    private ImageView followImageView;
    private CircleImageView headImageView; // 头像
    private TextView followCountTextView;
    private TextView fansCountTextView;
    private TextView visitorCountTextView;

    private TextView titleTextView;
    private ImageView writeImageView; // 写信图标
    private ImageView timeLineImageView;
    private ImageView setImageView; // 设置图标
    private View titleButtonView;
    /**
     * Paging cursor sent as minId: the content id of the last loaded feed item, or null for the
     * first page.
     */
    private String id;
    /**
     * The profile being shown. It is compared with the logged-in uid to decide isMyself.
     */
    private String uid;
    /**
     * Set true after any non-empty page and false after an empty one. loadMore only requests more
     * while it is true.
     */
    private boolean hasMore;
    /**
     * The most recently parsed feed page. After the first page, allData is this same list object,
     * so later pages are appended to it.
     */
    private List<NewFeedItemInfo> data;
    private List<NewFeedItemInfo> allData;
    private LoadMoreFooter footUpdate;
    private UpdateFeedBroadcastReceiver updateFeedBroadcastReceiver;
    private UpdateEssayBroadcastReceiver updateEssayBroadcastReceiver;
    /**
     * Last parsed collection list, handed to the grid adapter.
     */
    private List<CollInfo> essayData;
    /**
     * True when uid equals the logged-in user's uid. It selects the write dialog over chat and
     * controls which title buttons show.
     */
    private boolean isMyself;
    private View essayView;
    private CafeInfo cafeInfo;
    private View emptyFeedView;
    private View cafeUserViewCover;
    /**
     * Base size of the cover image for the pull zoom. Both stay 0 until the first touch at the
     * list top measures them.
     */
    private int dropZoomViewWidth;
    private int dropZoomViewHeight;
    private ImageView topImageView;
    /**
     * Y coordinate of the last ACTION_DOWN. Move distances are measured from it.
     */
    private float firstPosition = 0;
    private WriteDialog writeDialog;
    private TextView ringTextView;
    private View ringView;



    @Override
    protected int getLayoutResource() {
        return R.layout.activity_cafe;
    }


    @Override
    protected void initView() {
        initLoading();
        writeDialog = new WriteDialog(this);
        backView = findViewById(R.id.title_bar_back_view);
        timeLineImageView = (ImageView) findViewById(R.id.cafe_timeline_img);
        setImageView = (ImageView) findViewById(R.id.cafe_set_img);
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        writeImageView = (ImageView) findViewById(R.id.cafe_write_img);
        followImageView = (ImageView) findViewById(R.id.cafe_follow_img);
        topImageView = (ImageView) findViewById(R.id.fragment_topic_top_img);
        myReceiver = new MyReceiver();
        titleButtonView = findViewById(R.id.cafe_set_layout);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.fragment_cafe_time_flow_list);
        //-----------------------------listView头布局--------------------------------//
        listViewHead = LayoutInflater.from(this).inflate(R.layout.fragment_personal_head, null);
        // The header is added before any adapter is set; on older platform versions ListView
        // rejects addHeaderView after setAdapter.
        loadMoreListView.addHeaderView(listViewHead);
        cafeUserViewCover = listViewHead.findViewById(R.id.include_cafe_user_info_cover);
        imageView = (ImageView) listViewHead.findViewById(R.id.cafe_img);
        nameTextView = (TextView) listViewHead.findViewById(R.id.fragment_personal_head_name);
        descTextView = (TextView) listViewHead.findViewById(R.id.fragment_personal_desc);
        emptyEssayView = listViewHead.findViewById(R.id.fragment_persional_essays_no_essay_hint);
        allEssayView = listViewHead.findViewById(R.id.fragment_persional_essays_view);
        essayGridView = (CustomGridView) findViewById(R.id.fragment_persional_essays_list);
        fansView = listViewHead.findViewById(R.id.fragment_personal_fans_layout);
        followView = listViewHead.findViewById(R.id.fragment_personal_follow_layout);
        visitorView = listViewHead.findViewById(R.id.fragment_personal_visitor_layout);
        createEssayImageView = (ImageView) listViewHead.findViewById(R.id.fragment_persional_essay_create_eaasy);
        headImageView = (CircleImageView) listViewHead.findViewById(R.id.fragment_personal_head_img);
        followCountTextView = (TextView) listViewHead.findViewById(R.id.fragment_personal_follow_count_tx);
        fansCountTextView = (TextView) listViewHead.findViewById(R.id.fragment_personal_fans_count_tx);
        visitorCountTextView = (TextView) listViewHead.findViewById(R.id.fragment_personal_visitor_count_tx);
        NJImageView = (ImageView) listViewHead.findViewById(R.id.fragment_personal_nj_img);
        authorImageView = (ImageView) listViewHead.findViewById(R.id.fragment_personal_author_img);
        singerImageView = (ImageView) listViewHead.findViewById(R.id.fragment_personal_singer_img);
        photographerImageView = (ImageView) listViewHead.findViewById(R.id.fragment_personal_photographer_img);
        illustratorImageView = (ImageView) listViewHead.findViewById(R.id.fragment_personal_illustrator_img);
        designerImageView = (ImageView) listViewHead.findViewById(R.id.fragment_personal_designer__img);
        footUpdate = new LoadMoreFooter();
        // The footer gets this activity as its LoadMore callback, so reaching the end calls
        // loadMore.
        footUpdate.setup(loadMoreListView,LayoutInflater.from(this),this);
        essayView = listViewHead.findViewById(R.id.fragment_persional_essays);
        essayViewNameTextView = (TextView) findViewById(R.id.fragment_persional_essays_tx);
        // Marks the views as bound; progressLogic then performs its one-time setup.
        isPrepared = true;
        ringView = findViewById(R.id.include_cafe_user_ring_view);
        ringTextView = (TextView) findViewById(R.id.include_cafe_user_ring_textView);

    }

    @Override
    protected void setListener() {
        // Touch events on the list drive the pull-to-zoom of the cover image in onTouch.
        loadMoreListView.setOnTouchListener(this);
        backView.setOnClickListener(this);
        writeImageView.setOnClickListener(this);
        timeLineImageView.setOnClickListener(this);
        setImageView.setOnClickListener(this);
        followImageView.setOnClickListener(this);
        fansView.setOnClickListener(this);
        followView.setOnClickListener(this);
        visitorView.setOnClickListener(this);
        loadMoreListView.setLoadMoreListener(this);
        // Scroll callbacks reach onScroll, which toggles the back-to-top button.
        loadMoreListView.setMyScrollListener(this);
        allEssayView.setOnClickListener(this);
        createEssayImageView.setOnClickListener(this);
        headImageView.setOnClickListener(this);
        topImageView.setOnClickListener(this);
        descTextView.setOnClickListener(this);
        ringView.setOnClickListener(this);
        // A long press on the avatar opens the report dialog; a short press shows the avatar full
        // screen.
        headImageView.setOnLongClickListener(this);
    }

    @Override
    protected void progressLogic() {
        // registerBroadcast null-checks each receiver, so calling it on every progressLogic
        // registers each one once.
        registerBroadcast();
        if(isPrepared){
            isPrepared = false;

            // 注册广播接收者
            IntentFilter filter = new IntentFilter();
            filter.addAction("new_cafe");
            filter.addAction("user_login_complete");
            // MyReceiver is registered inside the isPrepared guard, so it is registered once.
            // onDestroy unregisters it.
            registerReceiver(myReceiver,filter);

            // Also starts getCafeInfo. It can finish the activity and leave uid empty, which the
            // next check catches.
            getIntentData();
            // 没有有效的uid时页面已关闭
            if(TextUtils.isEmpty(uid)){
                return;
            }
            getEssays();

            // The feed is fetched only when nothing is loaded yet, so a later progressLogic call
            // does not append a duplicate first page.
            if(allData == null || allData.size() == 0){
                getDataFromServer();
            }
        }
    }

    @Override
    protected void onClickEvent(View view) {
        HashMap<String, Object> data = new HashMap<>();

        switch (view.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;
            case R.id.cafe_timeline_img:
                // Opens the web page with type 3 and the profile's uid; the ring view case below
                // uses type 4 with the same uid.
                if(cafeInfo != null){
                    Intent intent = new Intent(this, MyWebViewActivity.class);
                    intent.putExtra("extra_type", 3);
                    intent.putExtra("extra_value", cafeInfo.getUserinfo().getUid());
                    startActivity(intent);
                }
                break;
            case R.id.cafe_set_img: // 设置
                if(cafeInfo != null){
                    Intent intent = new Intent(this, UserBasicInfoActivity.class); // 设置
                    intent.putExtra("extra_cafe", cafeInfo);
                    startActivity(intent);
                }
                break;
            case R.id.cafe_follow_img: // 关注
                // follow reads the target uid and the current follow state from cafeInfo, so it
                // needs the profile loaded.
                if(cafeInfo != null){
                    follow();
                }
                break;
            case R.id.cafe_write_img: // 写信、聊天
                if(cafeInfo != null){
                    // On your own profile the button opens the post dialog; on someone else's it
                    // opens a chat with that uid through the IM kit.
                    if(isMyself){
                        //发动态
                        writeDialog.show();
                    }else{
                        loginYW();
                    }
                }
                break;
            case R.id.fragment_topic_top_img: //回到顶部
                // Position 0 is the profile header, so this jumps to the very top.
                loadMoreListView.setSelection(0);
                break;
            case R.id.fragment_persional_essays_view: // 所有创建的片刊
                Intent intent = new Intent(this, FavoritesActivity.class);
                // Uses uid directly, so this works before cafeInfo arrives.
                intent.putExtra("extra_uid", uid);
                startActivity(intent);
                AnalyticsUtil.trackEvent("px4_personalcenter_mypianMagazine");
                break;
            case R.id.fragment_persional_essay_create_eaasy: // 添加创建片刊
                AnalyticsUtil.trackEvent("pk4_cafe_add_collection");
                intent = new Intent(this, AddEssaysActivity.class);
                startActivity(intent);
                AnalyticsUtil.trackEvent("px4_personalcenter_createpianMagazine");
                break;
            case R.id.fragment_personal_head_img: // 查看头像
                // The avatar URL comes from cafeInfo, so nothing opens until the profile has
                // loaded.
                if(cafeInfo == null) break;
                intent = new Intent(this, ImageActivity.class);
                intent.putExtra("position", 0); // 当前位置为0
                ArrayList<String> imageList = new ArrayList<>();
                imageList.add(cafeInfo.getUserinfo().getIcon());
                intent.putExtra("image_list", imageList);// 图片列表
                NetworkUtils.startActivity(MyCafeActivity.this, intent); // 跳转进入下一个页面
                break;
            case R.id.fragment_personal_desc:
                // Shows the description text currently displayed in a message dialog.
                DialogUtil.showMessageDialog(this,descTextView.getText().toString());
                break;
            case R.id.fragment_personal_follow_layout: // 跳转进入关注页面
                if(cafeInfo != null){
                    intent = new Intent(this,MyFollowActivity.class);
                    intent.putExtra("extra_id",cafeInfo.getUserinfo().getUid());
                    startActivity(intent);
                }

                break;
            case R.id.fragment_personal_fans_layout: // 跳转进入粉丝页面
                if(cafeInfo != null){
                    intent = new Intent(this,MyFansActivity.class);
                    intent.putExtra("extra_id",cafeInfo.getUserinfo().getUid());
                    startActivity(intent);
                }
                break;
            case R.id.fragment_personal_visitor_layout:// 跳转进入访客页面
                if(cafeInfo != null){
                    intent = new Intent(this,MyVisitorActivity.class);
                    // The visitor page receives the space id; the follow and fans pages receive
                    // the user's uid.
                    intent.putExtra("extra_id",cafeInfo.getSpaceid());
                    startActivity(intent);
                }


                break;
            case R.id.include_cafe_user_ring_view:
                if(cafeInfo == null) break;
                intent = new Intent(this, MyWebViewActivity.class);
                intent.putExtra("extra_type", 4);
                intent.putExtra("extra_value", cafeInfo.getUserinfo().getUid());
                startActivity(intent);
                AnalyticsUtil.trackEvent("px4_point");
                break;

        }
    }




    /**
     * 从intent中获取ID
     */
    private void getIntentData() {
        uid = getIntent().getStringExtra(EXTRA_ID);
        // An empty or missing extra means "my own cafe" when logged in. Otherwise a toast is
        // shown, the activity finishes, and uid stays empty so progressLogic stops.
        if(TextUtils.isEmpty(uid)){
            if(GlobalApp.mApp.isLogin()){
                uid = GlobalApp.mApp.getUserInfo().getUid();
            }else{
                ToastUtils.showToast(this,"参数错误");
                finish();
                return;
            }
        }
        // 判断是自己还是别人
        if(uid.equals(GlobalApp.mApp.getUserInfo().getUid())){
            isMyself = true;
            essayViewNameTextView.setText("我的片刊");
            setImageView.setVisibility(View.VISIBLE);
            writeImageView.setImageResource(R.drawable.ic_write);
            followImageView.setVisibility(View.GONE);
        }else{
            essayViewNameTextView.setText("TA的片刊");
            isMyself = false;
            setImageView.setVisibility(View.GONE);
            writeImageView.setImageResource(R.drawable.ic_cafe_message);
            followImageView.setVisibility(View.VISIBLE);
        }

        // 从服务器获取cafe数据
        getCafeInfo();
    }

    /**
     * 从服务器获取用户创建的片刊列表
     */
    private void getEssays(){
        isLoading = true;
        // 1、准备请求参数
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        // Asks the server for at most three collections for the header grid.
        params.put("pageSize", 3);
        // 2、提交到服务器
        ApiClient.post("https://api.app.example/version5.0/collection/listByUid.php",params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    //3、判断请求是否成功
                    ResultInfo info = JSON.parseObject(s,ResultInfo.class);
                    if(info.isSuccess()){
                        //4、解析数据
                        essayData = JSON.parseArray(info.getData(),CollInfo.class);
                        // 5、装配数据
                        if(isMyself){ // 说明是自己的片刊列表
                            essayView.setVisibility(View.VISIBLE);
                            if(essayData == null || essayData.size() == 0){ // 判断是不是会空指针报错
                                essayGridView.setVisibility(View.GONE);
                                emptyEssayView.setVisibility(View.VISIBLE);
                            }else{
                                emptyEssayView.setVisibility(View.GONE);
                                essayGridView.setVisibility(View.VISIBLE);
                                // 6、把数据放到GridView中
                                essayGridView.setAdapter(new FavoritesAdapter(MyCafeActivity.this, essayData, true));
                            }
                        }else{ // 说明是看别人的片刊  没数据的时候直接消失
                            if(essayData == null || essayData.size() == 0){ // 判断是不是会空指针报错
                                essayGridView.setVisibility(View.GONE);
                                emptyEssayView.setVisibility(View.GONE);
                                essayView.setVisibility(View.GONE);
                            }else{
                                essayView.setVisibility(View.VISIBLE);
                                essayGridView.setVisibility(View.VISIBLE);
                                emptyEssayView.setVisibility(View.GONE);
                                // 6、把数据放到GridView中
                                essayGridView.setAdapter(new FavoritesAdapter(MyCafeActivity.this, essayData, true));
                            }
                        }

                    }else{
                        // A server-side failure shows its error message; parse exceptions are only
                        // printed.
                        ToastUtils.showToast(MyCafeActivity.this, info.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or failure, so isLoading is released and loadSuccess
                // is called either way.
                isLoading = false;
                loadSuccess();
            }
        });
    }

    /**
     * 从服务器获取数据
     */
    private void getDataFromServer() {
        isLoading = true;
        // 1、封装参数
        RequestParams params = new RequestParams();
        // Requests the "owner" feed. minId is the paging cursor, null on the first page.
        params.add("flag", "owner"); // 获取动态
        params.add("minId",id);
        // uid is added only when viewing someone else; for your own profile the request carries no
        // uid.
        if(!uid.equals(GlobalApp.mApp.getUserInfo().getUid())){ // 说明是看别人的动态
            params.add("uid",uid);
        }
        // 2、提交请求
        ApiClient.get("https://api.app.example/version5.0/feed/getMyPost.php",params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    //3、判断请求是否成功
                    ResultInfo info = JSON.parseObject(s,ResultInfo.class);
                    if(info.isSuccess()){
                        //4、解析数据
                        data = JSON.parseArray(info.getData(),NewFeedItemInfo.class);
                        //5、装配数据
                        setListData();
                        // If the list is still empty, one empty-feed footer replaces any earlier
                        // one and the adapter is set to null. Once items exist, the footer is
                        // removed.
                        if(allData == null || allData.size() == 0){
                            if(emptyFeedView != null) loadMoreListView.removeFooterView(emptyFeedView);
                            emptyFeedView = LayoutInflater.from(MyCafeActivity.this).inflate(R.layout.view_empty_feed,null);
                            loadMoreListView.addFooterView(emptyFeedView);
                            loadMoreListView.setAdapter(null);
                        }else if(emptyFeedView != null){
                            loadMoreListView.removeFooterView(emptyFeedView);
                        }

                    }else{
                        ToastUtils.showToast(MyCafeActivity.this, info.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clears the loading flag after success or failure, so loadMore can retry after a
                // failed page.
                isLoading = false;
            }
        });
    }

    /**
     * 重新装配列表adapter数据
     */
    private void setListData() {
        if(data != null && data.size() != 0){
            // A null adapter means the first page, or the first page after a feed reset. allData
            // becomes the parsed list itself and a fresh adapter is attached.
            if(adapter == null){
                hasMore = true;
                allData = data;
                adapter = new HomeFeedListAdapter(this,allData);
                loadMoreListView.setAdapter(adapter);
                // hasMore stays true after any non-empty page, so the end is detected only by a
                // later empty page. Example: pages of 10, 10 and 0 items; the third response sets
                // hasMore false and shows the end footer.
                footUpdate.showLoading(); // 加载中
            }else{
                hasMore = true;
                // Later pages are appended to the list the adapter already holds, then the adapter
                // is told to redraw.
                allData.addAll(data);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading(); // 加载中
            }
        }else if(allData != null){
            // An empty page after earlier data marks the end and switches the footer to its end
            // state.
            hasMore = false;
            footUpdate.showEnd();
        } else {// 第一次没有数据
            // Empty first page: the footer is left alone, and getDataFromServer adds the
            // empty-feed view.
            hasMore = false;
        }
    }

    /**
     * 设置cafe信息中的数据
     */
    private void setData() {
        // Expects cafeInfo and its count and user objects to be present. getCafeInfo calls this
        // only after its null check on cafeInfo.
        CountInfo countInfo = cafeInfo.getCountInfo();
        UserInfo userinfo = cafeInfo.getUserinfo();
        titleTextView.setText(cafeInfo.getSpaceName());
        nameTextView.setText(userinfo.getUname());
        descTextView.setText(userinfo.getDesc());
        fansCountTextView.setText(String.valueOf(countInfo.getFans()));
        followCountTextView.setText(String.valueOf(countInfo.getStars()));
        visitorCountTextView.setText(String.valueOf(countInfo.getVisitors()));
        // Exceptions from image loading are printed, so the badge updates below still run.
        try {
            Glide.with(this).load(userinfo.getIcon()).into(headImageView);
            Glide.with(this).load(userinfo.getCoverimg()).placeholder(R.drawable.ic_default_personal).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //头像下的认证信息
        if(cafeInfo.getUserinfo().isAuthor()){// 是否是作家
            authorImageView.setVisibility(View.VISIBLE);
        }
        if(cafeInfo.getUserinfo().isNJ()){// 是否是NJ
            NJImageView.setVisibility(View.VISIBLE);
        }
        if(cafeInfo.getUserinfo().isMusician()){// 是否是歌手
            singerImageView.setVisibility(View.VISIBLE);
        }
        if(cafeInfo.getUserinfo().isCamerist()){// 是否是摄影师
            photographerImageView.setVisibility(View.VISIBLE);
        }
        if(cafeInfo.getUserinfo().isIllustrator()){ // 是否是插画师
            illustratorImageView.setVisibility(View.VISIBLE);
        }
        if(cafeInfo.getUserinfo().isDesigner()){ // 是否是设计师
            designerImageView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 从服务器获取CafeInfo数据
     */
    private void getCafeInfo() {
        // 1、封装请求参数
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        NetworkUtils.checkNetwork();
        // 2、提交请求到服务器
        ApiClient.post("https://api.app.example/version5.0/space/info.php",params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    //3、判断请求是否成功
                    ResultInfo info = JSON.parseObject(s,ResultInfo.class);
                    if(info.isSuccess()){
                        //4、解析数据
                        cafeInfo = JSON.parseObject(info.getData(),CafeInfo.class);
                        // A success result with empty data leaves the page as it was instead of
                        // crashing in setData.
                        if(cafeInfo != null){ // 防止得不到数据造成崩溃
                            // 5、显示title下的按钮
                            titleButtonView.setVisibility(View.VISIBLE);
                            // 别人的话，根据isFollowed判断是否关注
                            if(!isMyself){
                                // Any isFollowed value above 0 counts as followed. follow() uses
                                // the same test to choose its request.
                                if(cafeInfo.getIsFollowed() > 0 ){ // 说明已经关注了
                                    followImageView.setImageResource(R.drawable.ic_cafe_followed);
                                }else{
                                    followImageView.setImageResource(R.drawable.ic_cafe_follow);
                                }
                            }
                            // 6、设置显示的数据
                            ringTextView.setText(NumberFormatUtil.formatCount(cafeInfo.getCountInfo().getPoints()));
                            setData();
                        }
                    }else{
                        ToastUtils.showToast(MyCafeActivity.this, info.getErrorMsg());
                    }
                } catch (Exception e) {
                   e.printStackTrace();
                }
            }
        });
    }



    /**
     * 登录云旺后进入聊天页面
     */
    private void loginYW() {
        // Without an app login, only the not-logged-in dialog is shown. With no IM kit, nothing
        // happens.
        if(!GlobalApp.mApp.isLogin()){ // 如果没有登录
            DialogUtil.showNotLoginDialog(this);
        }else{
            if(GlobalApp.mApp.getIMKit() != null){
                YWLoginState loginState = GlobalApp.mApp.getIMKit().getIMCore().getLoginState(); //获得登录的状态
                // If the IM session is already logged in, the chat with the viewed uid opens
                // directly.
                if(loginState == YWLoginState.success){ // 已登录云旺
                    Intent conversationIntent = GlobalApp.mApp.getIMKit().getChattingActivityIntent(uid);
                    startActivity(conversationIntent);
                }else{
                    // The progress dialog stays up during the IM login and is dismissed in both
                    // the success and the error callback.
                    ProgressDialogUtil.show(this);
                    // The IM login uses the logged-in user's uid for both the user id and the
                    // password argument.
                    String userId = GlobalApp.mApp.getUserInfo().getUid();
                    String pwd = GlobalApp.mApp.getUserInfo().getUid();
                    YWLoginParam loginParam = YWLoginParam.createLoginParam(userId,pwd);
                    GlobalApp.mApp.getIMKit().getLoginService().login(loginParam, new IWxCallback() {
                        @Override
                        public void onSuccess(Object... results) {
                            ProgressDialogUtil.dismiss();
                            Intent intent = GlobalApp.mApp.getIMKit().getChattingActivityIntent(uid);
                            startActivity(intent);
                        }
                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onError(int errCode, String description) {
                            // On IM login error the dialog closes and no chat opens.
                            ProgressDialogUtil.dismiss();
                        }
                    });
                }
            }
        }
    }

    /**
     * 关注按钮
     */
    private void follow() {
        if(!GlobalApp.mApp.isLogin()){ // 如果没有登录
            DialogUtil.showNotLoginDialog(this);
        }else{
            RequestParams params = new RequestParams();
            NetworkUtils.checkNetwork();
            // The follow target is the profile's uid from cafeInfo.
            params.put("uid",cafeInfo.getUserinfo().getUid());
            // The current state picks the request: isFollowed above 0 sends unfollow, otherwise
            // follow.
            ApiClient.post(cafeInfo.getIsFollowed() > 0? "https://api.app.example/version5.0/attention/unfollow.php" : "https://api.app.example/version5.0/attention/follow.php",params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    ResultInfo info = JSON.parseObject(s,ResultInfo.class);
                    // On success the local state flips between 1 and 0 and the icon follows,
                    // without re-fetching the profile; the follower counts shown are not changed.
                    if(info.isSuccess()){ //  取消关注和关注的逻辑
                        if(cafeInfo.getIsFollowed() > 0){ // 说明是取消关注逻辑
                            cafeInfo.setIsFollowed(0);
                            followImageView.setImageResource(R.drawable.ic_cafe_follow);
                        }else{ // 关注逻辑
                            cafeInfo.setIsFollowed(1);
                            followImageView.setImageResource(R.drawable.ic_cafe_followed);
                            // 如果在黑名单中，移除
                            if(GlobalApp.mApp.getIMKit() != null && GlobalApp.mApp.getIMKit().getContactService().isBlackContact(cafeInfo.getUserinfo().getUid(),GlobalApp.APP_KEY)){ // 该联系人在黑名单中
                                GlobalApp.mApp.getIMKit().getContactService().removeBlackContact(cafeInfo.getUserinfo().getUid(),GlobalApp.APP_KEY, new IWxCallback() {
                                    @Override
                                    public void onSuccess(Object... result) {
                                        ToastUtils.showToast(MyCafeActivity.this,"已经此用户取消黑名单");
                                    }

                                    @Override
                                    public void onProgress(int progress) {

                                    }

                                    @Override
                                    public void onError(int errCode, String description) {

                                    }
                                });
                            }
                        }

                    }else{
                        ToastUtils.showToast(MyCafeActivity.this,info.getErrorMsg());
                    }

                }
            });
        }
    }

    /**
     * 注销广播接收者
     */
    @Override
    protected void onDestroy() {
        // Each receiver is null-checked, because progressLogic may not have created or registered
        // it before the activity is destroyed.
        if(myReceiver != null){
            unregisterReceiver(myReceiver);
        }
        if(updateFeedBroadcastReceiver != null){
            unregisterReceiver(updateFeedBroadcastReceiver);
        }
        if(updateEssayBroadcastReceiver != null){
            unregisterReceiver(updateEssayBroadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * 监听cafe信息广播接收者
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                // Replaces cafeInfo with the broadcast copy and refreshes the cover, title, name
                // and description. Avatar, counts and badges are not refreshed here.
                if(action.equals("new_cafe")){ // 接收到发布新cafe的广播  修改页面中的cafe信息
                    CafeInfo serializableExtra = (CafeInfo) intent.getSerializableExtra(EXTRA_CAFE);
                    Glide.with(MyCafeActivity.this).load(serializableExtra.getUserinfo().getCoverimg()).placeholder(R.drawable.ic_default_personal).into(imageView);
                    cafeInfo = serializableExtra;
                    titleTextView.setText(serializableExtra.getSpaceName());
                    nameTextView.setText(serializableExtra.getUserinfo().getUname());
                    descTextView.setText(serializableExtra.getUserinfo().getDesc());
                }
                // Only when the newly logged-in user owns the profile being shown does it replace
                // the user info in cafeInfo and reload the avatar.
                if(action.equals("user_login_complete")){ // 用户登录成功后更新头像等数据
                    if(GlobalApp.mApp.isLogin()){ // 判断用户是否登录
                        UserInfo userInfo = GlobalApp.mApp.getUserInfo();
                        if(uid.equals(userInfo.getUid())){
                            cafeInfo.setUserinfo(userInfo);
                            Glide.with(MyCafeActivity.this).load(userInfo.getIcon()).into(headImageView);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from either branch is printed, and the broadcast has no further
                // effect.
                e.printStackTrace();
            }
        }
    }

    /**
     * 注册广播接收者
     */
    private void registerBroadcast() {
        // Each receiver is created and registered once; the null checks make repeated calls do
        // nothing.
        if(updateFeedBroadcastReceiver == null){
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_UPDATE_FEED);
            updateFeedBroadcastReceiver = new UpdateFeedBroadcastReceiver();
            registerReceiver(updateFeedBroadcastReceiver,intentFilter);
        }
        if(updateEssayBroadcastReceiver == null){
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_UPDATE_ESSAY);
            updateEssayBroadcastReceiver = new UpdateEssayBroadcastReceiver();
            registerReceiver(updateEssayBroadcastReceiver,intentFilter);
        }
    }

    /**
     * 广播接收者 刷新动态列表
     */
    private class UpdateFeedBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ACTION_UPDATE_FEED)){
                // adapter与data置空后重新获取，否则setListData()会追加数据
                id = null;
                adapter = null;
                allData = null;
                getDataFromServer();
            }
        }
    }

    /**
     * 广播接收者 刷新片刊列表
     */
    private class UpdateEssayBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ACTION_UPDATE_ESSAY)){
                getEssays();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The back-to-top button shows once the first visible row is past 5 and hides below 5. At
        // exactly 5 it keeps its current state.
        if(firstVisibleItem > 5){
            topImageView.setVisibility(View.VISIBLE);
        }
        if(firstVisibleItem < 5){
            topImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Scroll offset reported by the hosted cafe lists: the back-to-top button shows once the
     * header has scrolled off (the offset then includes the list height).
     */
    public void scroll(int distance) {
        // Example: with a list 1500 px tall, a distance of 1600 shows the button and 1400 hides
        // it.
        topImageView.setVisibility(distance > loadMoreListView.getHeight() ? View.VISIBLE : View.GONE);
    }

    /**
     * 当前页面实现上拉加载更多
     */
    @Override
    public void loadMore() {
        // Skips the request while one is in flight or after an empty page has ended paging.
        if(!isLoading && hasMore){
            if (allData != null && allData.size() > 0) {
                // Example: if the last loaded item has content id "812", the next request sends
                // minId=812.
                id = allData.get(allData.size() - 1).getContent().getContentId();
                getDataFromServer();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Zoom handling applies only when the first row is at position 0 and its top is exactly 0,
        // so the list is at its very top.
        View c = loadMoreListView.getChildAt(0);
        if(loadMoreListView.getFirstVisiblePosition() == 0 && (c != null && c.getTop() == 0) ){
            // 获取背景图片的尺寸
            if(dropZoomViewWidth <= 0 || dropZoomViewHeight <= 0){
                dropZoomViewWidth = imageView.getMeasuredWidth();
                dropZoomViewHeight = imageView.getMeasuredHeight();
            }
            switch (event.getAction()){
                case MotionEvent.ACTION_MOVE :
                    // 计算手指移动了多少距离
                    float distance = event.getY() - firstPosition;
                    // 计算放大因子
                    float scale = distance * 0.6f;
                    int topMargin = (int) scale;
                    if(loadMoreListView.getFirstVisiblePosition() == 0 && (c != null && c.getTop() == 0) && topMargin > 0){
                        setZoom(topMargin + 1);
                        // Consuming the move stops the list from scrolling while the cover
                        // stretches.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    firstPosition = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    replyImage();
                    break;

            }
        }
        // All other events go on to the list's normal touch handling.
        return false;
    }

    /**
     * 回弹效果
     */
    public void replyImage(){
        // v is the extra width over the base. The animation lasts 50 ms per extra pixel; for
        // example, 61 px gives 3050 ms.
        final float v = imageView.getMeasuredWidth() - dropZoomViewWidth;
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(new float[]{0.0F, 1.0F}).setDuration((long) v * 50L);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = ((Float) animation.getAnimatedValue()).floatValue();
                // The zoom goes from v down to 0 as the animated fraction rises from 0 to 1,
                // returning the cover to its base size.
                setZoom(v - f * v);
            }
        });
        valueAnimator.start();
    }

    /**
     * 改变当前控件显示的大小
     */
    public void setZoom(float topMargin) { // 放大控件属性
        ViewGroup.LayoutParams layoutParams=imageView.getLayoutParams();
        // The width grows by topMargin and the height scales by the same ratio. Example: base
        // 1080x600 and margin 108 give width 1188 and height 600 * 1188 / 1080 = 660.
        layoutParams.width = (int) (dropZoomViewWidth + topMargin); // 在原来dropZoomViewWidth的基础上增加topMargin的距离
        layoutParams.height = (int) (dropZoomViewHeight * ((dropZoomViewWidth + topMargin) / dropZoomViewWidth)); //按长宽比例放大图片（高：宽 = dropZoomViewHeight:dropZoomViewWidth）
        imageView.setLayoutParams(layoutParams);
        // The same LayoutParams object goes to the cover overlay, so overlay and image keep
        // identical sizes.
        cafeUserViewCover.setLayoutParams(layoutParams);
    }


    /**
     * 长按举报用户
     * @param view
     * @return
     */
    @Override
    public boolean onLongClick(View view) {
        //添加弹框
        DialogUtil.showReportDialog(this,new DialogUtil.VerifyListener() {
            @Override
            public void sure(int position) {
                doReport();
            }
        });
        // Returning true consumes the long press, so the avatar's click handler does not also
        // fire.
        return true;
    }

    /**
     * 向服务器报告
     */
    private void doReport() {
        // Sends nothing until the profile and its user info have loaded.
        if(cafeInfo != null && cafeInfo.getUserinfo() != null ){


            RequestParams params = new RequestParams();
            // The report sends the profile's uid as contentid with type 4.
            params.put("contentid",cafeInfo.getUserinfo().getUid());
            params.put("type",4);
            ApiClient.post("https://api.app.example/version5.0/pub/report.php",params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    try {
                        ResultInfo resultInfo = JSON.parseObject(s,ResultInfo.class);
                        if(resultInfo.isSuccess()){ // 判断是否举报成功
                            ToastUtils.showToast(MyCafeActivity.this,"举报成功");
                        }else{
                            ToastUtils.showToast(MyCafeActivity.this,resultInfo.getErrorMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
