/*
 * Lets the user choose which of four kinds of their own content to contribute to the collection
 * whose id arrives in the "extra_id" extra. On start it sets the title and posts the user's uid to
 * a space-info endpoint, then writes the returned per-kind totals into four count labels. Tapping
 * a kind opens ContributeClassifyDetailActivity for a result, passing along extra_id and a kind
 * label. When that screen returns RESULT_OK, this one finishes too, so a successful contribution
 * closes both screens.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.CafeInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

/**
 * 投稿选择分类
 */
public class ContributeClassifyActivity extends BaseActivity {
    private View mFragmentView;
    private View mMusicView;
    private View mArticleView;
    private View mRadioView;

    private View mBackView;
    private TextView mTitleTextView;

    private TextView mFragmentCountTextView;
    private TextView mArticleCountTextView;
    private TextView mMusicCountTextView;
    private TextView mRadioCountTextView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_contribute_classify;
    }

    @Override
    protected void initView() {
        mFragmentView = findViewById(R.id.classify_fragment_view);
        mMusicView = findViewById(R.id.classify_music_view);
        mRadioView = findViewById(R.id.classify_radio_view);
        mArticleView = findViewById(R.id.classify_article_view);

        mBackView = findViewById(R.id.title_bar_back_view);
        mTitleTextView = (TextView) findViewById(R.id.title_bar_title_tx);

        mFragmentCountTextView = (TextView) findViewById(R.id.classify_fragment_count);
        mMusicCountTextView = (TextView) findViewById(R.id.classify_music_count);
        mArticleCountTextView = (TextView) findViewById(R.id.classify_article_count);
        mRadioCountTextView = (TextView) findViewById(R.id.classify_radio_count);
    }

    @Override
    protected void setListener() {
        // The activity itself is the listener for all five views, and onClickEvent tells them
        // apart by view id; these calls rely on initView having found the views.
        mFragmentView.setOnClickListener(this);
        mMusicView.setOnClickListener(this);
        mRadioView.setOnClickListener(this);
        mArticleView.setOnClickListener(this);
        mBackView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        mTitleTextView.setText("选择分类");
        getClassifyCount();
    }

    /**
     * Fetches per-kind totals for the current user. The response is a ResultInfo envelope whose
     * data field is itself JSON, so it is parsed a second time as CafeInfo. Timelines go to the
     * fragment label and tings go to the radio label.
     */
    private void getClassifyCount() {
        RequestParams params = new RequestParams();
        params.put("uid", GlobalApp.mApp.getUserInfo().getUid());
        NetworkUtils.showLoading();
        ApiClient.post("http://api5.example/version5.0/space/info.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);

                    if (resultInfo.isSuccess()) {
                        CafeInfo cafeInfo = JSON.parseObject(resultInfo.getData(), CafeInfo.class);

                        if (cafeInfo != null) {

                            // Concatenating with an empty string turns each count into text, so
                            // setText uses its CharSequence overload rather than reading a bare
                            // int as a resource id.
                            mArticleCountTextView.setText("" + cafeInfo.getCountInfo().getArticles());
                            mFragmentCountTextView.setText("" + cafeInfo.getCountInfo().getTimelines());
                            mMusicCountTextView.setText("" + cafeInfo.getCountInfo().getMusics());
                            mRadioCountTextView.setText("" + cafeInfo.getCountInfo().getTings());
                        }

                    } else {
                        ToastUtils.show(ContributeClassifyActivity.this, resultInfo.getErrorMsg());
                    }

                } catch (Exception ex) {
                    // Any exception here, such as malformed JSON or missing count info, is only
                    // printed, and the labels keep what the layout shows.
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onClickEvent(View view) {
        // The intent is built before the switch, even for back. It forwards this screen's extra_id
        // to the detail screen, or null if the caller gave none.
        Intent intent = new Intent(ContributeClassifyActivity.this, ContributeClassifyDetailActivity.class);
        intent.putExtra("extra_id", getIntent().getStringExtra("extra_id"));

        switch (view.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;
            case R.id.classify_fragment_view:
                // The label sent as EXTRA_TYPE is compared with equals in the detail screen to
                // choose endpoints and adapters, so these four literals must match the ones there
                // exactly.
                intent.putExtra(ContributeClassifyDetailActivity.EXTRA_TYPE, "碎片");
                startActivityForResult(intent, 1);
                break;
            case R.id.classify_article_view:
                intent.putExtra(ContributeClassifyDetailActivity.EXTRA_TYPE, "文章");
                startActivityForResult(intent, 1);
                break;
            case R.id.classify_music_view:

                intent.putExtra(ContributeClassifyDetailActivity.EXTRA_TYPE, "音乐");
                startActivityForResult(intent, 1);
                break;
            case R.id.classify_radio_view:

                intent.putExtra(ContributeClassifyDetailActivity.EXTRA_TYPE, "电台");
                startActivityForResult(intent, 1);
                break;
            default:

                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The detail screen sets RESULT_OK only after a contribution succeeds, so only then does
        // this screen close as well. The request code is not checked.
        if (resultCode == RESULT_OK) {
            finish();
        }

    }
}
