/*
 * Shows the issues of one subject as a vertically flipping card stack with a blurred cover behind
 * the current card. The launching intent supplies a type and an id: type 1 fetches the read list
 * and any other value fetches the ting list. The response fills contentInfos or tingInfos, which
 * is reversed and handed to SubjectAdapter. As the user flips, onPageSelected reads the same list
 * by position to update the page counter, title, author and blurred background.
 */
package com.zennovia.client.ui.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alibaba.fastjson.JSON;
import com.bartoszlipinski.flippablestackview.FlippableStackView;
import com.bartoszlipinski.flippablestackview.StackPageTransformer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.SubjectAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.Collections;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class SubjectActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private static final String TAG = SubjectActivity.class.getSimpleName();

    private FlippableStackView stackView;
    private ImageSwitcher imageSwitcher;
    private TextView currentPageTextView;
    private TextView titleTextView;
    private TextView authorTextView;
    private TextView totalPageTextView;
    private View backView;
    private ImageView titlePageImageView;
    /**
     * Only one of the two lists is filled, chosen by type, and onPageSelected indexes that same
     * one.
     */
    private List<TingInfo> tingInfos;
    private List<ContentInfo> contentInfos;

    private String id;
    /**
     * 1 selects the read list and any other value the ting list; it defaults to 1 when the intent
     * lacks the extra.
     */
    private int type;
    /**
     * These key strings equal the ones SubjectCoverActivity uses when it starts this screen, so
     * they must change together.
     */
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_ID = "extra_id";

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_subject;
    }

    @Override
    protected void initView() {
        stackView = (FlippableStackView) findViewById(R.id.subject_stack);
        imageSwitcher = (ImageSwitcher) findViewById(R.id.subject_image_switcher);
        currentPageTextView = (TextView) findViewById(R.id.subject_current_page_tx);
        titleTextView = (TextView) findViewById(R.id.subject_title_tx);
        authorTextView = (TextView) findViewById(R.id.subject_author_tx);
        totalPageTextView = (TextView) findViewById(R.id.subject_total_page_tx);
        backView = findViewById(R.id.title_bar_back_view);
        titlePageImageView = (ImageView) findViewById(R.id.subject_title_page_img);

        // The factory supplies the views the switcher alternates between, each one filling the
        // switcher and center-cropped.
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(SubjectActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new ImageSwitcher.LayoutParams(ImageSwitcher
                        .LayoutParams.MATCH_PARENT, ImageSwitcher.LayoutParams.MATCH_PARENT));
                return imageView;
            }
        });
    }

    @Override
    protected void setListener() {
        stackView.setOnPageChangeListener(this);
        backView.setOnClickListener(this);
        titlePageImageView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        getIntentData();
        // getIntentData only starts the request; the response arrives later, so the stack is
        // configured here before setAdapter runs in the callback.
        stackView.initStack(1, StackPageTransformer.Orientation.VERTICAL,0.9f,0.8f,0.9f, StackPageTransformer.Gravity.TOP);
    }

    @Override
    protected void onClickEvent(View v) {
        // Both the back view and the title page image close the screen.
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;

            case R.id.subject_title_page_img:
                finish();
                break;
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        type = intent.getIntExtra(EXTRA_TYPE, 1);
        id = intent.getStringExtra(EXTRA_ID);
        if (type == 1) {
            getReadList();
        } else {
            getTingList();
        }
    }

    /**
     * 获取听单期刊列表
     */
    private void getTingList() {
        RequestParams params = new RequestParams();
        // Only the first page is requested, so the stack holds just the items that page returns.
        params.put("radioid", id);
        params.put("pageNum", 1);
        ApiClient.get("https://api5.app-backend.example/version5.0/ting/listByRadio.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtils.showToast(SubjectActivity.this, "加载失败");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    // The data field of the envelope is itself a JSON array string, parsed a
                    // second time into items. Any parse or null error is caught and only printed,
                    // which leaves the stack empty.
                    ResultInfo info = JSON.parseObject(s, ResultInfo.class);
                    if (info.isSuccess()) {
                        tingInfos = JSON.parseArray(info.getData(), TingInfo.class);
                        if (tingInfos != null) {
                            // Reversing puts at position p the item that was at index size-1-p, so
                            // the size - position shown in onPageSelected is its original 1-based
                            // index. With 5 items, position 0 shows 5 and position 4 shows 1.
                            Collections.reverse(tingInfos);
                        }
                        if (tingInfos != null && tingInfos.size() > 0) {
                            // The total and the adapter are set only for a non-empty list; an
                            // empty list leaves the stack with no adapter.
                            totalPageTextView.setText(tingInfos.size() + "");
                            // The adapter receives tingInfos with null in place of the read list,
                            // and type is passed alongside.
                            stackView.setAdapter(new SubjectAdapter(SubjectActivity.this,
                                    tingInfos, null, type));
                        }
                    } else {
                        ToastUtils.showToast(SubjectActivity.this, info.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取阅读期刊
     */
    private void getReadList() {
        RequestParams params = new RequestParams();
        NetworkUtils.checkNetwork();
        params.put("subjectid", id);
        params.put("pageNum", 1);
        ApiClient.get("https://api5.app-backend.example/version5.0/article/listBySubject.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtils.showToast(SubjectActivity.this, "加载失败");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    // Same flow as getTingList, using the subject id and ContentInfo items.
                    ResultInfo info = JSON.parseObject(s, ResultInfo.class);
                    if (info.isSuccess()) {
                        contentInfos = JSON.parseArray(info.getData(), ContentInfo.class);
                        if (contentInfos != null) {
                            Collections.reverse(contentInfos);
                        }
                        if (contentInfos != null && contentInfos.size() > 0) {
                            totalPageTextView.setText(contentInfos.size() + "");
                            stackView.setAdapter(new SubjectAdapter(SubjectActivity.this,
                                    null, contentInfos, type));
                        }
                    } else {
                        ToastUtils.showToast(SubjectActivity.this, info.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 改变背景跟随变化
     */
    private void showImage(String url) {
        // The BlurTransformation arguments are a blur radius of 25 and a sampling factor of 2,
        // which scales the image down before blurring.
        try {
            // Loads the cover through Glide with the BlurTransformation and swaps the result into
            // imageSwitcher once ready. Exceptions are only printed.
            Glide.with(this).load(url).bitmapTransform(new Transformation[]{new BlurTransformation(this, 25, 2)})
                    .into(new SimpleTarget(){
                        @Override
                        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                            // The raw SimpleTarget hands over an Object, which is cast to the
                            // GlideDrawable that a plain Glide load produces.
                            applyResource((GlideDrawable) resource, glideAnimation);
                        }

                        public void applyResource(final GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            imageSwitcher.setImageDrawable(resource);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The list is chosen by type, and the counter shows size - position to match the reversal
        // done after loading. The author name comes from each item's userinfo.
        if (type == 1) {
            currentPageTextView.setText((contentInfos.size() - position) + "");
            ContentInfo info = contentInfos.get(position);
            showImage(info.getCoverimg());
            titleTextView.setText(info.getTitle());
            authorTextView.setText(info.getUserinfo().getUname());
        } else {
            currentPageTextView.setText((tingInfos.size() - position) + "");
            TingInfo info = tingInfos.get(position);
            showImage(info.getImgUrl());
            titleTextView.setText(info.getTitle());
            authorTextView.setText(info.getUserinfo().getUname());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
