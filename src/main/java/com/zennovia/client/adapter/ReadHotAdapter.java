/*
 * Backs the hot-article list. Each row shows a title, the author, formatted like and view counts,
 * an optional cover and a heart for whether the user has liked the item. Tapping the row opens
 * FeedDetailActivity as an article. Tapping the heart, when logged in, calls the like-remove or
 * like-add endpoint depending on the current state. It then flips the item's isLike flag in the
 * shared list and redraws the heart only if the holder still shows that row. The list is held by
 * reference and changed in place by those callbacks.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.ui.activity.FeedDetailActivity;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.Md5Util;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.NumberFormatUtil;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 热门文章列表
 */
public class ReadHotAdapter extends BaseAdapter {

    private Context mContext;
    private List<ContentInfo> data;
    private LayoutInflater mInflater;

    /**心跳*/
    private Animation heartAnimation;

    public ReadHotAdapter(Context context, List<ContentInfo> data) {
        mContext = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
        // The heart animation is loaded once here and shared by every row; it is replayed only
        // when a like is added.
        heartAnimation = AnimationUtils.loadAnimation(mContext, R.anim.heart);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotViewHolder holder;
        if (convertView == null) {
            holder = new HotViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_read_hot, parent, false);
            holder.rootView = convertView.findViewById(R.id.adapter_read_hot_root_view);
            holder.authorText = (TextView) convertView.findViewById(R.id.adapter_read_hot_author_tx);
            holder.titleText = (TextView) convertView.findViewById(R.id.adapter_read_hot_title_tx);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.adapter_read_hot_cover_img);
            holder.likeCountText = (TextView) convertView.findViewById(R.id.adapter_read_hot_like_count_tx);
            holder.viewCountText = (TextView) convertView.findViewById(R.id.adapter_read_hot_view_count_tx);
            holder.likeView = convertView.findViewById(R.id.adapter_read_hot_like_view);
            holder.likeImage = (ImageView) convertView.findViewById(R.id.adapter_read_hot_like_img);
            convertView.setTag(holder);
        } else {
            holder = (HotViewHolder) convertView.getTag();
        }

        final ContentInfo info = data.get(position);
        holder.titleText.setText(info.getTitle());
        // Every item must carry a non-null user info, since its name is read here without a check.
        holder.authorText.setText("by: " + info.getUserinfo().getUname());
        holder.likeCountText.setText(NumberFormatUtil.formatCount(info.getLikes()));
        holder.viewCountText.setText(NumberFormatUtil.formatCount(info.getViews()));

        // An empty or null cover URL hides the image view. Otherwise the view is made visible
        // again, which matters because a recycled row may still be hidden from an earlier bind.
        if (!TextUtils.isEmpty(info.getCoverimg())) {
            try {
                Glide.with(mContext)
                        .load(info.getCoverimg())
                        .dontAnimate()
                        .into(holder.coverImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.coverImage.setVisibility(View.VISIBLE);
        } else {
            holder.coverImage.setVisibility(View.GONE);
        }

        // Any isLike above zero counts as liked; zero or a negative value shows the white heart.
        if (info.getIsLike() > 0) {
            holder.likeImage.setImageResource(R.drawable.ic_list_heart_red);
        } else {
            holder.likeImage.setImageResource(R.drawable.ic_heart_list_white);
        }

        // Stamps the holder with the row it now shows, so a like response that arrives after the
        // view was recycled can tell that its row is gone.
        holder.position = position;
        // Both listeners are replaced on every bind so they capture this row's position, not the
        // one the recycled view showed before.
        doLike(holder, position);
        goToArticle(holder.rootView, position);

        return convertView;
    }

    private class HotViewHolder {
        private View rootView;
        private TextView titleText;
        private TextView authorText;
        private ImageView coverImage;
        private TextView likeCountText;
        private TextView viewCountText;
        private View likeView;
        private ImageView likeImage;
        /**
         * Row index last bound into this holder; the like callback compares it before touching the
         * heart.
         */
        private int position;
    }

    /**
     * 去具体文章
     */
    private void goToArticle(View convertView, final int position) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FeedDetailActivity.class);
                intent.putExtra("extra_id", data.get(position).getId());
                intent.putExtra("extra_type", "article");
                mContext.startActivity(intent);

                AnalyticsUtil.trackEvent("px4_read_hotarticle");
            }
        });
    }

    /**
     * 点赞
     */
    private void doLike(final HotViewHolder holder, final int position) {
        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login, only the not-logged-in dialog is shown and no request is made.
                if (!GlobalApp.mApp.isLogin()) {
                    DialogUtil.showNotLoginDialog(mContext);
                } else {
                    RequestParams params = new RequestParams();
                    params.put("contentid", data.get(position).getId());
                    String url;
                    // The endpoint is chosen from the state at tap time: an item already liked
                    // sends a remove, otherwise an add. Either way only the content id is posted.
                    if (data.get(position).getIsLike() > 0) {
                        url = "https://api5.app.example/version5.0/like/del.php";
                    } else {
                        url = "https://api5.app.example/version5.0/like/add.php";
                    }
                    // prepareRequest runs before each request is handed to ApiClient.request with
                    // the chosen endpoint and params.
                    NetworkUtils.prepareRequest();
                    ApiClient.request(url, params, new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            try {
                                ResultInfo result = JSON.parseObject(responseString, ResultInfo.class);
                                if (result.isSuccess()) {
                                    // The flag is toggled from the list's current value rather
                                    // than from the endpoint that was called, so the new state is
                                    // the opposite of whatever the item holds when the response
                                    // arrives.
                                    if (data.get(position).getIsLike() > 0) {
                                        data.get(position).setIsLike(0);
                                        // If the holder now shows a different row, for example it
                                        // was recycled from row 3 to row 12 while waiting, only
                                        // the data changes and the new row's heart is left alone.
                                        if (holder.position == position) {
                                            holder.likeImage.setImageResource(R.drawable.ic_heart_list_white);
                                        }
                                    } else {
                                        data.get(position).setIsLike(1);
                                        if (holder.position == position) {
                                            holder.likeImage.setImageResource(R.drawable.ic_list_heart_red);
                                            holder.likeImage.startAnimation(heartAnimation);
                                        }
                                    }
                                } else {
                                    // A parsed but unsuccessful result shows the server's error
                                    // message. A response that fails to parse is printed and
                                    // otherwise ignored.
                                    ToastUtils.showToast(mContext, result.getErrorMsg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString,
                                              Throwable throwable) {
                            // Any HTTP failure shows a fixed network-error toast and leaves the
                            // item's like state untouched.
                            ToastUtils.showToast(mContext, "网络异常,请稍后重试");
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取签名字符串
     */
    private String getSigString(String url) {
        // Builds a query string whose sig is the MD5 of a prefix followed by the url. The prefix
        // is "0" when logged out, or the user's uid concatenated with their password when logged
        // in.
        String value = "0";
        if (GlobalApp.mApp.isLogin()) {
            UserInfo userInfo = GlobalApp.mApp.getUserInfo();
            value = userInfo.getUid() + userInfo.getPassword();
        }
        return "?sig=" + Md5Util.md5(value + url);
    }
}
