/*
 * Lets the user pick or type one tag for a timeline, music or topic item, then returns it to the
 * caller as the "tag" extra with RESULT_OK. The caller's EXTRA_TYPE chooses the server list that
 * fills the three hot-tag views, the preference key that supplies the three recently used tags,
 * and the search endpoint that answers as the user types. Tapping a hot tag, a recent tag or a
 * search result only writes its text into the edit box. That edit then starts a new search through
 * the text watcher. The right-hand title button saves the entered tag at the front of the recent
 * list and closes the screen.
 */
package com.zennovia.client.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.SelectTagAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TagInfo;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * description:选择标签
 */
public class SelectTagActivity extends BaseActivity {

    /**
     * Key for the int extra that selects the tag source. Callers pass one of the three values
     * below; a missing extra reads as 0, which closes the screen.
     */
    public static final String EXTRA_TYPE = "extra_type";
    public static final int EXTRA_VALUE_TIMELINE = 1;
    public static final int EXTRA_VALUE_MUSIC = 2;
    public static final int EXTRA_VALUE_TOPIC = 3;

    private static final String TAG = SelectTagActivity.class.getSimpleName();
    private TextView titleTextView;
    private View backView;
    private TextView rightTextView;
    private ListView listView;
    private EditText editText;
    private View commonTagView;
    private View hotTagView;
    private TextView firstCommonTextView;
    private TextView secondCommonTextView;
    private TextView threeCommonTextView;
    private TextView firstHotTextView;
    private TextView secondHotTextView;
    private TextView threeHotTextView;

    /**
     * Tag source read from the intent in getIntentData. Every later switch on it (hot-tag URL,
     * preference key, search URL) depends on it being set before any of them run.
     */
    private int type;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_select_tag;
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.title_bar_title_tx);
        backView = findViewById(R.id.title_bar_back_view);
        rightTextView = (TextView) findViewById(R.id.title_bar_right_tx);
        rightTextView.setText("完成");
        rightTextView.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.select_tag_list);
        editText = (EditText) findViewById(R.id.select_tag_edit);
        commonTagView = findViewById(R.id.select_tag_comment_layout);
        hotTagView = findViewById(R.id.select_tag_hot_layout);
        firstCommonTextView = (TextView) findViewById(R.id.select_tag_common_first_tx);
        secondCommonTextView = (TextView) findViewById(R.id.select_tag_common_second_tx);
        threeCommonTextView = (TextView) findViewById(R.id.select_tag_common_three_tx);
        firstHotTextView = (TextView) findViewById(R.id.select_tag_hot_first_tx);
        secondHotTextView = (TextView) findViewById(R.id.select_tag_hot_second_tx);
        threeHotTextView = (TextView) findViewById(R.id.select_tag_hot_three_tx);

    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        firstHotTextView.setOnClickListener(this);
        secondHotTextView.setOnClickListener(this);
        threeHotTextView.setOnClickListener(this);
        firstCommonTextView.setOnClickListener(this);
        secondCommonTextView.setOnClickListener(this);
        threeCommonTextView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        editText.addTextChangedListener(watcher);
        // Input is capped at 20 characters, and text put into the box with setText from a tapped
        // view is cut to this length too.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected void progressLogic() {
        titleTextView.setText("选择标签");
        getIntentData();
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;
            case R.id.title_bar_right_tx:
                complete();
                break;
            case R.id.select_tag_common_first_tx:
                // Writing the tag into the edit box fires the watcher, so each tap here also sends
                // a keyword search for that tag.
                editText.setText(firstCommonTextView.getText().toString());
                break;
            case R.id.select_tag_common_second_tx:
                editText.setText(secondCommonTextView.getText().toString());
                break;
            case R.id.select_tag_common_three_tx:
                editText.setText(threeCommonTextView.getText().toString());
                break;
            case R.id.select_tag_hot_first_tx:
                editText.setText(firstHotTextView.getText().toString());
                break;
            case R.id.select_tag_hot_second_tx:
                editText.setText(secondHotTextView.getText().toString());
                break;
            case R.id.select_tag_hot_three_tx:
                editText.setText(threeHotTextView.getText().toString());
                break;
        }
    }

    /**
     * Hot tags from the last successful getTag response. It stays null until a response arrives,
     * or when the response's data does not parse to a list.
     */
    private List<TagInfo> data;

    /**
     * 获取intent
     */
    private void getIntentData() {
        // Any value above 0 passes this check. A value outside 1 to 3 sends no request, and
        // commonTag then finds no preference key and hides the recent section.
        type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        if (type > 0) {
            switch (type) {
                case EXTRA_VALUE_TIMELINE:
                    getTag("https://api5.client.example/version5.0/newTimeLine/tagList.php");
                    break;
                case EXTRA_VALUE_TOPIC:
                    getTag("https://api5.client.example/version5.0/topic/listOfTopTag.php");
                    break;
                case EXTRA_VALUE_MUSIC:
                    getTag("https://api5.client.example/version5.0/music/listOfTopTag.php");
                    break;
            }
            // Recent tags are read from local preferences at once, without waiting for the network
            // reply.
            commonTag();
        } else {
            ToastUtils.showToast(this, "数据异常");
            finish();
        }
    }

    /**
     * 获取标签
     */
    private void getTag(String url) {
        RequestParams params = new RequestParams();
        // Only three tags are asked for, one for each hot view.
        params.put("pageSize", 3);
        NetworkUtils.prepareRequest();
        // Failures are ignored, so after a network error the hot views keep whatever the layout
        // gives them.
        ApiClient.request(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);

                    if (resultInfo.isSuccess()) {
                        // Replaces data; hotTag then shows at most the first three entries.
                        data = JSON.parseArray(resultInfo.getData(), TagInfo.class);
                        hotTag();
                    } else {
                        ToastUtils.showToast(SelectTagActivity.this, resultInfo.getErrorMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 热门标签
     */
    private void hotTag() {
        // A null list hides the whole hot section. A shorter list fills only as many views as it
        // has entries: two tags set the first and second views and leave the third untouched.
        if (data == null) {
            hotTagView.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            switch (i) {
                case 0:
                    firstHotTextView.setText(data.get(i).getTag());
                    firstHotTextView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    secondHotTextView.setText(data.get(i).getTag());
                    secondHotTextView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    threeHotTextView.setText(data.get(i).getTag());
                    threeHotTextView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Recently completed tags, loaded from preferences in commonTag. complete reuses this list to
     * build the new saved list, newest first.
     */
    private List<TagInfo> hotList;

    /**
     * 常用标签
     */
    private void commonTag() {
        String jsonStr = "";
        // Each type reads the same preference key that complete writes for that type, so a saved
        // list comes back for the same type.
        switch (type) {
            case EXTRA_VALUE_TIMELINE:
                jsonStr = PreferenceUtils.getString("com.zennovia.client.timeline_tag");
                break;
            case EXTRA_VALUE_TOPIC:
                jsonStr = PreferenceUtils.getString("com.zennovia.client.music_tag");
                break;
            case EXTRA_VALUE_MUSIC:
                jsonStr = PreferenceUtils.getString("com.zennovia.client.topic_tag");
                break;
        }
        if (TextUtils.isEmpty(jsonStr)) {
            commonTagView.setVisibility(View.GONE);
        } else {
            // Fills the three recent views in list order; any entries past the third are ignored.
            hotList = JSON.parseArray(jsonStr, TagInfo.class);
            for (int i = 0; i < hotList.size(); i++) {
                switch (i) {
                    case 0:
                        firstCommonTextView.setText(hotList.get(i).getTag());
                        firstCommonTextView.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        secondCommonTextView.setText(hotList.get(i).getTag());
                        secondCommonTextView.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        threeCommonTextView.setText(hotList.get(i).getTag());
                        threeCommonTextView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the whole box rather than s. An empty box hides the result list; any other
            // text sends a search request on every edit.
            String text = editText.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                searchKeyWords(text);
            } else {
                listView.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Last non-empty search result. The item click handler indexes into it, so it has to stay the
     * list the adapter shows.
     */
    private List<String> searchList;

    /**
     * 搜索标签
     */
    private void searchKeyWords(String text) {
        RequestParams params = new RequestParams();
        NetworkUtils.prepareRequest();
        params.put("keyword", text);
        // Starts as the timeline search, so the URL is never null when type matches no case.
        String url = "https://api5.client.example/version5.0/search/tagOfTimeline.php";
        switch (type) {
            case EXTRA_VALUE_TIMELINE:
                url = "https://api5.client.example/version5.0/search/tagOfTimeline.php";
                break;
            case EXTRA_VALUE_MUSIC:
                url = "https://api5.client.example/version5.0/search/tagOfMusic.php";
                break;
            case EXTRA_VALUE_TOPIC:
                url = "https://api5.client.example/version5.0/search/tagOfTopic.php";
                break;
        }
        ApiClient.request(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // As with the hot tags, a malformed body or a null parse result is only logged.
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);

                    if (resultInfo.isSuccess()) {
                        List<String> list = JSON.parseArray(resultInfo.getData(), String.class);
                        // An empty or unparsable result leaves the previous list and adapter on
                        // screen.
                        if (list != null && list.size() > 0) {
                            searchList = list;
                            if (listView.getVisibility() == View.GONE) {
                                listView.setVisibility(View.VISIBLE);
                            }
                            // Each response gets a new adapter, which replaces the whole list
                            // contents.
                            listView.setAdapter(new SelectTagAdapter(searchList, SelectTagActivity.this));
                        }
                    } else {
                        ToastUtils.showToast(SelectTagActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 标签完成
     */
    private void complete() {
        String tagStr = editText.getText().toString();
        // Empty text only shows a prompt and keeps the screen open.
        if (TextUtils.isEmpty(tagStr)) {
            ToastUtils.showToast(this, "请选择或者输入标签");
        } else {
            if (hotList == null) {
                hotList = new ArrayList<TagInfo>();
            }
            TagInfo tagInfo = new TagInfo();
            tagInfo.setTag(tagStr);

            List<String> tagList = new ArrayList<String>();
            // Duplicates are found by tag text. A new tag goes to the front and the list is cut
            // back to three: [a, b, c] plus d gives [d, a, b, c], then [d, a, b]. Choosing b
            // leaves [a, b, c] as it is.
            for (TagInfo tag : hotList) {
                tagList.add(tag.getTag());
            }
            if (!tagList.contains(tagStr)) {
                hotList.add(0, tagInfo);
            }
            if (hotList.size() > 3) {
                hotList.remove(3);
            }
            // The list is written back under the key that commonTag reads for this type.
            switch (type) {
                case EXTRA_VALUE_TIMELINE:
                    PreferenceUtils.putString("com.zennovia.client.timeline_tag", JSON.toJSONString(hotList));
                    break;
                case EXTRA_VALUE_TOPIC:
                    PreferenceUtils.putString("com.zennovia.client.music_tag", JSON.toJSONString(hotList));
                    break;
                case EXTRA_VALUE_MUSIC:
                    PreferenceUtils.putString("com.zennovia.client.topic_tag", JSON.toJSONString(hotList));
                    break;
            }
            Intent intent = new Intent();
            // The caller reads the chosen tag from the "tag" extra.
            intent.putExtra("tag", tagStr);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions index into searchList, which is only set when a search returns entries.
            editText.setText(searchList.get(position));
        }
    };

}
