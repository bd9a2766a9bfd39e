/*
 * Shows one user's profile page: a header with cover, avatar, name, description, gender and action
 * buttons, above a list that switches between a paged feed tab and a circle tab listing fans,
 * interests and groups. onCreate builds the views, wires listeners, then loadProfile fetches the
 * profile; renderProfile decides whether the viewer is the owner and shows the first feed page
 * carried inside that profile. Later pages come from loadFeed through loadMore, and showFeed
 * either builds a new TodayAdapter or appends to feedList. profileInfo, isCircleTab, offset and
 * the two adapters are shared by all these paths, and a broadcast receiver registered in onCreate
 * and removed in onDestroy marks the playing song in the feed.
 */
package com.zennovia.client.ui.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennovia.client.R;
import com.zennovia.client.adapter.CircleGroupAdapter;
import com.zennovia.client.adapter.TodayAdapter;
import com.zennovia.client.adapter.UserGridAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CircleInfo;
import com.zennovia.client.model.ImageInfo;
import com.zennovia.client.model.ProfileInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TodayInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.util.ActivityNavigator;
import com.zennovia.client.util.BroadcastActions;
import com.zennovia.client.view.CircleImageView;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.ui.dialog.WriteDialog;
import com.zennovia.client.utils.DensityUtil;
import com.zennovia.client.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.selvanix.sdk.entities.OnlineSong;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * The activity is its own refresh, click, spinner, load-more and scroll listener, so one set of
 * callbacks serves both the fixed tab bar and the copy inside the list header.
 */
public class MyHomePageActivity extends FragmentActivity
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemSelectedListener,
        LoadMore, AbsListView.OnScrollListener {

    /**
     * 传递用户 ID UID 的参数
     */
    public static final String EXTRA_UID = "uid";

    /**
     * 全部
     */
    public static final String TYPE_ALL = "0";
    /**
     * 文章
     */
    public static final String TYPE_ARTICLE = "1";
    /**
     * Ting
     */
    public static final String TYPE_TING = "17";
    /**
     * 碎片
     */
    public static final String TYPE_SHARD = "2";
    /**
     * 话题
     */
    public static final String TYPE_TOPIC = "24";

    /**
     * Only assigned here; no method shown reads it.
     */
    private static final String TAG = MyHomePageActivity.class.getSimpleName();

    //请求参数
    private static final String PARAM_START = "start";
    /**
     * loadFeed sends offset and pageSize under PARAM_START and PARAM_LIMIT, so a request asks for
     * rows offset to offset + pageSize - 1.
     */
    private static final String PARAM_LIMIT = "limit";

    /**
     * Request codes passed to ActivityNavigator.startForResult and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_EDIT_INFO = 8;
    /**
     * Zero is the Android value of Activity.RESULT_CANCELED, so onActivityResult ignores a
     * cancelled editor before reading its data.
     */
    private static final int RESULT_NONE = 0;
    /**
     * Icon and cover edits both go to SetPhotoActivity; only this request code tells their results
     * apart.
     */
    private static final int REQUEST_ICON = 5;
    private static final int REQUEST_COVER = 3;

    //标题栏
    private RadioButton circleRadio, circleRadioBar;  //星球
    /**
     * Each tab control exists twice: the first of each pair is found in the activity layout (the
     * fixed bar), the second in selectedBarInclude, which scrolls with the list;
     * updateTabIndicator keeps both copies checked alike.
     */
    private RadioButton zennoviaRadio, zennoviaRadioBar; //瀑客
    /**
     * The fixed bar; onScroll shows it once the profile header has scrolled off, so the tabs stay
     * reachable.
     */
    private View selectedBar;                        //被选择的栏
    private ImageView selectedLineImg, selectedLineImgBar;    //被选择的栏下划线
    private RelativeLayout toolBar, toolBarBar;        //瀑客的工具栏
    private Spinner typeSpinner, typeSpinnerBar;    //下拉框
    private TextView typeTx, typeTxBar;        //类型显示
    /**
     * Position 0 is headerView and position 1 is selectedBarInclude; scroll restores use 1 to land
     * on the tab bar.
     */
    private LoadMoreListView listView;
    /**
     * Footer that loadFeed switches to loading and the callbacks switch to end once no more rows
     * are expected.
     */
    private LoadMoreFooter footUpdate;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Back-to-top button, shown by onScroll and hidden again when clicked.
     */
    private TextView topTv;
    /**
     * Lives inside noContentView, so it can be tapped only while the owner's empty feed is shown.
     */
    private LinearLayout recordBtn;
    //headerView
    private View headerView;
    /**
     * Cover image; tapping it opens the cover editor, but only for the owner.
     */
    private ImageView headImg;
    private CircleImageView myPhotoImg;
    private TextView myNameTx, myDescTx;                //名称、//描述
    private ImageView sexImg;                //性别图片
    private Button interestBtn;                //关注编辑
    private ImageButton emailBtn;                //邮件
    private ImageButton timelineBtn;            //时间线
    private ImageButton backBtn;                //返回
    /**
     * Doubles as "edit profile" for the owner and follow/unfollow for others; see onClick.
     */
    private ImageButton clickBtn;                //点击事件

    /**
     * Footer added only when the owner has no feed at all; holds recordBtn.
     */
    private View noContentView;  //瀑客-空View
    /**
     * Footer added when another user's first page is empty.
     */
    private View lazyFootView;  //底部
    /**
     * Second copy of the tab bar, added to the list as its second header.
     */
    private View selectedBarInclude;
    /**
     * Null means the next successful showFeed starts a new list; refresh, type change and tab
     * switch all null it so old rows are dropped.
     */
    private TodayAdapter todayAdapter;
    /**
     * Null means renderCircleInfo builds a new CircleGroupAdapter; otherwise the existing one is
     * set again.
     */
    private CircleGroupAdapter circleAdapter;
    private CircleInfo circleInfo;            //星球信息
    /**
     * Holds only the latest page returned, or the profile's embedded first page.
     */
    private List<TodayInfo> newFeedList;                //分页数据
    /**
     * Backs todayAdapter: the first page list itself becomes feedList, and later pages are
     * appended to it.
     */
    private List<TodayInfo> feedList;                    //feed 数据
    /**
     * getStringExtra returns null when the extra is absent, which replaces this empty default.
     */
    private String userId = "";                //用户ID
    //星球 Header 对象
    private GridView interestGrid, fansGrid;
    /**
     * Filled by renderCircleInfo from the relation totals.
     */
    private TextView fansCountTx, interestCountTx, groupCountTx;
    /**
     * Header for the circle tab; it is handed to CircleGroupAdapter instead of being added to the
     * list view.
     */
    private View circleHeadView;
    private ImageButton interestRightBtn, interestBtnCircle, joinBtn;
    /**
     * Row containers hidden together with their buttons when the matching relation list is empty.
     */
    private LinearLayout interestRightLayout, fansRightLayout, joinRightLayout;

    //滚动位置
    private int interestScrollPos;
    /**
     * fansScrollPos stores the feed tab's first visible position and interestScrollPos the circle
     * tab's, both saved when scrolling stops.
     */
    private int fansScrollPos;
    //图片加载
    private ImageLoader imageLoader;
    /**
     * Same loading settings as headOptions; only the placeholder drawable differs.
     */
    private DisplayImageOptions coverOptions;
    private DisplayImageOptions headOptions;
    //个人中心
    private ProfileInfo profileInfo;    //用户信息
    /**
     * Stays false when nobody is logged in, so an anonymous viewer always gets the other-user
     * layout.
     */
    private boolean isSelf;                 //是否是本人

    //全局广播接收者
    private SongChangeReceiver songReceiver;
    /**
     * Sent as the "type" parameter; onItemSelected changes it and loadMore and onRefresh reuse it.
     */
    private String currentType = TYPE_ALL;    //选择的类型
    //分页
    private int offset = 0;
    /**
     * loadMore adds pageSize to offset, so pages start at 0, 10, 20 and so on.
     */
    private int pageSize = 10;
    /**
     * Position 0 reloads only once this count is above 1: the first two position-0 selections,
     * from either spinner, just count up.
     */
    private int selectCount = 0;    //spinner 被选择的次数
    /**
     * False by default, so the page opens on the feed tab, matching the radios checked in
     * initViews.
     */
    private boolean isCircleTab;    //瀑客或者星球
    /**
     * Remembers whether topTv is shown so onScroll only changes visibility when crossing the
     * threshold.
     */
    private boolean showTopButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myhomepage_list);
        // Views must exist before initListeners attaches to them; loadProfile is asynchronous, so
        // the page first shows empty until its response arrives.
        initViews();
        initListeners();
        loadProfile();
        registerSongReceiver();
    }

    /**
     * Finds views in the activity layout, inflates the header, tab bar copy, circle header and
     * footers as detached views, then adds the two headers to the list in a fixed order.
     */
    private void initViews() {

        imageLoader = ImageLoader.getInstance();
        // RGB_565 keeps two bytes per pixel instead of four, halving bitmap memory at the cost of
        // alpha.
        headOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_head)
                                                  .showImageForEmptyUri(R.drawable.ic_default_head)
                                                  .showImageOnFail(R.drawable.ic_default_head).cacheOnDisc(true).cacheInMemory(true)
                                                  .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                                                  .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

        coverOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_defaut)
                                                  .showImageForEmptyUri(R.drawable.ic_defaut)
                                                  .showImageOnFail(R.drawable.ic_defaut).cacheOnDisc(true).cacheInMemory(true)
                                                  .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                                                  .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
        // The UID extra decides whose profile loadProfile requests.
        Intent it = this.getIntent();
        //获取传递过来的用户 ID
        userId = it.getStringExtra(EXTRA_UID);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        listView = (LoadMoreListView) findViewById(R.id.list);
        topTv = (TextView) findViewById(R.id.top_tv);
        //瀑客-空情况View
        noContentView = View.inflate(this, R.layout.include_mypage_no_content, null);
        //瀑客-底部View
        lazyFootView = View.inflate(this, R.layout.include_mypage_lazy_foot, null);
        recordBtn = (LinearLayout) noContentView.findViewById(R.id.mypage_record_btn);
        // selectedBar is the fixed bar; the radios, spinner, label and line found through the
        // activity below come from it, since the inflated copies are not attached yet.
        selectedBar = findViewById(R.id.include_myhomepage_selectedbar);
        //瀑客类型 Spinner
        typeSpinner = (Spinner) findViewById(R.id.mypianke_spinner);
        //瀑客类型文字
        typeTx = (TextView) findViewById(R.id.mypianke_type_tx);
        //选择栏
        circleRadio = (RadioButton) findViewById(R.id.mypage_circle_button);
        //选择事件
        circleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCircleTab = true;
                updateTabIndicator();
                switchTab();
            }
        });
        // The fixed bar's radios get their own listeners; the header copies go through onClick
        // instead, using the same view IDs.
        zennoviaRadio = (RadioButton) findViewById(R.id.mypage_zennovia_button);
        //选择事件
        zennoviaRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCircleTab must be set before updateTabIndicator and switchTab, which both
                // branch on it.
                isCircleTab = false;
                updateTabIndicator();
                switchTab();
            }
        });
        //获取选择栏下划线
        selectedLineImg = (ImageView) findViewById(R.id.mypage_selected_line_img);
        //获取工具栏
        toolBar = (RelativeLayout) findViewById(R.id.mypage_tool_bar);
        //设置宽度
        selectedLineImg.getLayoutParams().width = DensityUtil.getScreenWidth(this) / 2;
        //星球 Header View
        circleHeadView = View.inflate(this, R.layout.include_adapter_myciecle_head, null);
        //兴趣与我心动的
        interestGrid = (GridView) circleHeadView.findViewById(R.id.intrestGridView);
        //粉丝
        fansGrid = (GridView) circleHeadView.findViewById(R.id.fansGridView);
        //粉丝数量
        fansCountTx = (TextView) circleHeadView.findViewById(R.id.mycircle_fanscount_tx);
        //群组数量
        groupCountTx = (TextView) circleHeadView.findViewById(R.id.mycircle_groupcount_tx);
        //兴趣数量
        interestCountTx = (TextView) circleHeadView.findViewById(R.id.mycircle_intrest_tx);
        //兴趣--进入列表
        interestRightBtn = (ImageButton) circleHeadView.findViewById(R.id.mycircle_intrest_right_btn);
        //我心动的
        interestBtnCircle = (ImageButton) circleHeadView.findViewById(R.id.mycircle_intrest_btn);
        //我加入的
        joinBtn = (ImageButton) circleHeadView.findViewById(R.id.mycircle_join_btn);
        //粉丝--进入列表
        fansRightLayout = (LinearLayout) circleHeadView.findViewById(R.id.ll_fans_right);
        // These rows are hidden or shown by renderCircleInfo according to whether each relation
        // list has entries.
        interestRightLayout = (LinearLayout) circleHeadView.findViewById(R.id.ll_intrest_right);
        joinRightLayout = (LinearLayout) circleHeadView.findViewById(R.id.ll_join_right);
        //头部
        headerView = View.inflate(this, R.layout.activity_myhomepage, null);
        //返回按钮
        backBtn = (ImageButton) headerView.findViewById(R.id.myhomepage_back_btn);
        //头部被裁减图片
        headImg = (ImageView) headerView.findViewById(R.id.myhomepage_head_img);
        //头部个人照片
        myPhotoImg = (CircleImageView) headerView.findViewById(R.id.myhomepage_myself_photo_img);
        //个人名称
        myNameTx = (TextView) headerView.findViewById(R.id.myhomepage_myself_name_tx);
        //个人心情
        myDescTx = (TextView) headerView.findViewById(R.id.myhomepage_myself_desc_tx);
        //个人性别
        sexImg = (ImageView) headerView.findViewById(R.id.myhomepage_myself_sex_img);
        //编辑资料
        interestBtn = (Button) headerView.findViewById(R.id.myhomepage_interest_btn);
        //关注或编辑
        clickBtn = (ImageButton) headerView.findViewById(R.id.myhomepage_click_btn);
        //邮件
        emailBtn = (ImageButton) headerView.findViewById(R.id.myhomepage_email_btn);
        //时间线
        timelineBtn = (ImageButton) headerView.findViewById(R.id.myhomepage_timeline_btn);
        //include 栏
        selectedBarInclude = View.inflate(this, R.layout.include_myhomepage_selectedbar, null);
        //星球栏
        circleRadioBar = (RadioButton) selectedBarInclude.findViewById(R.id.mypage_circle_button);
        //瀑客栏
        zennoviaRadioBar = (RadioButton) selectedBarInclude.findViewById(R.id.mypage_zennovia_button);
        //工具栏
        toolBarBar = (RelativeLayout) selectedBarInclude.findViewById(R.id.mypage_tool_bar);
        //类型显示
        typeTxBar = (TextView) selectedBarInclude.findViewById(R.id.mypianke_type_tx);
        //类型选择
        typeSpinnerBar = (Spinner) selectedBarInclude.findViewById(R.id.mypianke_spinner);
        //选择栏下划线
        selectedLineImgBar = (ImageView) selectedBarInclude.findViewById(R.id.mypage_selected_line_img);
        //设置宽度
        selectedLineImgBar.getLayoutParams().width = DensityUtil.getScreenWidth(this) / 2;
        //选择栏
        zennoviaRadio.setChecked(true);
        // Both copies start on the feed tab, consistent with isCircleTab starting false.
        zennoviaRadioBar.setChecked(true);
        //加入头部
        listView.addHeaderView(headerView);
        //加入标题栏
        listView.addHeaderView(selectedBarInclude);
        // The footer is attached to listView here; later code only switches it between showLoading
        // and showEnd.
        footUpdate = new LoadMoreFooter();
        footUpdate.setup(listView, LayoutInflater.from(this), this);
        //清空适配器
        listView.setAdapter(null);
        // Runs last because it needs both spinners and both type labels found above.
        initSpinners();    //初始化spinner
    }

    /**
     * 初始化spinners
     */
    private void initSpinners() {
        //切换listener
        typeSpinner.setOnItemSelectedListener(this);
        // Both spinners share this listener, so choosing a type in either one reaches
        // onItemSelected, which updates both labels.
        typeSpinnerBar.setOnItemSelectedListener(this);
        //得到固定数组
        String[] data = getResources().getStringArray(R.array.spinner_zennovia);
        //构造 adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                                                                       R.layout.fragment_mypianke_spinner_item,
                                                                       data);
        //外观效果
        adapter.setDropDownViewResource(R.layout.fragment_mypianke_simle_spinner_dropdown);
        //设置 spinner
        typeSpinner.setAdapter(adapter);
        // One adapter serves both spinners; the array order must match the cases in
        // onItemSelected: all, Ting, shard, article, topic.
        typeSpinnerBar.setAdapter(adapter);
        //选中第一页
        typeSpinner.setSelection(0, true);
        // These initial position-0 selections are what selectCount keeps from triggering a reload.
        typeSpinnerBar.setSelection(0, true);
    }

    /**
     * 监听事件
     */
    private void initListeners() {
        //加载 Listener
        listView.setLoadMoreListener(this);
        //刷新 Listener
        refreshLayout.setOnRefreshListener(this);
        //监听滚动
        listView.setMyScrollListener(this);
        //监听 --- 所有控件按钮
        recordBtn.setOnClickListener(this);
        // Clicks from the header's own buttons and the tab bar copy all funnel into onClick and
        // pass its profile check.
        topTv.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        myPhotoImg.setOnClickListener(this);
        emailBtn.setOnClickListener(this);
        timelineBtn.setOnClickListener(this);
        clickBtn.setOnClickListener(this);
        headImg.setOnClickListener(this);
        // The header copy of the tabs is routed here, unlike the fixed copy, which has anonymous
        // listeners.
        zennoviaRadioBar.setOnClickListener(this);
        circleRadioBar.setOnClickListener(this);
        interestBtnCircle.setOnClickListener(this);
        interestRightBtn.setOnClickListener(this);
        joinBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resumed page to the analytics agent; each resume is paired with the onPause
        // report below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Wraps the avatar URL in a one-item ImageInfo list for the image viewer; ArrayList is
     * Serializable, so the cast succeeds.
     */
    private void showAvatarPreview(ProfileInfo profile) {

        ImageInfo avatar = new ImageInfo();
        avatar.setImgurl(profile.getUserinfo().getIcon());
        List<ImageInfo> list = new ArrayList<ImageInfo>();
        list.add(avatar);
        Intent intent = new Intent();
        intent.setClass(this, com.zennovia.client.ui.activity.ImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("image_list", (Serializable) list);
        intent.putExtras(bundle);
        ActivityNavigator.startActivity(MyHomePageActivity.this, intent);
    }

    @Override
    public void onClick(View view) {
        // Every click but back is ignored until loadProfile has stored a profile, because most
        // branches read profileInfo.
        if (profileInfo != null || view.getId() == R.id.myhomepage_back_btn) {
            switch (view.getId()) {
                // Only the owner may edit the cover; others' taps do nothing.
                case R.id.myhomepage_head_img:
                    if (isSelf) {
                        openCoverEditor();
                    }
                    break;
                case R.id.myhomepage_back_btn:
                    ActivityNavigator.back(this);
                    break;
                // The owner edits the avatar; anyone else gets a full view of it.
                case R.id.myhomepage_myself_photo_img:
                    if (isSelf) {
                        openIconEditor();
                    } else {    //点别人照片时显示照片
                        showAvatarPreview(profileInfo);
                    }
                    break;
                // For the owner this opens profile editing, whose result returns as
                // REQUEST_EDIT_INFO; for others it follows or unfollows, or sends an anonymous
                // viewer to login.
                case R.id.myhomepage_click_btn:
                    if (isSelf) {
                        //启动编辑页
                        Intent intent = new Intent(this, UserBasicInfoActivity.class);
                        ActivityNavigator.startForResult(this, intent, REQUEST_EDIT_INFO);
                    } else {
                        if (GlobalApp.mApp.isLogin()) {
                            toggleFollow();
                        } else {
                            Intent intent = new Intent(this, LoginActivity.class);
                            ActivityNavigator.start(this, intent);
                        }
                    }
                    break;
                // Opens a chat with this profile's user, passing the UID and name.
                case R.id.myhomepage_email_btn:
                    Intent intentEmail = new Intent(this, ChatActivity.class);
                    Bundle data = new Bundle();
                    data.putString("uid", profileInfo.getUserinfo().getUid());
                    data.putString("name", profileInfo.getUserinfo().getUname());
                    intentEmail.putExtras(data);
                    ActivityNavigator.start(this, intentEmail);
                    break;
                case R.id.myhomepage_timeline_btn:
                    Intent intentTimeline = new Intent(this, AboutHerActivity.class);
                    intentTimeline.putExtra("userinfo", profileInfo);
                    ActivityNavigator.start(this, intentTimeline);
                    break;
                // Hides the button and clears showTopButton so onScroll can show it again after
                // the next long scroll.
                case R.id.top_tv:    //回到顶部
                    topTv.setVisibility(View.GONE);
                    listView.setSelection(0);
                    showTopButton = false;
                    break;
                // The circle header buttons open the same list screen with "intrest", "fans" or
                // "group" as its type.
                case R.id.mycircle_intrest_right_btn:
                    openCircleList("intrest");
                    break;
                case R.id.mycircle_intrest_btn:
                    openCircleList("fans");
                    break;
                case R.id.mycircle_join_btn:
                    openCircleList("group");
                    break;
                // Header copy of the tabs; same steps as the fixed bar's listeners.
                case R.id.mypage_zennovia_button:    //点击 瀑客
                    isCircleTab = false;
                    updateTabIndicator();
                    switchTab();
                    break;
                case R.id.mypage_circle_button:    //点击 星球
                    isCircleTab = true;
                    updateTabIndicator();
                    switchTab();
                    break;
                // Only reachable from the owner's empty-feed footer.
                case R.id.mypage_record_btn:    //点击 录音
                    WriteDialog recordDialog = new WriteDialog(this);
                    recordDialog.show();
                    break;
            }
        }
    }

    /**
     * 打开封面编辑器
     */
    private void openCoverEditor() {
        // Type 1 marks a cover edit, type 0 an avatar edit; the current URL is passed so the
        // editor can show it.
        Intent intent = new Intent(this, SetPhotoActivity.class);
        intent.putExtra("url", profileInfo.getUserinfo().getCoverimg());
        intent.putExtra("type", 1);
        ActivityNavigator.startForResult(this, intent, REQUEST_COVER);
    }

    /**
     * 打开头像的编辑器
     */
    private void openIconEditor() {
        Intent intent = new Intent(this, SetPhotoActivity.class);
        intent.putExtra("url", profileInfo.getUserinfo().getIcon());
        intent.putExtra("type", 0);
        ActivityNavigator.startForResult(this, intent, REQUEST_ICON);
    }

    /**
     * 打开星球列表
     */
    private void openCircleList(String type) {
        // The list screen receives the type string and this profile's UID, not the viewer's.
        Intent intent = new Intent(this, MyPageHomeItemActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("uid", profileInfo.getUserinfo().getUid());
        ActivityNavigator.start(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-zero result code, including custom ones, falls through to the checks below.
        if (resultCode == RESULT_NONE) {
            return;
        }

        // Both image editors return the new URL under "iconurl"; a null or empty URL leaves the
        // current image in place.
        if (requestCode == REQUEST_ICON) {
            String url = data.getExtras().getString("iconurl");
            if (url != null && !url.equals("")) {
                imageLoader.displayImage(url, myPhotoImg, headOptions);
            }
        }
        if (requestCode == REQUEST_COVER) {
            String url = data.getExtras().getString("iconurl");
            if (url != null && !url.equals("")) {
                imageLoader.displayImage(url, headImg, coverOptions);
            }
        }
        if (requestCode == REQUEST_EDIT_INFO) {
            // The edit screen returns the updated UserInfo as a Serializable extra, and
            // bindUserInfo redraws the header from it.
            UserInfo info = (UserInfo) data.getExtras().getSerializable("userinfo");
            bindUserInfo(info);
        }
    }

    /**
     * 绑定编辑后的用户信息
     */
    private void bindUserInfo(UserInfo info) {
        // Gender 1 shows the male icon; any other value shows the female icon.
        myDescTx.setText(info.getDesc());
        myNameTx.setText(info.getUname());
        imageLoader.displayImage(info.getIcon(), myPhotoImg, headOptions);
        sexImg.setImageResource(
                info.getGender() == 1 ? R.drawable.ic_sex_male : R.drawable.ic_sex_female);
    }

    /**
     * 关注或取消关注
     */
    private void toggleFollow() {
        // The follow state decides the endpoint: followed calls unfollow, not followed calls
        // follow.
        if (GlobalApp.mApp.isLogin()) {
            RequestParams params = new RequestParams();
            params.put("auth", GlobalApp.mApp.getUserInfo().getAuth());
            params.put("staruids", profileInfo.getUserinfo().getUid());
            String url = profileInfo.isIsstar() ? "https://api.demo.example/attention/unfollow"
                                                        : "https://api.demo.example/attention/follow";
            // A network failure is silent and leaves the follow state and button unchanged.
            ApiClient.request(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                }

                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onSuccess(int arg0, Header[] arg1, String content) {
                    // On success the local flag is flipped instead of reloading the profile; for
                    // example a followed user becomes unfollowed and the button returns to the
                    // white-text "+ 关注" style.
                    try {
                        //解析结果数据
                        ResultInfo resultInfo = JSON.parseObject(content, ResultInfo.class);
                        //判断结果正确
                        if (resultInfo.isSuccess()) {
                            //改变状态
                            profileInfo.setIsstar(!profileInfo.isIsstar());
                            //显示
                            ToastUtils.show(MyHomePageActivity.this,
                                                      profileInfo.isIsstar() ? "谢谢关注 " : "取消关注成功");
                            //是否关注
                            interestBtn.setText(profileInfo.isIsstar() ? "已关注" : "+ 关注");
                            //根据字体颜色
                            interestBtn.setTextColor(profileInfo.isIsstar() ?
                                                             getResources().getColor(
                                                                     R.color.color_333333) :
                                                             getResources().getColor(
                                                                     R.color.color_FFFFFF));
                            //根据背景颜色
                            interestBtn.setBackgroundResource(
                                    profileInfo.isIsstar() ? R.drawable.ic_groupdetail_joinded :
                                    R.drawable.ic_groupdetail_join);
                        } else {
                            // A server refusal keeps the old state and shows its message.
                            ToastUtils.show(MyHomePageActivity.this,
                                                      resultInfo.getErrorMsg());    //显示错误信息
                        }
                    } catch (Exception e) {
                        //打印异常信息
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /*********************************        ↓ 加载数据、更新 UI ↓     ************************************/
    private void renderProfile() {
        // Runs only after loadProfile stored a profile; the first feed page arrives inside that
        // profile, so no separate first feed request is made here.
        if (profileInfo != null) {
            //判断是否当前用户的
            if (GlobalApp.mApp.isLogin()) {
                //是否是本人
                isSelf = GlobalApp.mApp.getUserInfo().getUid().equals(profileInfo.getUserinfo().getUid());
            }
            //依次 更新UI
            //更新我的瀑客
            newFeedList = profileInfo.getList();
            //我的瀑客昵称
            myNameTx.setText(profileInfo.getUserinfo().getUname());
            //获取图片连接
            String coverImg = profileInfo.getUserinfo().getCoverimg();
            //图片加载
            imageLoader.displayImage(coverImg, headImg, coverOptions);
            //照片加载
            ImageLoader.getInstance().displayImage(profileInfo.getUserinfo().getIcon(), myPhotoImg, headOptions);
            //本人
            if (isSelf) {
                //邮件消失
                emailBtn.setVisibility(View.GONE);
                //编辑图片
                interestBtn.setBackgroundResource(R.drawable.ic_gray_edit);
                //编辑资料
                interestBtn.setText("编辑资料");
                //渲染个人描述
                myDescTx.setText(profileInfo.getUserinfo().getDesc());
                //显示编辑资料按钮
                interestBtn.setVisibility(View.VISIBLE);
                //显示个人性别
                sexImg.setVisibility(View.VISIBLE);
                //按性别设置图片
                sexImg.setImageResource(profileInfo.getUserinfo().getGender() == 1 ?
                                                R.drawable.ic_sex_male :
                                                R.drawable.ic_sex_female);
                //检测是否没有数据
                if (newFeedList == null || newFeedList.size() == 0) {
                    //显示空的瀑客状态
                    showEmptyState();
                    // An owner with no feed gets the record prompt and stops here, skipping the
                    // generic empty footer below.
                    return;
                }
            } else {    //更新他人 UI
                // Another user's header shows follow state instead of the edit button and keeps
                // the mail button.
                renderOtherProfile();
            }
            // Reached by the owner with data and by any other user; only another user can still
            // arrive here with an empty list, which gets lazyFootView.
            if (newFeedList == null || newFeedList.isEmpty()) {
                footUpdate.showEnd();
                listView.addFooterView(lazyFootView);
            } else {
                //显示数据
                showFeed();
            }
        }
    }

    /**
     * Styles the follow button from isIsstar with the same texts, colours and backgrounds that
     * toggleFollow applies after a change.
     */
    private void renderOtherProfile() {
        myDescTx.setText(profileInfo.getUserinfo().getDesc());
        sexImg.setImageResource(profileInfo.getUserinfo().getGender() == 1 ?
                                        R.drawable.ic_sex_male :
                                        R.drawable.ic_sex_female);
        interestBtn.setText(profileInfo.isIsstar() ? "已关注" : "+ 关注");
        interestBtn.setTextColor(profileInfo.isIsstar() ? getResources().getColor(R.color.color_333333) :
                                         getResources().getColor(R.color.color_FFFFFF));
        interestBtn.setBackgroundResource(profileInfo.isIsstar() ?
                                                  R.drawable.ic_groupdetail_joinded :
                                                  R.drawable.ic_groupdetail_join);
        interestBtn.setVisibility(View.VISIBLE);
        sexImg.setVisibility(View.VISIBLE);
    }

    /**
     * 加载用户资料
     */
    private void loadProfile() {
        // The auth token is added only for a logged-in viewer, so an anonymous request carries
        // just the UID.
        RequestParams params = new RequestParams();
        if (GlobalApp.mApp.isLogin()) {
            params.put("auth", GlobalApp.mApp.getUserInfo().getAuth());    //设置授权
        }
        params.put(EXTRA_UID, userId);    //设置用户 ID
        ApiClient.request("https://api.demo.example/profile/info", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                ToastUtils.show(MyHomePageActivity.this, "加载失败");
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String content) {
                try {
                    //获取结果
                    ResultInfo resultInfo = JSON.parseObject(content, ResultInfo.class);
                    //解析数据
                    if (resultInfo.isSuccess()) {
                        // The profile is parsed from the result's data field before rendering; any
                        // parse error lands in the catch and leaves profileInfo null.
                        profileInfo = JSON.parseObject(resultInfo.getData(), ProfileInfo.class);
                        //渲染用户资料
                        renderProfile();
                    } else {    //请求结果失败
                        ToastUtils.show(MyHomePageActivity.this, resultInfo.getErrorMsg());    //显示错误信息
                    }
                } catch (Exception e) {
                    //打印异常信息
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 按类型加载 feed
     */
    private void loadFeed(final String type) {
        // Does nothing until the profile has loaded, since the UID comes from it.
        if (profileInfo != null) {
            // The footer shows loading before each request; showFeed and showEmptyState end it
            // when a page comes back empty.
            footUpdate.showLoading();
            RequestParams params = new RequestParams();
            params.put("type", type);    //类型
            params.put("uid", profileInfo.getUserinfo().getUid());
            params.put(PARAM_START, "" + offset);    //起始位置
            params.put(PARAM_LIMIT, "" + pageSize);
            //发送网络请求
            ApiClient.request("https://api.demo.example/profile/feed", params, new TextHttpResponseHandler() {
                // A failed request stops the refresh spinner but leaves the footer in its loading
                // state.
                @Override
                public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                    //停止刷新
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onSuccess(int arg0, Header[] arg1, String content) {
                    try {
                        //获取结果
                        ResultInfo resultInfo = JSON.parseObject(content, ResultInfo.class);
                        //解析数据
                        if (resultInfo.isSuccess()) {
                            // The page replaces newFeedList, and showFeed decides whether it
                            // starts a new list or extends feedList.
                            newFeedList = JSON.parseArray(resultInfo.getData(),
                                                                    TodayInfo.class);
                            //显示列表
                            showFeed();
                        } else {    //请求结果失败
                            ToastUtils.show(MyHomePageActivity.this, resultInfo.getErrorMsg());    //显示错误信息
                            refreshLayout.setRefreshing(false);
                            footUpdate.showEnd();
                        }
                    } catch (Exception e) {
                        //打印异常信息
                        e.printStackTrace();
                        refreshLayout.setRefreshing(false);
                        footUpdate.showEnd();
                    }
                }
            });
        }
    }

    /**
     * 显示数据
     */
    private void showFeed() {
        //检测是否没有数据
        if (newFeedList == null || newFeedList.size() == 0) {
            //列表数据不为空
            if (feedList != null) {
                // An empty page after earlier data means the end has been reached.
                footUpdate.showEnd();
            }
            //还没有适配器
            if (todayAdapter == null) {
                //置空列表数据
                listView.setAdapter(null);
                //列表底部
                footUpdate.showEnd();
                //刷新关闭
                refreshLayout.setRefreshing(false);
            }
            return;
        }
        //如果是第一次赋值
        if (todayAdapter == null) {
            //赋值引用
            feedList = newFeedList;
            //数据适配器
            todayAdapter = new TodayAdapter(this, feedList);
            // The first page's list object becomes feedList, so appending to feedList also grows
            // that same list.
            listView.setAdapter(todayAdapter);
            //数据刷新
            refreshLayout.setRefreshing(false);
            //判断需要默认位置
            if (selectedBar.getVisibility() == View.VISIBLE) {
                // If the fixed bar is showing, the user had scrolled past the header; the list
                // returns to the saved position, or to 1 (the tab bar header) when none was saved.
                listView.setSelection(fansScrollPos == 0 ? 1 : fansScrollPos);
            }
            //如果数据为空
            if (newFeedList.isEmpty()) {
                listView.addFooterView(lazyFootView);
                footUpdate.showEnd();
                return;
            }
        } else {
            // Later pages are appended, so with a page size of 10 the adapter holds 10, then 20,
            // then 30 rows.
            feedList.addAll(newFeedList);
            //刷新数据
            todayAdapter.notifyDataSetChanged();
        }
    }

    //分页加载
    @Override
    public void loadMore() {
        //只有加载瀑客的时候
        if (!isCircleTab) {
            //更新偏移量
            offset = offset + pageSize;
            //加载更多
            loadFeed(currentType);
        }
    }

    /*********************************        ↑ 更新  UI ↑     ************************************/

    //刷新数据
    @Override
    public void onRefresh() {
        // Nulling the adapter and resetting offset makes the reload start a fresh list from row 0.
        if (!isCircleTab) {    //如果是瀑客
            todayAdapter = null;
            offset = 0;    //重置偏移量
            loadFeed(currentType);
        } else {
            //如果是星球
            circleAdapter = null;
            // With circleAdapter null, renderCircleInfo builds a new adapter from the reloaded
            // data.
            loadCircleRelation();
        }
    }

    /*********************************        ↓ spinner 切换 ↓     ************************************/
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
        // Each case resets offset and todayAdapter before loading so the new type's rows replace
        // the old ones instead of being appended.
        switch (position) {
            case 0:    //全部
                // Selecting "all" reloads only after two earlier position-0 selections; before
                // that it only counts.
                if (selectCount > 1) {
                    offset = 0;
                    todayAdapter = null;
                    currentType = TYPE_ALL;
                    loadFeed(currentType);
                    typeTx.setText("全部");
                    typeTxBar.setText("全部");
                }
                // The count rises on every position-0 selection, including the ones that reload.
                selectCount++;
                break;
            case 1:    //Ting
                offset = 0;
                todayAdapter = null;
                currentType = TYPE_TING;
                loadFeed(currentType);
                typeTx.setText("Ting");
                typeTxBar.setText("Ting");
                break;
            case 2:    //碎片
                offset = 0;
                todayAdapter = null;
                currentType = TYPE_SHARD;
                loadFeed(currentType);
                typeTx.setText("碎片");
                typeTxBar.setText("碎片");
                break;
            case 3:    //文章
                offset = 0;
                todayAdapter = null;
                currentType = TYPE_ARTICLE;
                loadFeed(currentType);
                typeTx.setText("文章");
                typeTxBar.setText("文章");
                break;
            case 4:    //话题
                offset = 0;
                todayAdapter = null;
                currentType = TYPE_TOPIC;
                loadFeed(currentType);
                typeTx.setText("话题");
                typeTxBar.setText("话题");
                break;
        }
    }

    /**
     * No action; the current type stays as it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // 不用实现
    }

    /**
     * 显示空的 lazy状态
     */
    private void showEmptyState() {
        // Clears any adapter, hides the header copy of the type toolbar and shows the record
        // prompt as a footer.
        footUpdate.showEnd();
        listView.setAdapter(null);
        toolBarBar.setVisibility(View.GONE);
        listView.addFooterView(noContentView);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Positions are saved only when scrolling stops, per tab, and reused when that tab's
        // adapter is next built.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (isCircleTab) {
                interestScrollPos = listView.getFirstVisiblePosition();
            } else {
                fansScrollPos = listView.getFirstVisiblePosition();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Position 0 is the profile header; once it is off screen the fixed tab bar takes over
        // from the scrolled copy.
        if (firstVisibleItem >= 1) {
            selectedBar.setVisibility(View.VISIBLE);
        } else {
            selectedBar.setVisibility(View.GONE);
        }
        // The back-to-top button appears past row 10 and hides below row 10; at exactly 10 nothing
        // changes, and the circle tab never toggles it.
        if (firstVisibleItem > 10 && !showTopButton && !isCircleTab) {
            topTv.setVisibility(View.VISIBLE);
            showTopButton = true;
        }
        if (firstVisibleItem < 10 && showTopButton && !isCircleTab) {
            topTv.setVisibility(View.GONE);
            showTopButton = false;
        }
    }

    /*********************************        ↓ 切换栏目 ↓     ***********************************/

    /**
     * 切换栏目
     */
    private void switchTab() {
        // The circle tab hides the feed toolbars and footers; the circle header is removed from
        // the list in both branches because it is only used through CircleGroupAdapter.
        if (isCircleTab) {    //如果是星球
            toolBar.setVisibility(View.GONE);
            toolBarBar.setVisibility(View.GONE);
            noContentView.setVisibility(View.GONE);
            listView.removeHeaderView(circleHeadView);
            lazyFootView.setVisibility(View.GONE);
            listView.setAdapter(null);
            footUpdate.showEnd();
            offset = 0;    //重置偏移量
            circleAdapter = null;
            loadCircleRelation();
        } else {    //如果是瀑客
            toolBar.setVisibility(View.VISIBLE);
            noContentView.setVisibility(View.VISIBLE);
            toolBarBar.setVisibility(View.VISIBLE);
            lazyFootView.setVisibility(View.VISIBLE);
            listView.removeHeaderView(circleHeadView);
            listView.setAdapter(null);
            // The feed branch shows loading at once and clears the adapter, so the list is empty
            // until loadFeed returns.
            footUpdate.showLoading();
            offset = 0;    //重置偏移量
            todayAdapter = null;
            loadFeed(currentType);
        }
    }

    /**
     * 更新 Tab 指示器
     */
    private void updateTabIndicator() {
        // The line spans the full screen and padding on one side pushes its content into one half;
        // on a 1080-pixel screen the circle tab gets 540 pixels of left padding (right half), the
        // feed tab 540 of right padding (left half).
        int margin = 0;
        //获取屏幕宽度
        int width = DensityUtil.getScreenWidth(this);
        if (isCircleTab) {    //如果是星球
            zennoviaRadio.setChecked(false);
            zennoviaRadioBar.setChecked(false);
            circleRadioBar.setChecked(true);
            circleRadio.setChecked(true);
            selectedLineImgBar.getLayoutParams().width = width;
            selectedLineImgBar.setPadding(width / 2, 0, margin, 0);
            selectedLineImg.getLayoutParams().width = width;
            selectedLineImg.setPadding(width / 2, 0, margin, 0);
        } else {    //如果是瀑客
            circleRadio.setChecked(false);
            circleRadioBar.setChecked(false);
            zennoviaRadio.setChecked(true);
            zennoviaRadioBar.setChecked(true);
            selectedLineImgBar.getLayoutParams().width = width;
            selectedLineImgBar.setPadding(margin, 0, width / 2, 0);
            selectedLineImg.getLayoutParams().width = width;
            selectedLineImg.setPadding(margin, 0, width / 2, 0);
        }
    }
    /*********************************        ↑ 切换栏目 ↑     ***********************************/

    /*********************************        ↓ 星球提取数据 ↓  ***********************************/

    /**
     * 加载星球关系数据
     */
    private void loadCircleRelation() {
        // Needs the loaded profile for the UID; sends no auth token.
        if (profileInfo != null) {
            RequestParams params = new RequestParams();
            params.put("uid", profileInfo.getUserinfo().getUid());    //用户 ID
            //发送网络请求
            ApiClient.request("https://api.demo.example/profile/relation", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                    //停止刷新
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onSuccess(int arg0, Header[] arg1, String content) {
                    try {
                        //获取结果
                        ResultInfo resultInfo = JSON.parseObject(content, ResultInfo.class);
                        //解析数据
                        if (resultInfo.isSuccess()) {
                            circleInfo = JSON.parseObject(resultInfo.getData(), CircleInfo.class);
                            //渲染星球内容
                            renderCircleInfo();
                        } else {    //请求结果失败
                            ToastUtils.show(MyHomePageActivity.this, resultInfo.getErrorMsg());    //显示错误信息
                        }
                    } catch (Exception e) {
                        //打印异常信息
                        e.printStackTrace();
                        // A parse error stops refreshing, while a server refusal only shows its
                        // message.
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    /**
     * 注册全局播放条变换接收监听
     */
    private void registerSongReceiver() {
        //注册广播事件
        IntentFilter filter = new IntentFilter();
        // Only the song-change action is filtered, and onReceive checks it again.
        filter.addAction(BroadcastActions.ACTION_SONG_CHANGE);
        //添加到全局接收器
        songReceiver = new SongChangeReceiver();
        //接收监听
        registerReceiver(songReceiver, filter);
    }

    /**
     * 歌曲结束或开始播放
     */
    private class SongChangeReceiver extends BroadcastReceiver {
        /**
         * Stores the new song ID in the feed adapter and redraws it; with no feed adapter yet the
         * broadcast is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastActions.ACTION_SONG_CHANGE)) {
                //重新赋值当前在播
                OnlineSong song = (OnlineSong) intent.getExtras()
                                               .getSerializable(BroadcastActions.EXTRA_SONG);
                if (todayAdapter != null) {
                    //设置当前在播的ID
                    todayAdapter.setSongId(song.getSongId());
                    //刷新列表
                    todayAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(songReceiver);
    }

    /**
     * 渲染 Circle 数据
     */
    private void renderCircleInfo() {
        // Position 1 is the tab bar header, used when no circle scroll position has been saved.
        int defaultPosition = 1;
        if (circleInfo != null) {
            // Totals show with counters appended: people for fans and interests, items for groups.
            fansCountTx.setText(circleInfo.getFtotal() + "人");
            groupCountTx.setText(circleInfo.getGtotal() + "个");
            interestCountTx.setText(circleInfo.getStotal() + "人");
            // Each relation list hides its entry row, button and grid when it is null or empty.
            if (circleInfo.getFlist() == null || circleInfo.getFlist().size() == 0) {
                fansRightLayout.setVisibility(View.GONE);
                interestBtnCircle.setVisibility(View.GONE);
                fansGrid.setVisibility(View.GONE);
            } else {
                fansRightLayout.setVisibility(View.VISIBLE);
                interestBtnCircle.setVisibility(View.VISIBLE);
                fansGrid.setVisibility(View.VISIBLE);
                fansGrid.setAdapter(new UserGridAdapter(circleInfo.getFlist(), this));    //绑定数据
            }
            if (circleInfo.getSlist() == null || circleInfo.getSlist().size() == 0) {
                interestRightLayout.setVisibility(View.GONE);
                interestRightBtn.setVisibility(View.GONE);
                interestGrid.setVisibility(View.GONE);
            } else {
                interestRightLayout.setVisibility(View.VISIBLE);
                interestRightBtn.setVisibility(View.VISIBLE);
                interestGrid.setVisibility(View.VISIBLE);
                interestGrid.setAdapter(new UserGridAdapter(circleInfo.getSlist(), this));//绑定数据
            }
            if (circleInfo.getGlist() == null || circleInfo.getGlist().size() == 0) {
                joinRightLayout.setVisibility(View.GONE);
                joinBtn.setVisibility(View.GONE);
            } else {
                joinRightLayout.setVisibility(View.VISIBLE);
                joinBtn.setVisibility(View.VISIBLE);
            }
            //如果为空
            if (circleAdapter == null) {
                // The adapter is built once per refresh; the circle header is passed in as its
                // header rather than added to the list.
                circleAdapter = new CircleGroupAdapter(circleInfo.getGlist(), this);
                circleAdapter.setHeaderEnabled(true);
                circleAdapter.setHeaderView(circleHeadView);
            }
            //设置数据适配器
            listView.setAdapter(circleAdapter);
            // The circle tab has no paging, so the footer always ends here.
            footUpdate.showEnd();
            //判断需要默认位置
            if (selectedBar.getVisibility() == View.VISIBLE) {
                //设置默认位置
                listView.setSelection(interestScrollPos == 0 ? defaultPosition : interestScrollPos);
            }
            //关闭刷新
            refreshLayout.setRefreshing(false);
        }
    }
    /*********************************        ↑ 星球提取数据 ↑   ******************************/

}
