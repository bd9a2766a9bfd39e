/*
 * Runs a search screen in which every non-empty edit of the search box asks the server for
 * suggestions, shown in keyListView. Tapping a suggestion or pressing the keyboard's search key
 * passes the keyword to a paged set of result pages in resultView. Seven radio buttons and the
 * pager's pages are kept in step through onCheckedChanged and onPageSelected. Hot terms are
 * fetched once at start into recommendListView. The shared suggestSeq counter lets only the newest
 * suggestion reply change the screen. Two public methods let other code write per-category totals
 * onto the buttons and select a page.
 */
package com.zennovia.client.ui.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.SearchFragmentPagerAdapter;
import com.zennovia.client.adapter.SearchKeyAdapter;
import com.zennovia.client.adapter.SearchRecommendAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.SearchAllInfo;
import com.zennovia.client.model.SearchRecommendInfo;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the listener for page changes, text edits and radio checks, so swipes,
 * typing and taps all come back to the methods below rather than to separate listener objects.
 */
public class SearchActivity extends BaseActivity implements ViewPager.OnPageChangeListener, TextWatcher, RadioGroup.OnCheckedChangeListener {
    private EditText searchEditText;
    private TabLayout tabLayout;
    private ViewPager pager;
    private SearchFragmentPagerAdapter searchFragmentPagerAdapter;
    private RadioGroup radioGroup;
    private ListView recommendListView, keyListView;
    private SearchKeyAdapter keyAdapter;
    /**
     * Holds the current suggestions. After the first non-empty reply this same object is refilled
     * rather than replaced, because keyAdapter was built from it and later only receives
     * notifyDataSetChanged.
     */
    private List<String> keyList;
    /**
     * The keyword last searched, from either a tapped suggestion or the search key; the result
     * pages receive it through initViewPager.
     */
    private String keyString;
    /**
     * Raised by each suggestion request, each search and each clear; only the answer to the latest
     * request is shown.
     */
    private int suggestSeq;

    /**
     * The code keeps resultView (tabbed results) and keyListView (suggestions) from being shown
     * together, and hides both when the box is emptied.
     */
    private View resultView, recommendView;
    /**
     * nullImageView appears when a current suggestion reply has no entries, and is hidden again by
     * the next non-empty one.
     */
    private ImageView nullImageView, clearImageView;
    private InputMethodManager imm;
    //7个切换按钮
    private RadioButton allRadioButton, userRadioButton, essaysRadioButton,
            tingRadioButton, articleRadioButton, topicRadioButton, musicRadioButton;

    private TextView closeTextView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView() {
        // Kept so that both search paths can hide the soft keyboard once a search starts.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        searchEditText = (EditText) findViewById(R.id.search_edit);
        tabLayout = (TabLayout) findViewById(R.id.search_tab);
        pager = (ViewPager) findViewById(R.id.search_viewpager);
        radioGroup = (RadioGroup) findViewById(R.id.search_radio_group);
        recommendListView = (ListView) findViewById(R.id.search_recommend_list);
        keyListView = (ListView) findViewById(R.id.search_key_list);

        resultView = findViewById(R.id.search_result_view);
        recommendView = findViewById(R.id.search_recommend_view);

        closeTextView = (TextView) findViewById(R.id.search_close_textView);

        allRadioButton = (RadioButton) findViewById(R.id.search_radio_all);
        userRadioButton = (RadioButton) findViewById(R.id.search_radio_user);
        essaysRadioButton = (RadioButton) findViewById(R.id.search_radio_essays);
        tingRadioButton = (RadioButton) findViewById(R.id.search_radio_ting);
        articleRadioButton = (RadioButton) findViewById(R.id.search_radio_article);
        topicRadioButton = (RadioButton) findViewById(R.id.search_radio_topic);
        musicRadioButton = (RadioButton) findViewById(R.id.search_radio_music);

        clearImageView = (ImageView) findViewById(R.id.search_clear_imageView);
        nullImageView = (ImageView) findViewById(R.id.search_null_imageView);
    }

    @Override
    protected void setListener() {
        radioGroup.setOnCheckedChangeListener(this);
        pager.addOnPageChangeListener(this);
        // From here on, every edit reaches afterTextChanged, which either clears the screen or
        // requests suggestions.
        searchEditText.addTextChangedListener(this);
        closeTextView.setOnClickListener(this);
        clearImageView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        // Hot terms are requested once here. A failed or unparsable reply leaves the recommend
        // list without an adapter, and nothing retries.
        getRecommendSearch();

        keyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0); //强制隐藏键盘
                // i is the tapped row. keyList is the list the adapter was built from, so the
                // index picks the keyword shown in that row.
                keyString = keyList.get(i);
                // Raising the counter makes any suggestion reply still in flight drop itself, so
                // it cannot bring the suggestion list back over the results just shown.
                suggestSeq++;

                // The first search creates the pager adapter; later ones only hand it the new
                // keyword.
                initViewPager(keyString);

                resultView.setVisibility(View.VISIBLE);
                keyListView.setVisibility(View.GONE);
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                // Only the keyboard's search action is handled; returning false for other actions
                // leaves them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //判断是否为空
                    if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
                        keyString = searchEditText.getText().toString();
                        suggestSeq++;

                        initViewPager(keyString);

                        resultView.setVisibility(View.VISIBLE);
                        keyListView.setVisibility(View.GONE);
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0); //强制隐藏键盘
                    }
                    // True is returned even when the box is empty, so the search key is consumed
                    // without starting a search.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.search_close_textView:
                finish();
                break;
            case R.id.search_clear_imageView:
                // Setting empty text fires afterTextChanged with length zero, which hides both
                // lists and invalidates pending suggestion replies.
                searchEditText.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Each radio id maps to one page index from 0 to 6, in the same order used by
        // onPageSelected. That method checks the matching radio in turn, but checking the radio
        // that is already checked does not fire this listener again, so the two stay in step
        // without looping.
        switch (i) {
            case R.id.search_radio_all:
                pager.setCurrentItem(0, true);
                break;
            case R.id.search_radio_user:
                pager.setCurrentItem(1, true);
                break;
            case R.id.search_radio_essays:
                pager.setCurrentItem(2, true);
                break;
            case R.id.search_radio_ting:
                pager.setCurrentItem(3, true);
                break;
            case R.id.search_radio_article:
                pager.setCurrentItem(4, true);
                break;
            case R.id.search_radio_topic:
                pager.setCurrentItem(5, true);
                break;
            case R.id.search_radio_music:
                pager.setCurrentItem(6, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int pos) {
        // keyword carries the tab's label into the analytics event; an index outside 0 to 6 checks
        // no radio and keeps the initial value.
        String keyword = "";
        switch (pos) {
            case 0:
                radioGroup.check(R.id.search_radio_all);
                keyword = "全部";
                break;
            case 1:
                radioGroup.check(R.id.search_radio_user);
                keyword = "用户";
                break;
            case 2:
                radioGroup.check(R.id.search_radio_essays);
                keyword = "片刊";
                break;
            case 3:
                radioGroup.check(R.id.search_radio_ting);
                keyword = "Ting";
                break;
            case 4:
                radioGroup.check(R.id.search_radio_article);
                keyword = "故事";
                break;
            case 5:
                radioGroup.check(R.id.search_radio_topic);
                keyword = "话题";
                break;
            case 6:
                radioGroup.check(R.id.search_radio_music);
                keyword = "音乐";
                break;
            default:
                break;
        }
        //统计，主动切换选项卡
        HashMap<String, String> eventValue = new HashMap<String, String>();
        eventValue.put("tag", keyword);
        // Fires on every page selection, including ones caused by a radio tap through
        // setCurrentItem, not only on swipes.
        AnalyticsUtil.trackEvent("pk4_search_type", eventValue);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An emptied box counts as a clear: the counter rises so that a late reply is dropped, and
        // both the suggestions and the results are hidden.
        if (searchEditText.getText().length() == 0) {
            suggestSeq++;
            keyListView.setVisibility(View.GONE);
            resultView.setVisibility(View.GONE);
        } else {
            // Each non-empty edit sends its own request, so typing three letters sends three. Only
            // the reply to the third is applied, because of the sequence check in getSuggest.
            getSuggest(editable.toString());
        }
    }


    /**
     * 初始化VIewPager
     */
    private void initViewPager(String keyString) {
        // The adapter, the pager and the tabs are wired together only on the first search. Later
        // searches reuse them and just pass in the new keyword.
        if (searchFragmentPagerAdapter == null) {
            searchFragmentPagerAdapter = new SearchFragmentPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(searchFragmentPagerAdapter);
            tabLayout.setupWithViewPager(pager);
            tabLayout.setTabsFromPagerAdapter(searchFragmentPagerAdapter);
        }
        searchFragmentPagerAdapter.setKeyString(keyString);
    }


    /**
     * 获取推荐词
     */
    private void getRecommendSearch() {
        String url = "https://api.example/version5.0/search/hot.php";
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    // A parse failure, or a null result that makes isSuccess throw, ends in the
                    // catch below, which only prints the stack trace.
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        List<SearchRecommendInfo> recommendInfoList = JSON.parseArray(resultInfo.getData(), SearchRecommendInfo.class);
                        recommendListView.setAdapter(new SearchRecommendAdapter(SearchActivity.this, recommendInfoList));
                    } else {
                        // A reply the server marks as failed is shown as a toast carrying the
                        // server's message.
                        ToastUtils.showToast(SearchActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ApiClient.request(url, new RequestParams(), handler);
    }

    /**
     * 输入字符过程中，获取搜索推荐词
     */
    private void getSuggest(String s) {
        String url = "https://api.example/version5.0/search/suggest.php";
        RequestParams params = new RequestParams();
        params.put("keyword", s);
        // Pre-increment gives this request the new value, so seq matches suggestSeq only until the
        // next edit, search or clear raises it. Example: edits issue seq 3 and then 4; reply 3
        // arriving afterwards sees 3 != 4 and is dropped.
        final int seq = ++suggestSeq;

        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // An answer overtaken by a later edit, search or clear is dropped.
                if (seq != suggestSeq) {
                    return;
                }

                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        List<String> list = JSON.parseArray(resultInfo.getData(), String.class);
                        // An empty or missing list leaves the old suggestions and their visibility
                        // unchanged and only shows nullImageView.
                        if (list != null && list.size() > 0) {
                            // The first list is adopted as it is. Later lists are copied into that
                            // same object rather than replacing it, so setKeyData can just notify
                            // the adapter built from it.
                            if (keyList == null) {
                                keyList = list;
                            } else {
                                keyList.clear();
                                keyList.addAll(list);
                            }
                            setKeyData();
                            nullImageView.setVisibility(View.GONE);
                        } else {
                            Log.e("=====", "===");
                            nullImageView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastUtils.showToast(SearchActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ApiClient.request(url, params, handler);
    }


    /**
     * 设置搜索推荐词列表
     */

    private void setKeyData() {
        // Showing suggestions hides the results, so editing after a search brings the suggestion
        // list back in their place.
        if (resultView.getVisibility() == View.VISIBLE)
            resultView.setVisibility(View.GONE);
        if (keyListView.getVisibility() == View.GONE)
            keyListView.setVisibility(View.VISIBLE);
        // The adapter is created once, on the first non-empty reply and from keyList; every later
        // reply only triggers a notify.
        if (keyAdapter == null) {
            keyAdapter = new SearchKeyAdapter(this, keyList);
            keyListView.setAdapter(keyAdapter);
        } else {
            keyAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 设置搜索结果总计
     *
     * @param searchAllInfo 搜索结果总计
     */
    public void setResultSearchResult(SearchAllInfo searchAllInfo) {
        // Each button shows its label, a line break and a count; for example, a total of 12 gives
        // 全部 with 12 on the next line. searchAllInfo and each of its category objects must be
        // non-null, because every getter result is dereferenced directly.
        allRadioButton.setText("全部" + "\n" + searchAllInfo.getTotal());
        userRadioButton.setText("用户" + "\n" + searchAllInfo.getUser().getTotal());
        essaysRadioButton.setText("片刊" + "\n" + searchAllInfo.getCollection().getTotal());
        tingRadioButton.setText("Ting" + "\n" + searchAllInfo.getTing().getTotal());
        articleRadioButton.setText("故事" + "\n" + searchAllInfo.getArticle().getTotal());
        topicRadioButton.setText("话题" + "\n" + searchAllInfo.getTopic().getTotal());
        musicRadioButton.setText("音乐" + "\n" + searchAllInfo.getMusic().getTotal());
    }

    /**
     * 设置当前界面
     *
     * @param index 当前界面的标识
     */
    public void setCurrentFragment(int index) {
        // Only checks the radio. If that radio was not already checked, onCheckedChanged then
        // moves the pager, which runs onPageSelected and logs the analytics event. Any index
        // outside 0 to 6 does nothing.
        switch (index) {
            case 0:
                radioGroup.check(R.id.search_radio_all);
                break;
            case 1:
                radioGroup.check(R.id.search_radio_user);
                break;
            case 2:
                radioGroup.check(R.id.search_radio_essays);
                break;
            case 3:
                radioGroup.check(R.id.search_radio_ting);
                break;
            case 4:
                radioGroup.check(R.id.search_radio_article);
                break;
            case 5:
                radioGroup.check(R.id.search_radio_topic);
                break;
            case 6:
                radioGroup.check(R.id.search_radio_music);
                break;
            default:
                break;
        }
    }
}
