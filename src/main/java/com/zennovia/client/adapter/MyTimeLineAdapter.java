/*
 * Binds a list of ContentInfo entries to recycled list rows, each showing the post's relative
 * time, comment and like counters with the like state, an optional song block, an optional cover
 * image, and text. getView inflates a row or reuses one, caches its child views in a ViewHolder,
 * then runs showHeader, showFooter and showTimeLine. Those methods re-attach every click listener
 * on each bind, because a recycled row still carries the listeners of the entry it showed before.
 * The songId field, set from outside, decides which song row shows the stop icon and whether a tap
 * stops or plays. Song metadata is fetched lazily and stored back into its ContentInfo, and a
 * successful like request flips isLike in the same shared list.
 */
package com.zennovia.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.OnlineSong;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.ShareInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.player.SongQueue;
import com.zennovia.client.player.XiamiPlayerService;
import com.zennovia.client.ui.activity.CommentActivity;
import com.zennovia.client.ui.activity.TimeLineActivity;
import com.zennovia.client.ui.popupwindow.SharePopupWindow;
import com.zennovia.client.utils.AsyncSongLoader;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.utils.DateUtil;
import com.zennovia.client.utils.DensityUtil;
import com.zennovia.client.utils.Md5Util;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.NumberFormatUtil;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class MyTimeLineAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    Context mContext;
    /**
     * Loaded once in the constructor and replayed on the heart icon each time a like succeeds.
     */
    Animation heartAnimation;

    /**
     * Replaced by a new popup on every share tap, so it only ever refers to the most recent one.
     */
    private SharePopupWindow mSharePopupWindow;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private Handler mHandler;

    // id of the song currently playing, -1 when none
    private long songId = -1;

    /**
     * The caller's list, not a copy: entries are read by position on every bind and click, and
     * isLike and onlineSong are written back into them, so the caller must call
     * notifyDataSetChanged after changing the list.
     */
    List<ContentInfo> data;


    /**
     * The image options show ic_default while loading, for an empty URI and on failure, cache in
     * memory and on disk, and decode to RGB_565, which uses two bytes per pixel instead of four.
     */
    public MyTimeLineAdapter(Context context, List<ContentInfo>  data1) {
        data = data1;
        mContext = context;
        mHandler = new Handler();
        mInflater = LayoutInflater.from(context);
        heartAnimation = AnimationUtils.loadAnimation(mContext, R.anim.heart);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default)
                .showImageOnFail(R.drawable.ic_default)
                .showImageOnLoading(R.drawable.ic_default)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
    }

    /**
     * Only stores the id; rows already on screen keep their play or stop icons until the caller
     * triggers a rebind, for example with notifyDataSetChanged.
     */
    public void setSongId(long songId) {
        this.songId = songId;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // without adding it to the parent, which the list does itself.
            convertView = mInflater.inflate(R.layout.adapter_my_timeline, parent, false);

            holder = new ViewHolder();
            holder.headerTimeText = (TextView) convertView.findViewById(R.id.adapter_time_flow_header_time_tx);
            holder.headerMoreView = convertView.findViewById(R.id.adapter_time_flow_header_more_view);

            holder.footerRootView = convertView.findViewById(R.id.adapter_common_footer_root_view);
            holder.commentView = convertView.findViewById(R.id.adapter_common_footer_comment_view);
            holder.commentCountText = (TextView) convertView.findViewById(R.id.adapter_common_footer_comment_count_tx);
            holder.likeCountText = (TextView) convertView.findViewById(R.id.adapter_common_footer_like_count_tx);
            holder.likeView = convertView.findViewById(R.id.adapter_common_footer_like_view);
            holder.likeImage = (ImageView) convertView.findViewById(R.id.adapter_common_footer_like_img);
            holder.tagView = convertView.findViewById(R.id.adapter_common_footer_tag_view);
            holder.shareImage = (ImageView) convertView.findViewById(R.id.adapter_common_footer_share_img);
            holder.tagNameText = (TextView) convertView.findViewById(R.id.adapter_common_footer_tag_name_tx);

            holder.timelineRootView = convertView.findViewById(R.id.adapter_common_timeline_root_view);
            holder.coverView = convertView.findViewById(R.id.adapter_common_timeline_cover_view);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.adapter_common_timeline_cover_img);

            holder.songView = convertView.findViewById(R.id.adapter_common_timeline_song_view);
            holder.songTitleText = (TextView) convertView.findViewById(R.id.adapter_common_timeline_song_title_tx);
            holder.songAuthorText = (TextView) convertView.findViewById(R.id.adapter_common_timeline_song_author_tx);
            holder.songStateView = convertView.findViewById(R.id.adapter_common_timeline_song_state_view);
            holder.songStateImage = (ImageView) convertView.findViewById(R.id.adapter_common_timeline_song_state_img);
            holder.descText = (TextView) convertView.findViewById(R.id.adapter_common_timeline_desc_tx);

            // The holder lives in the row's tag, so every later reuse skips the findViewById
            // lookups; cacheImage uses the cover ImageView's own tag, so the two do not clash.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        showHeader(holder, position);
        showFooter(holder, position);
        showTimeLine(holder, position);

        return convertView;
    }


    private void showHeader(ViewHolder holder, int position) {
        ContentInfo info = data.get(position);

        // addtime is in seconds; multiplying by 1000L makes the product a long, since for example
        // 1,500,000,000 * 1000 would overflow an int.
        holder.headerTimeText.setText(DateUtil.formatRelative(info.getAddtime() * 1000L));
    }


    private void showFooter(ViewHolder holder, int position) {
        final ContentInfo info = data.get(position);

        // INVISIBLE rather than GONE keeps the counter's space, so the icons stay in place whether
        // or not a count is shown.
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

        // Only the value 1 draws the red heart; any other value draws the white one.
        if (info.getIsLike() == 1) {
            holder.likeImage.setImageResource(R.drawable.ic_list_heart_red);
        } else {
            holder.likeImage.setImageResource(R.drawable.ic_heart_list_white);
        }

        // Listeners are set on every bind, replacing the ones left on a recycled row.
        doLike(holder, position);
        showShare(info, holder);
        gotoComment(holder.commentView, info.getId());
    }

    private void showTimeLine(final ViewHolder holder, final int position) {
        final ContentInfo info = data.get(position);

        holder.descText.setText(info.getText());

        // An empty or null song id hides the whole song block, and the block's text and listener
        // are left untouched.
        if (!TextUtils.isEmpty(info.getSongid())) {
            holder.songView.setVisibility(View.VISIBLE);
            showSong(holder, info);

            // Compares as strings, so songId 123 becomes "123" and matches a songid of "123", but
            // not one written as "0123".
            if (info.getSongid().equals(""+songId)) {
                holder.songStateImage.setImageResource(R.drawable.ic_song_stop_black);
            } else {
                holder.songStateImage.setImageResource(R.drawable.ic_song_play_black);
            }
        } else {
            holder.songView.setVisibility(View.GONE);
        }


        if (!TextUtils.isEmpty(info.getCoverimg())) {
            // Sets the cover's height in pixels to the screen width before the image loads, so the
            // row does not change height when the bitmap arrives.
            setImageLayout(holder.coverImage);
            holder.coverView.setVisibility(View.VISIBLE);
            cacheImage(info.getCoverimg(), holder.coverImage);
        } else {
            holder.coverView.setVisibility(View.GONE);
        }

        goToTimeLine(holder, position);
    }

    private void showSong(final ViewHolder holder, final ContentInfo info) {
        // The tag marks which entry this row currently shows. The callback compares it by
        // identity, so a late result for a recycled row is stored in its own entry but not drawn
        // over the newer entry's views.
        holder.songTitleText.setTag(info);
        if (info.getOnlineSong() == null) {
            // Long.valueOf throws NumberFormatException if songid is not numeric.
            AsyncSongLoader.getInstance().loadSong(Long.valueOf(info.getSongid()), new AsyncSongLoader.SongCallback() {
                @Override
                public void songLoaded(final OnlineSong song) {
                    if (song != null) {
                        info.setOnlineSong(song);
                        if (holder.songTitleText.getTag() != info)
                            return;
                        holder.songAuthorText.setText(song.getSingers());
                        holder.songTitleText.setText(song.getSongName());

                        holder.songStateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // songId is read when tapped, so the tap follows whatever
                                // setSongId last stored rather than the icon drawn at bind time.
                                if (songId == song.getSongId()) {
                                    stopSong();
                                } else {
                                    playSong(song);
                                }

                            }
                        });
                    }
                }
            });
        } else {
            // Metadata already cached in the entry is drawn at once without another load.
            holder.songAuthorText.setText(info.getOnlineSong().getSingers());
            holder.songTitleText.setText(info.getOnlineSong().getSongName());
            holder.songStateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (songId == info.getOnlineSong().getSongId()) {
                        stopSong();
                    } else {
                        playSong(info.getOnlineSong());
                    }

                }
            });
        }

    }

    /**
     * The song is added to SongQueue before the start intent is sent, so it is already queued when
     * the service handles the start action.
     */
    private void playSong(OnlineSong onlineSong) {
        SongQueue.getInstance().addSong(onlineSong);
        Intent intent = new Intent(mContext, XiamiPlayerService.class);
        intent.setAction("com.zennovia.player.start");
        mContext.startService(intent);
    }

    private void stopSong() {
        Intent intent = new Intent(mContext, XiamiPlayerService.class);
        intent.setAction("com.zennovia.player.stop");
        mContext.startService(intent);
    }

    private void setImageLayout(ImageView imageView) {
        // Changes the existing LayoutParams in place; they exist because the view was inflated
        // with a parent.
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.height = DensityUtil.getScreenWidth(mContext);
        imageView.setLayoutParams(lp);
    }


    private void showShare(final ContentInfo info, final ViewHolder holder) {

        holder.shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareInfo shareInfo = info.getShareInfo();
                if (shareInfo != null) {
                    // mContext is cast to Activity at tap time, so the adapter must be built with
                    // an Activity context, otherwise the tap throws ClassCastException. Nothing
                    // happens when the entry has no ShareInfo.
                    mSharePopupWindow = new SharePopupWindow((Activity)mContext, shareInfo.getText(), shareInfo.getUrl(),
                            shareInfo.getPic(), shareInfo.getTitle(), null, null, shareInfo.getShareId());
                    mSharePopupWindow.show(v);
                }
            }
        });
    }


    private void gotoComment(View commentView, final String contentId) {
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommentActivity.class);
                // The content id travels under the key "extra_id", which CommentActivity has to
                // read under that same key.
                intent.putExtra("extra_id", contentId);
                mContext.startActivity(intent);
            }
        });
    }

    private void goToTimeLine(ViewHolder holder, final int position) {
        holder.timelineRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TimeLineActivity.class);
                // data is read by position when tapped, not at bind time, so the id comes from
                // whatever entry holds that position at the moment of the click.
                intent.putExtra("contentid", data.get(position).getId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Each tap posts to the delete endpoint when the entry is already liked and to the add
     * endpoint otherwise. One nonce is used both for the sig query parameter and in the
     * ApiClient.post call. When the server reports success, the local state and the icon are
     * flipped; a server error shows its message as a toast, and a parse error is only logged.
     */
    private void doLike(final ViewHolder holder, final int position) {
        holder.likeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                params.put("contentid", data.get(position).getId());

                // Uses isLike greater than 0 as liked, so any positive value sends the delete
                // request.
                String url = data.get(position).getIsLike() > 0
                        ? "https://api.service.example/version4.0/like/del.php"
                        : "https://api.service.example/version4.0/like/add.php";

                String jsonstr = NetworkUtils.getNonce();
                url = url + getSigString(jsonstr);

                ApiClient.post(url, params, jsonstr, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                            if (info.isSuccess()) {
                                // isLike is read again when the response arrives, and the flip
                                // mirrors the request: liked entries become 0 with a white heart,
                                // others become 1 with a red heart and the animation.
                                if (data.get(position).getIsLike() > 0) {
                                    data.get(position).setIsLike(0);
                                    holder.likeImage.setImageResource(R.drawable.ic_heart_list_white);
                                } else {
                                    data.get(position).setIsLike(1);
                                    holder.likeImage.setImageResource(R.drawable.ic_list_heart_red);
                                    holder.likeImage.startAnimation(heartAnimation);
                                }
                            } else {
                                ToastUtils.show(mContext, info.getErrorMsg());
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * The view's tag remembers the last URI sent to it. If a rebind asks for the same URI, nothing
     * reloads and the fade-in does not replay; a different URI first cancels the view's pending
     * load so an older image cannot land on it.
     */
    private void cacheImage(String url, ImageView imageView) {
        String imageUri = url;
        Object tag = imageView.getTag();
        // A view with no tag yet gives null, which TextUtils.equals treats as different from any
        // non-null URI, so the first bind always loads.
        String oldImageUri = tag != null ? tag.toString() : null;

        if (!TextUtils.equals(imageUri, oldImageUri)) {
            imageLoader.cancelDisplayTask(imageView);
            imageLoader.displayImage(imageUri, imageView, options);
            imageView.setTag(imageUri);
        }
    }

    /**
     * The secret is "0" when no user is logged in and uid followed by password otherwise; its MD5
     * with the nonce appended becomes the query. For example, logged out with nonce "abc" gives
     * "?sig=" plus the MD5 of "0abc".
     */
    final String getSigString(String jsonstr) {
        String sigstr = "0";
        if (GlobalApp.mApp.isLogin()) {
            UserInfo userInfo = GlobalApp.mApp.getUserInfo();
            sigstr = userInfo.getUid() + userInfo.getPassword();
        }
        return "?sig=" + Md5Util.md5(sigstr + jsonstr);
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated; the private
     * constructor means getView is the only place that creates one.
     */
    static class ViewHolder {
        private TextView headerTimeText;
        private View headerMoreView;

        private View footerRootView;
        private View commentView;
        private TextView commentCountText;
        private TextView likeCountText;
        private View likeView;
        ImageView likeImage;
        private View tagView;
        private ImageView shareImage;
        private TextView tagNameText;


        private View timelineRootView;
        private View coverView;
        private ImageView coverImage;

        private View songView;
        private TextView songTitleText;
        private TextView songAuthorText;
        private View songStateView;
        private ImageView songStateImage;
        private TextView descText;

        private ViewHolder() {}
    }
}
