/*
 * Shows the current play-list item's article in a transparent WebView, with the author's avatar
 * and name above it, and lets a logged-in user follow or unfollow that author.
 * PlayList.getInstance().getCurrent() is the single source for the page URL, author name, icon and
 * uid. setData reads it during view setup and again whenever it is called from outside. The follow
 * icon is driven by followState: getIsFollow fills it from the server, and follow flips it after
 * each successful request. Tapping the avatar or name opens MyCafeActivity for that author.
 */
package com.zennovia.client.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class PlayArticleFragment extends BaseFragment {
    private static final String TAG = PlayArticleFragment.class.getSimpleName();
    private View rootView;
    //头像
    private CircleImageView headImageView;
    //名称
    private TextView nameTextView;
    //关注
    private ImageView followImageView;
    //内容
    private WebView webView;
    //标记状态
    private int followState;
    //base load
    private boolean isPrepared;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once per fragment instance. Later calls reuse the
        // cached rootView, so initView, setListener and the setData call inside initView do not
        // run again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_play_article, container, false);
            initView(rootView);
            setListener();
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // isPrepared is set on every view creation and cleared by progressLogic; no other method
        // in this class reads it.
        isPrepared = true;
        return rootView;
    }

    @Override
    protected void initView(View rootView) {
        headImageView = (CircleImageView) rootView.findViewById(R.id.fragment_play_article_head_img);
        nameTextView = (TextView) rootView.findViewById(R.id.fragment_play_article_name_tx);
        followImageView = (ImageView) rootView.findViewById(R.id.fragment_play_article_follow_img);
        webView = (WebView) rootView.findViewById(R.id.fragment_play_webView);
        //web view
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Colour 0 together with alpha 0 makes the WebView background fully transparent, so the
        // layout behind it shows through.
        webView.setBackgroundColor(0);
        webView.getBackground().setAlpha(0);
        // setData runs only after all four views are found, because it writes to webView,
        // nameTextView and headImageView.
        setData();

    }

    @Override
    protected void setListener() {
        followImageView.setOnClickListener(this);
        headImageView.setOnClickListener(this);
        nameTextView.setOnClickListener(this);
    }


    @Override
    protected void progressLogic() {
        // Only resets the flag; no data is loaded here.
        if (isPrepared) {
            isPrepared = false;
        }
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.fragment_play_article_head_img:
            case R.id.fragment_play_article_name_tx:
                Intent intent = new Intent(getActivity(), MyCafeActivity.class);
                // Does nothing without a current item with author info; setData fills the header
                // only when both exist.
                if (PlayList.getInstance().getCurrent() == null || PlayList.getInstance().getCurrent().getAuthorinfo() == null) {
                    break;
                }
                // The author's uid travels to MyCafeActivity under the extra_id key.
                intent.putExtra("extra_id", PlayList.getInstance().getCurrent().getAuthorinfo().getUid());
                startActivity(intent);
                break;
            case R.id.fragment_play_article_follow_img:
                follow();
                break;
        }
    }

    public void setData() {
        // Nothing happens before the views exist (webView still null) or when there is no current
        // item, so an early call does nothing.
        if (webView != null && PlayList.getInstance().getCurrent() != null) {
            // The article URL gets a style query appended, e.g. a base of .../a.html is loaded as
            // .../a.html?style=newting.
            webView.loadUrl(PlayList.getInstance().getCurrent().getWebview_url() + "?style=newting");
            // The name, the avatar and the follow lookup all depend on a non-null author name;
            // otherwise the header keeps whatever it showed before.
            if (PlayList.getInstance().getCurrent() != null && PlayList.getInstance().getCurrent().getAuthorinfo() != null
                    && PlayList.getInstance().getCurrent().getAuthorinfo().getUname() != null) {
                nameTextView.setText(PlayList.getInstance().getCurrent().getAuthorinfo().getUname());
                try {
                    // A Glide failure is printed and the name stays shown; getIsFollow still runs
                    // because the catch covers only the image load.
                    Glide.with(getActivity()).load(PlayList.getInstance().getCurrent().getAuthorinfo().getIcon()).into(headImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getIsFollow();
            }
        }
    }


    /**
     * 判断是否关注
     */
    private void getIsFollow() {
        // A logged-out user gets no request, so followState keeps its old value (0 for a fresh
        // fragment) and the icon is not touched.
        if (GlobalApp.mApp.isLogin()) {
            RequestParams params = new RequestParams();
            params.put("uid", PlayList.getInstance().getCurrent().getAuthorinfo().getUid());
            // Failures are ignored, which leaves the follow icon as it was.
            ApiClient.post("https://api.example/version5.0/attention/isFollowed.php", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                        if (resultInfo.isSuccess()) {
                            // data is read as a JSON object mapping uid to an integer state; the
                            // entry for the current author's uid is taken from it.
                            Map<String, Integer> map = JSON.parseObject(resultInfo.getData(), new TypeReference<Map<String, Integer>>() {
                            });
                            if (map != null) {
                                // If the map has no entry for this uid, unboxing the null value
                                // throws, and the catch below leaves followState and the icon
                                // unchanged.
                                int state = map.get(PlayList.getInstance().getCurrent().getAuthorinfo().getUid());
                                followState = state;
                                LogUtil.debug(TAG, "followState:" + state);
                                LogUtil.debug(TAG, JSON.toJSONString(map));
                                // States 0 and 3 share the plain follow icon, 1 shows the followed
                                // icon and 2 the mutual icon; any other value updates only
                                // followState.
                                switch (state) {
                                    case 0:
                                    case 3:
                                        followImageView.setImageResource(R.drawable.ic_follow);
                                        break;
                                    case 1:
                                        followImageView.setImageResource(R.drawable.ic_followed);
                                        break;
                                    case 2:
                                        followImageView.setImageResource(R.drawable.ic_follow_each_other);
                                        break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 关注
     */
    private void follow() {
        // A tap from a logged-out user only shows the login prompt; no request is sent.
        if (!GlobalApp.mApp.isLogin()) {
            DialogUtil.showNotLoginDialog(getActivity());
        } else {
            if (PlayList.getInstance().getCurrent() == null || PlayList.getInstance().getCurrent().getAuthorinfo() == null) {
                return;
            }
            RequestParams params = new RequestParams();
            NetworkUtils.checkNetwork();
            String url = "https://api.example/version5.0/attention/follow.php";
            params.put("uid", PlayList.getInstance().getCurrent().getAuthorinfo().getUid());
            // States 1 and 2 call the unfollow endpoint, while 0, 3 or any other value call
            // follow. Only the follow path records the pk4_ting_author_follow analytics event.
            if (followState == 1 || followState == 2) {
                url = "https://api.example/version5.0/attention/unfollow.php";
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("uid", PlayList.getInstance().getCurrent().getAuthorinfo().getUid());
                AnalyticsUtil.trackEvent("pk4_ting_author_follow", map);
            }
            // A failed request is silent and leaves followState as it was, so the next tap sends
            // the same request again.
            ApiClient.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                        if (resultInfo.isSuccess()) {
                            // On success the state flips within two pairs: 0 and 1 swap, and 2 and
                            // 3 swap. For example, 2 uses unfollow and becomes 3 (plain icon); the
                            // next tap uses follow and returns to 2. Values outside 0 to 3 stay
                            // unchanged.
                            switch (followState) {
                                case 0:
                                    followState = 1;
                                    break;
                                case 1:
                                    followState = 0;
                                    break;
                                case 2:
                                    followState = 3;
                                    break;
                                case 3:
                                    followState = 2;
                                    break;
                            }
                            // This icon mapping repeats the one in getIsFollow, so both paths show
                            // the same icon for the same state.
                            switch (followState) {
                                case 0:
                                case 3:
                                    followImageView.setImageResource(R.drawable.ic_follow);
                                    break;
                                case 1:
                                    followImageView.setImageResource(R.drawable.ic_followed);
                                    break;
                                case 2:
                                    followImageView.setImageResource(R.drawable.ic_follow_each_other);
                                    break;
                            }
                        } else {
                            // When the server refuses, its error message is shown and followState
                            // stays unchanged.
                            ToastUtils.showToast(getActivity(), resultInfo.getErrorMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
