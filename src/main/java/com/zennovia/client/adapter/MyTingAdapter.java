/*
 * Backs a ListView of audio items: getView reuses a row's holder, binds the title, a cover image
 * with a blurred copy as backdrop, a relative time header and a footer with comment and like
 * counts, then reattaches the click handlers. Tapping the cover gives the whole list and the
 * tapped position to the PlayList singleton, starts PlayerService and opens PlayerActivity.
 * Tapping the like area sends a signed add or delete request chosen by the item's current like
 * flag. On success it flips that flag in the shared list and repaints the heart only if the row
 * still shows the same item. All rows share one heart animation and one set of image options.
 */
package com.zennovia.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zennovia.client.R;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.ShareInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.ui.activity.CommentActivity;
import com.zennovia.client.ui.activity.PlayerActivity;
import com.zennovia.client.ui.popupwindow.SharePopupWindow;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.utils.BlurUtil;
import com.zennovia.client.utils.DateUtil;
import com.zennovia.client.utils.DensityUtil;
import com.zennovia.client.utils.Md5Util;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.NumberFormatUtil;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class MyTingAdapter extends BaseAdapter {

    /**
     * Held by the same reference the caller passed in; click handlers look items up by position
     * when clicked, so they see the list as it is at that moment, not as it was at bind time.
     */
    List<TingInfo> data;
    Context mContext;
    private LayoutInflater mInflater;
    /**
     * Loaded once and shared by every row; it plays on the heart image after a like succeeds.
     */
    Animation heartAnimation;
    private ImageLoader imageLoader;
    private DisplayImageOptions tingOptions;
    private Handler mHandler;
    /**
     * Holds the most recent popup; each share tap replaces it with a new one.
     */
    private SharePopupWindow mSharePopupWindow;

    /**
     * The context must be an Activity, because the share handler casts it to one.
     */
    public MyTingAdapter(Context context, List<TingInfo> data) {
        this.data = data;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mHandler = new Handler();
        heartAnimation = AnimationUtils.loadAnimation(context, R.anim.heart);
        imageLoader = ImageLoader.getInstance();
        // The default drawable shows while loading, on failure and for an empty URI; images are
        // cached in memory and on disk, scaled to the view's exact size, decoded as ARGB_4444 and
        // faded in over 100 ms.
        tingOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default)
                .showImageOnFail(R.drawable.ic_default)
                .showImageOnLoading(R.drawable.ic_default)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();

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
        TingViewHolder holder = null;
        // A row is inflated only when the ListView has no recycled view to offer; otherwise the
        // holder stored as the view's tag spares the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_my_ting, parent, false);

            holder = new TingViewHolder();

            holder.timeText = (TextView) convertView.findViewById(R.id.adapter_time_flow_header_time_tx);

            holder.rootView = convertView.findViewById(R.id.adapter_common_ting_root_view);
            holder.titleText = (TextView) convertView.findViewById(R.id.adapter_common_ting_title_tx);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.adapter_common_ting_cover_img);
            holder.bgImage = (ImageView) convertView.findViewById(R.id.adapter_common_ting_bg_img);
            holder.coverView = convertView.findViewById(R.id.adapter_common_ting_cover_view);

            holder.footerView = convertView.findViewById(R.id.adapter_common_footer_root_view);
            holder.commentView = convertView.findViewById(R.id.adapter_common_footer_comment_view);
            holder.commentCountText = (TextView) convertView.findViewById(R.id.adapter_common_footer_comment_count_tx);
            holder.likeCountText = (TextView) convertView.findViewById(R.id.adapter_common_footer_like_count_tx);
            holder.likeView = convertView.findViewById(R.id.adapter_common_footer_like_view);
            holder.likeImage = (ImageView) convertView.findViewById(R.id.adapter_common_footer_like_img);
            holder.tagView = convertView.findViewById(R.id.adapter_common_footer_tag_view);
            holder.shareImage = (ImageView) convertView.findViewById(R.id.adapter_common_footer_share_img);
            holder.tagNameText = (TextView) convertView.findViewById(R.id.adapter_common_footer_tag_name_tx);

            convertView.setTag(holder);
        } else {
            holder = (TingViewHolder) convertView.getTag();
        }
        TingInfo info = data.get(position);

        holder.titleText.setText(info.getTitle());
        // A non-empty URL goes through cacheImageTing, which skips the load if this cover already
        // asked for that URL.
        if (!TextUtils.isEmpty(info.getImgUrl())) {
            cacheImageTing(info.getImgUrl(), holder.coverImage, holder.bgImage);
        } else {
            // With no URL, any pending load into this recycled view is cancelled so a late result
            // from the previous item cannot land here. The URL tag is cleared so a later item with
            // the old URL loads again, and the backdrop is emptied.
            imageLoader.cancelDisplayTask(holder.coverImage);
            holder.coverImage.setTag(null);
            holder.coverImage.setImageResource(R.drawable.ic_default);
            holder.bgImage.setImageDrawable(null);
        }
        // Listeners are reattached on every bind because a recycled row's old listeners captured
        // another position.
        playTing(holder.coverImage, position);

        showHeader(holder, position);
        showFooter(holder, position);

        return convertView;
    }

    /**
     * Caches one row's child views so rebinding a recycled row does not search the view tree
     * again.
     */
    static class TingViewHolder {
        private TextView timeText;
        private View rootView;
        private View coverView;
        private TextView titleText;
        private ImageView coverImage;
        private ImageView bgImage;
        private View footerView;
        private View commentView;
        private TextView likeCountText;
        private View likeView;
        ImageView likeImage;
        private View tagView;
        private TextView commentCountText;
        private ImageView shareImage;
        private TextView tagNameText;
    }

    private void showFooter(final TingViewHolder holder, final int position) {
        final TingInfo info = data.get(position);
        // A count of zero hides its text with INVISIBLE rather than GONE, so the footer keeps its
        // layout.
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
        gotoComment(holder.commentView, info.getContentid());

    }

    /**
     * Each click runs on a new background thread. The playlist and index are set before the
     * service is started, so they are in place when the start intent goes out; the player screen
     * opens last.
     */
    private void playTing(final View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 设置播放列表及当前位置
                        PlayList.getInstance().setList(data);
                        PlayList.getInstance().playAt(position);
                        // 开启服务
                        Intent intent = new Intent(mContext, PlayerService.class);
                        intent.setAction("com.zennovia.player.start");
                        mContext.startService(intent);

                        Intent intent1 = new Intent(mContext, PlayerActivity.class);
                        mContext.startActivity(intent1);
                    }
                }).start();

            }
        });
    }

    private void showHeader(final TingViewHolder holder, final int position) {
        final TingInfo info = data.get(position);
        // Treats addtime as seconds and multiplies by 1000L, which makes the arithmetic long: for
        // example, 1,500,000,000 becomes 1,500,000,000,000 ms without int overflow.
        holder.timeText.setText(DateUtil.formatRelative(info.getAddtime() * 1000L));
    }

    private void showShare(final TingInfo info, TingViewHolder holder) {
        holder.shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item without share info makes the tap do nothing.
                ShareInfo shareInfo = info.getShareinfo();
                if (shareInfo != null) {
                    mSharePopupWindow = new SharePopupWindow((Activity) mContext,
                            shareInfo.getText(), shareInfo.getUrl(), shareInfo.getPic(),
                            shareInfo.getTitle(), null, null, shareInfo.getShareId());
                    mSharePopupWindow.show(v);
                }
            }
        });
    }

    /**
     * The id is fixed at bind time and passed to CommentActivity under the key extra_id.
     */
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

    private void doLike(final TingViewHolder holder, final int position) {
        // The tag records which item this like view was bound to. The response handler compares it
        // by identity with the item at position, so a row recycled for another item before the
        // reply arrives is not repainted, though the flag in the data is still changed.
        holder.likeView.setTag(data.get(position));
        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                params.put("contentid", data.get(position).getContentid());
                String urlString = "";
                // The endpoint is chosen from the flag at click time: a value above 0 sends the
                // delete request, otherwise the add request.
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
                            // ends in the catch block and is only printed, leaving flag and UI
                            // unchanged.
                            ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                            if (resultInfo.isSuccess()) {
                                // The flag is flipped only after the server confirms, and it is
                                // read again here, so the branch follows the current value rather
                                // than the one seen at click time.
                                if (data.get(position).getIsLike() > 0) {
                                    data.get(position).setIsLike(0);
                                    if (holder.likeView.getTag() == data.get(position)) {
                                        holder.likeImage.setImageResource(R.drawable.ic_heart_list_white);
                                    }
                                } else {
                                    data.get(position).setIsLike(1);
                                    if (holder.likeView.getTag() == data.get(position)) {
                                        holder.likeImage.setImageResource(R.drawable.ic_list_heart_red);
                                        holder.likeImage.startAnimation(heartAnimation);
                                    }
                                }
                            } else {
                                // When the server reports a failure, its message is shown as a
                                // toast and the flag is left as it was.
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

    /**
     * The cover's tag holds the URL last requested for it, and a matching URL skips the load so
     * rebinding the same item does not flash the placeholder. Otherwise the old task is cancelled
     * and a new load starts. The tag is set straight away, so repeated binds before the load
     * finishes do not restart it.
     */
    private void cacheImageTing(String imageUrl, final ImageView imageView, final ImageView bgImageView) {
        Object tag = imageView.getTag();

        if (!TextUtils.equals(imageUrl, tag != null ? tag.toString() : null)) {
            imageLoader.cancelDisplayTask(imageView);
            imageLoader.displayImage(imageUrl, imageView, tingOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // When the cover bitmap arrives, BlurUtil makes a blurred copy for the
                    // backdrop, whose height is set before the drawable is applied.
                    if (bitmap != null) {
                        Bitmap blurredBitmap = BlurUtil.blurBitmap(mContext, bitmap, 0.4F, 25.0F);
                        BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), blurredBitmap);
                        setImageLayout(bgImageView);
                        bgImageView.setImageDrawable(drawable);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            imageView.setTag(imageUrl);
        }
    }

    /**
     * Only the height changes and the width comes from the layout. For example, a screen width of
     * 1080 makes the backdrop 1080 tall.
     */
    private void setImageLayout(ImageView imageView) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        int width = DensityUtil.getScreenWidth(mContext);
        int height = width;
        params.height = height;
        imageView.setLayoutParams(params);
    }

    /**
     * Hashes uid plus password plus nonce with MD5 when logged in, or "0" plus nonce otherwise.
     * For example, uid 42, password p and nonce n hash "42pn". The result begins with "?", so the
     * URL it is appended to must carry no query yet.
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
