/*
 * Displays the latest word card and lets the user start writing about it. progressLogic reads an
 * optional collection id from the launching intent and requests the card. On success the volume
 * number and picture are shown and the button is enabled. Clicking the button opens WriteActivity
 * with type 1, the card id and, when present, the collection id passed through unchanged.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zennovia.client.R;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.WordCardInfo;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

public class WordCardActivity extends BaseActivity {

    /**
     * Intent extra key used both to receive the collection id and to forward it to WriteActivity.
     */
    public static final String EXTRA_COLLID = "extra_collid";

    private View backView;
    private TextView numberTextView, button;
    private ImageView imageView;

    /**
     * Card parsed from the last successful response; the button handler reads its id.
     */
    private WordCardInfo info;
    /**
     * Stays null when the activity is started without the extra.
     */
    private String collid;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_wordcard;
    }

    @Override
    protected void initView() {
        backView = findViewById(R.id.title_bar_back_view);
        numberTextView = (TextView) findViewById(R.id.word_card_number_tx);
        button = (TextView) findViewById(R.id.word_card_btn);
        imageView = (ImageView) findViewById(R.id.word_card_img);

        imageLoader = ImageLoader.getInstance();
        // Images show a default drawable while loading or for an empty URL, are cached in memory
        // and on disk, wait 100 ms before loading and fade in over 1000 ms. RGB_565 uses two bytes
        // per pixel instead of four, at the cost of transparency.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default)
                .showImageForEmptyUri(R.drawable.ic_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .delayBeforeLoading(100)
                .displayer(new FadeInBitmapDisplayer(1000))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        Intent intent = getIntent();
        if (intent != null){
            collid = intent.getStringExtra(EXTRA_COLLID);
        }
        getDataFromServer();
    }

    @Override
    protected void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;
            case R.id.word_card_btn:

                Intent intent = new Intent(this, WriteActivity.class);
                intent.putExtra("extra_type", 1);
                intent.putExtra("extra_card_id", info.getId());
                // Forwards the collection id only when one was supplied.
                if (!TextUtils.isEmpty(collid)) {
                    intent.putExtra(EXTRA_COLLID, collid);
                }
                startActivity(intent);
                break;
        }
    }

    private void getDataFromServer() {
        // The request carries no parameters and asks only for the latest card.
        RequestParams params = new RequestParams();
        NetworkUtils.showLoading();
        ApiClient.request("http://api5.app.example/version5.0/wordcard/latest.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.show(WordCardActivity.this, "加载失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // This local info is the response envelope and shadows the field, so the card
                    // is stored through WordCardActivity.this.info.
                    ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                    if (info.isSuccess()) {
                        WordCardActivity.this.info = JSON.parseObject(info.getData(), WordCardInfo.class);
                        numberTextView.setText("Vol." + WordCardActivity.this.info.getNumber());
                        imageLoader.displayImage(WordCardActivity.this.info.getPic(), imageView, options);
                        // The button is enabled here only, after the card field has been assigned.
                        button.setEnabled(true);

                    } else {
                        ToastUtils.show(WordCardActivity.this, info.getErrorMsg());
                    }
                } catch (Exception e) {
                    // Any parse or display error is reported with the same message as a network
                    // failure.
                    e.printStackTrace();
                    ToastUtils.show(WordCardActivity.this, "加载失败");
                }
            }
        });
    }

}
