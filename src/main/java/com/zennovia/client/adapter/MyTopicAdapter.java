/*
 * Backs a ListView of topic entries. Each row gets a relative time header, a footer with comment
 * and like counts plus share and comment buttons, and a body with title, description, a
 * participation count and an optional cover. Tapping the body opens TopicActivity with the item's
 * id. Tapping like sends a signed add or delete request chosen by the item's current flag; on
 * success it flips the flag and sets the heart in the holder captured when the row was bound.
 * Holders are stored as view tags, and every bind reattaches the listeners.
 */
package com.zennovia.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zennovia.client.R;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.ShareInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.ui.activity.CommentActivity;
import com.zennovia.client.ui.activity.TopicActivity;
import com.zennovia.client.ui.popupwindow.SharePopupWindow;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.utils.DateUtil;
import com.zennovia.client.utils.Md5Util;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.NumberFormatUtil;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class MyTopicAdapter extends BaseAdapter {

    /**
     * Held by the same reference the caller passed in; handlers look items up by position at click
     * time.
     */
    List<ContentInfo> data;
    Context mContext;
    private LayoutInflater mInflater;
    /**
     * Loaded once and shared by all rows; it plays only when a like succeeds.
     */
    Animation heartAnimation;
    private ImageLoader imageLoader;
    /**
     * Covers are decoded as RGB_565, which has no alpha channel. The default drawable covers
     * loading, failure and an empty URI, with memory and disk caching, exact scaling and a 100 ms
     * fade-in.
     */
    private DisplayImageOptions options;
    private SharePopupWindow mSharePopupWindow;

    /**
     * The context must be an Activity, because the share handler casts it to one.
     */
    public MyTopicAdapter(Context context, List<ContentInfo> data) {
        this.data = data;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        heartAnimation = AnimationUtils.loadAnimation(context, R.anim.heart);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default)
                .showImageOnFail(R.drawable.ic_default)
                .showImageOnLoading(R.drawable.ic_default)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100)).build();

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
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TopicViewHolder holder = null;
        // A row is inflated only when there is no recycled view; otherwise the holder kept in the
        // view's tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_my_topic, parent, false);

            holder = new TopicViewHolder();
            holder.timeText = (TextView) convertView.findViewById(R.id.adapter_time_flow_header_time_tx);
            holder.moreView = convertView.findViewById(R.id.adapter_time_flow_header_more_view);
            holder.footerView = convertView.findViewById(R.id.adapter_common_footer_root_view);
            holder.commentView = convertView.findViewById(R.id.adapter_common_footer_comment_view);
            holder.commentCountText = (TextView) convertView.findViewById(R.id.adapter_common_footer_comment_count_tx);
            holder.likeCountText = (TextView) convertView.findViewById(R.id.adapter_common_footer_like_count_tx);
            holder.likeView = convertView.findViewById(R.id.adapter_common_footer_like_view);
            holder.likeImage = (ImageView) convertView.findViewById(R.id.adapter_common_footer_like_img);
            holder.tagView = convertView.findViewById(R.id.adapter_common_footer_tag_view);
            holder.shareImage = (ImageView) convertView.findViewById(R.id.adapter_common_footer_share_img);
            holder.tagNameText = (TextView) convertView.findViewById(R.id.adapter_common_footer_tag_name_tx);
            holder.rootView = convertView.findViewById(R.id.adapter_common_topic_root_view);
            holder.coverView = convertView.findViewById(R.id.adapter_common_topic_cover_view);
            holder.joinText = (TextView) convertView.findViewById(R.id.adapter_common_topic_join_tx);
            holder.titleText = (TextView) convertView.findViewById(R.id.adapter_common_topic_title_tx);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.adapter_common_topic_cover_img);
            holder.descText = (TextView) convertView.findViewById(R.id.adapter_common_topic_desc_tx);

            convertView.setTag(holder);
        } else {
            holder = (TopicViewHolder) convertView.getTag();
        }

        // Header, footer and body are bound in that order. Each reads the item at position itself
        // and replaces the listeners left by the row's previous item.
        showHeader(holder, position);
        showFooter(holder, position);
        showTopic(holder, position);

        return convertView;
    }

    /**
     * Caches one row's child views so a recycled row can be rebound without searching its view
     * tree.
     */
    static class TopicViewHolder {
        private TextView timeText;
        private View rootView;
        private View coverView;
        private TextView titleText;
        private ImageView coverImage;
        private View footerView;
        private View commentView;
        private TextView likeCountText;
        private View likeView;
        ImageView likeImage;
        private View tagView;
        private TextView commentCountText;
        private ImageView shareImage;
        private TextView tagNameText;
        private View moreView;
        private TextView joinText;
        private TextView descText;
    }

    private void showHeader(final TopicViewHolder holder, final int position) {
        final ContentInfo info = data.get(position);
        // Treats addtime as seconds; the 1000L factor makes the product long, so 1,500,000,000
        // becomes 1,500,000,000,000 ms without overflow.
        holder.timeText.setText(DateUtil.formatRelative(info.getAddtime() * 1000L));
    }

    private void showFooter(final TopicViewHolder holder, final int position) {
        final ContentInfo info = data.get(position);
        // A count of zero hides its text with INVISIBLE, keeping the footer's layout intact.
        if (info.getComments() > 0) {
            holder.commentCountText.setVisibility(View.VISIBLE);
            holder.commentCountText.setText(NumberFormatUtil.formatCount(info.getComments()));
        } else {
            holder.commentCountText.setVisibility(View.INVISIBLE);
        }

        if (info.getLikes() > 0) {
            holder.likeCountText.setVisibility(View.VISIBLE);
            holder.likeCountText.setText(NumberFormatUtil.formatCount(info.getLikes()));
        } else {
            holder.likeCountText.setVisibility(View.INVISIBLE);
        }

        // The red heart shows only for isLike == 1, while doLike treats any value above 0 as
        // liked.
        if (info.getIsLike() == 1) {
            holder.likeImage.setImageResource(R.drawable.ic_list_heart_red);
        } else {
            holder.likeImage.setImageResource(R.drawable.ic_heart_list_white);
        }
        doLike(holder, position);
        showShare(info, holder);
        // Comments are keyed by getId, fixed at bind time.
        gotoComment(holder.commentView, info.getId());
    }

    private void showTopic(TopicViewHolder holder, final int position) {
        final ContentInfo info = data.get(position);

        holder.descText.setText(info.getText());
        holder.titleText.setText(info.getTitle());
        // Shows the count from getTopicUsers inside the fixed label; for example, 12 gives 参与12次.
        holder.joinText.setText("参与" + info.getTopicUsers() + "次");

        // Without a cover URL the whole cover container is GONE, so the row collapses. The image
        // keeps its URL tag, so if the row later shows the same URL again, cacheImage does not
        // reload it.
        if (TextUtils.isEmpty(info.getCoverimg())) {
            holder.coverView.setVisibility(View.GONE);
        } else {
            holder.coverView.setVisibility(View.VISIBLE);
            cacheImage(info.getCoverimg(), holder.coverImage);
        }
        goToTopic(holder.rootView, position);
    }

    /**
     * The endpoint is chosen from the flag at click time: delete when it is above 0, add
     * otherwise. On success the flag at position is flipped, and the heart in the holder captured
     * at bind time is set to match; the animation plays only when liking.
     */
    private void doLike(final TopicViewHolder holder, final int position) {
        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                params.put("contentid", data.get(position).getId());
                String urlString = "";
                if (data.get(position).getIsLike() > 0) {
                    urlString = "https://api.host.example/version4.0/like/del.php";
                } else {
                    urlString = "https://api.host.example/version4.0/like/add.php";
                }
                // The same nonce goes into the signature and to ApiClient, so both belong to one
                // request.
                String timestamp = NetworkUtils.getNonce();
                ApiClient.request(urlString + getSigString(timestamp), params, timestamp, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            // A parse error, or a null result whose isSuccess call then fails,
                            // ends in the catch block and is only printed.
                            ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                            if (resultInfo.isSuccess()) {
                                if (data.get(position).getIsLike() > 0) {
                                    data.get(position).setIsLike(0);
                                    holder.likeImage.setImageResource(R.drawable.ic_heart_list_white);
                                } else {
                                    data.get(position).setIsLike(1);
                                    holder.likeImage.setImageResource(R.drawable.ic_list_heart_red);
                                    holder.likeImage.startAnimation(heartAnimation);
                                }
                            } else {
                                // When the server reports a failure, its message is shown as a
                                // toast and the flag stays unchanged.
                                ToastUtils.show(mContext, resultInfo.getErrorMsg());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void showShare(final ContentInfo info, TopicViewHolder holder) {
        holder.shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item without share info makes the tap do nothing.
                ShareInfo shareInfo = info.getShareInfo();
                if (shareInfo != null) {
                    mSharePopupWindow = new SharePopupWindow((Activity) mContext,
                            shareInfo.getText(), shareInfo.getUrl(), shareInfo.getPic(),
                            shareInfo.getTitle(), null, null, shareInfo.getShareId());
                    mSharePopupWindow.show(v);
                }
            }
        });
    }

    private void gotoComment(View view, final String id) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra("extra_id", id);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Unlike gotoComment, which fixes its id at bind time, this reads the id from data when
     * clicked.
     */
    private void goToTopic(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TopicActivity.class);
                intent.putExtra("extra_id", data.get(position).getId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * The image's tag holds the URL last requested for it, and a matching URL skips the load.
     * Otherwise the pending task is cancelled before the new load, so an older image cannot
     * overwrite the newer one.
     */
    private void cacheImage(String imageUrl, ImageView imageView) {
        Object tag = imageView.getTag();

        if (!TextUtils.equals(imageUrl, tag != null ? tag.toString() : null)) {
            imageLoader.cancelDisplayTask(imageView);
            imageLoader.displayImage(imageUrl, imageView, options);
            imageView.setTag(imageUrl);
        }
    }

    /**
     * Hashes uid plus password plus nonce with MD5 when logged in, or "0" plus nonce otherwise,
     * and returns it as a query string that starts with "?".
     */
    final String getSigString(String timestamp) {
        String uid = "0";
        if (GlobalApp.mApp.isLogin()) {
            UserInfo userInfo = GlobalApp.mApp.getUserInfo();
            uid = userInfo.getUid() + userInfo.getPassword();
        }
        String sign = Md5Util.md5(uid + timestamp);

        return "?sig=" + sign;
    }
}
