/*
 * Binds a list of ContentInfo music items to list rows. Each row has a relative-time header, a
 * footer with comment and like counts and like, comment and share controls, and a body with a
 * title, text, song name and album cover. getView inflates a row once, caches its views in a
 * MusicViewHolder kept as the row's tag, then calls showHeader, showFooter and showMusic. The song
 * details load asynchronously through AsyncSongLoader when the item has none yet, and the loaded
 * song is stored on the ContentInfo so later binds skip the load. The song name view's tag records
 * which item the row currently shows, and both the song callback and the like callback check it
 * before updating a recycled row.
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

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.alibaba.fastjson.JSON;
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
import com.zennovia.client.ui.activity.CommentActivity;
import com.zennovia.client.ui.activity.MusicActivity;
import com.zennovia.client.ui.popupwindow.SharePopupWindow;
import com.zennovia.client.utils.AsyncSongLoader;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.utils.DateUtil;
import com.zennovia.client.utils.Md5Util;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.NumberFormatUtil;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class MyMusicAdapter extends BaseAdapter {

    /**
     * Caller's list, kept by reference and read by position on every bind and click. A successful
     * like toggle mutates its items in place.
     */
    List<ContentInfo> data;
    Context mContext;
    /**
     * A single Animation loaded once and started on whichever heart icon has just switched to
     * liked.
     */
    Animation heartAnimation;
    private LayoutInflater mInflater;
    /**
     * Replaced by a new popup on every share click.
     */
    private SharePopupWindow mSharePopupWindow;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the adapter.
     */
    private Handler mHandler;

    public MyMusicAdapter(Context mContext, List<ContentInfo> data) {
        this.data = data;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        mHandler = new Handler();
        heartAnimation = AnimationUtils.loadAnimation(mContext, R.anim.heart);
        imageLoader = ImageLoader.getInstance();
        // The default drawable covers the empty-URI, failed and loading states. That placeholder
        // is what the cover shows while a song is still loading. Images are cached in memory and
        // on disk, decoded as RGB_565 and faded in over 100 ms.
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

    @Override
    public int getCount() {
        // An empty list gives zero rows.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move when items are inserted or removed above a
        // row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MusicViewHolder musicViewHolder;
        // Only a fresh inflation pays for the findViewById lookups. A recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_my_music, parent, false);
            musicViewHolder = new MusicViewHolder();

            // adapter_time_flow_header
            musicViewHolder.headerTimeText = (TextView) convertView.findViewById(R.id.adapter_time_flow_header_time_tx);
            musicViewHolder.headerMoreView = convertView.findViewById(R.id.adapter_time_flow_header_more_view);

            // adapter_common_footer
            musicViewHolder.footerRootView = convertView.findViewById(R.id.adapter_common_footer_root_view);
            musicViewHolder.commentView = convertView.findViewById(R.id.adapter_common_footer_comment_view);
            musicViewHolder.commentCountText = (TextView) convertView.findViewById(R.id.adapter_common_footer_comment_count_tx);
            musicViewHolder.likeCountText = (TextView) convertView.findViewById(R.id.adapter_common_footer_like_count_tx);
            musicViewHolder.likeView = convertView.findViewById(R.id.adapter_common_footer_like_view);
            musicViewHolder.likeImage = (ImageView) convertView.findViewById(R.id.adapter_common_footer_like_img);
            musicViewHolder.tagView = convertView.findViewById(R.id.adapter_common_footer_tag_view);
            musicViewHolder.shareImage = (ImageView) convertView.findViewById(R.id.adapter_common_footer_share_img);
            musicViewHolder.tagNameText = (TextView) convertView.findViewById(R.id.adapter_common_footer_tag_name_tx);

            // adapter_common_music
            musicViewHolder.musicRootView = convertView.findViewById(R.id.adapter_common_music_root_view);
            musicViewHolder.titleText = (TextView) convertView.findViewById(R.id.adapter_common_music_title_tx);
            musicViewHolder.nameText = (TextView) convertView.findViewById(R.id.adapter_common_music_name_tx);
            musicViewHolder.coverImage = (ImageView) convertView.findViewById(R.id.adapter_common_music_cover_img);
            musicViewHolder.descText = (TextView) convertView.findViewById(R.id.adapter_common_music_desc_tx);

            // The holder is stored on the row so the else branch can recover it when the row is
            // recycled.
            convertView.setTag(musicViewHolder);
        } else {
            musicViewHolder = (MusicViewHolder) convertView.getTag();
        }
        // showMusic runs last and sets the name view's tag. The like callback reads that tag only
        // later, when a response arrives, so this order doesn't affect it.
        showHeader(musicViewHolder, position);
        showFooter(musicViewHolder, position);
        showMusic(musicViewHolder, position);
        return convertView;
    }

    private void showHeader(MusicViewHolder musicViewHolder, int position) {
        ContentInfo contentInfo = data.get(position);
        // addtime is in seconds and becomes milliseconds in long arithmetic. For example,
        // 3,000,000 s becomes 3,000,000,000 ms, which is more than an int holds.
        String dateStr = DateUtil.formatRelative(contentInfo.getAddtime() * 1000L);
        musicViewHolder.headerTimeText.setText(dateStr);
    }

    private void showFooter(MusicViewHolder musicViewHolder, int position) {
        ContentInfo contentInfo = data.get(position);
        // show comment count view
        long commentCount = contentInfo.getComments();
        // A count of zero or less hides the text with INVISIBLE, keeping its space so the footer
        // doesn't shift.
        if (commentCount > 0) {
            musicViewHolder.commentCountText.setVisibility(View.VISIBLE);
            musicViewHolder.commentCountText.setText(NumberFormatUtil.formatCount(commentCount));
        } else {
            musicViewHolder.commentCountText.setVisibility(View.INVISIBLE);
        }
        // show like count view
        long likeCount = contentInfo.getLikes();
        if (likeCount > 0) {
            musicViewHolder.likeCountText.setVisibility(View.VISIBLE);
            musicViewHolder.likeCountText.setText(NumberFormatUtil.formatCount(likeCount));
        } else {
            musicViewHolder.likeCountText.setVisibility(View.INVISIBLE);
        }
        // show like image view
        if (contentInfo.getIsLike() == 1) {
            musicViewHolder.likeImage.setImageResource(R.drawable.ic_list_heart_red);
        } else {
            musicViewHolder.likeImage.setImageResource(R.drawable.ic_heart_list_white);
        }
        // Like, share and comment listeners are replaced on every bind, so a recycled row never
        // acts on its previous item.
        doLike(musicViewHolder, position);
        showShare(contentInfo, musicViewHolder);
        gotoComment(musicViewHolder.commentView, contentInfo.getId());
    }

    private void showMusic(MusicViewHolder musicViewHolder, int position) {
        // The item is declared final so the goToMusic listener can capture it. That listener opens
        // this item even if the list changes later.
        final ContentInfo contentInfo = data.get(position);
        musicViewHolder.descText.setText(contentInfo.getText());
        musicViewHolder.titleText.setText(contentInfo.getTitle());
        showMusicSong(musicViewHolder, contentInfo);
        goToMusic(musicViewHolder.musicRootView, contentInfo);
    }

    private void showMusicSong(final MusicViewHolder musicViewHolder, final ContentInfo info) {
        // The name view's tag records the item the row is currently bound to.
        musicViewHolder.nameText.setTag(info);
        // No song is cached on the item yet. The row is blanked first: the name text is emptied,
        // and cacheImage with a null URL shows the empty-URI placeholder if the view last showed a
        // cover. Then the load starts.
        if (info.getOnlineSong() == null) {
            musicViewHolder.nameText.setText("");
            cacheImage(null, musicViewHolder.coverImage);
            // Each bind of an item that still has no song starts another load request, for example
            // when the row scrolls out of view and back before the first load returns.
            AsyncSongLoader.getInstance().loadSong(Long.valueOf(info.getSongid()), new AsyncSongLoader.SongCallback() {
                @Override
                public void songLoaded(OnlineSong onlineSong) {
                    // A null result leaves the item without a song and the row blank, so the next
                    // bind tries again.
                    if (onlineSong != null) {
                        info.setOnlineSong(onlineSong);
                        // The song is stored on the item even if the row has moved on. The views
                        // are updated only when the name view is still tagged with this same item.
                        if (musicViewHolder.nameText.getTag() == info) {
                            musicViewHolder.nameText.setText(info.getOnlineSong().getSongName() + "-" + info.getOnlineSong().getSingers());
                            cacheImage(onlineSong.getAlbumLogo(), musicViewHolder.coverImage);
                        }
                    }
                }
            });
        } else {
            // The text is the song name and the singers joined by a hyphen. For example, "Song"
            // and "Singer" become "Song-Singer".
            musicViewHolder.nameText.setText(info.getOnlineSong().getSongName() + "-" + info.getOnlineSong().getSingers());
            cacheImage(info.getOnlineSong().getAlbumLogo(), musicViewHolder.coverImage);
        }
    }

    private void showShare(final ContentInfo info, MusicViewHolder musicViewHolder) {
        musicViewHolder.shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareInfo shareInfo = info.getShareInfo();
                if (shareInfo != null) {
                    // A share click needs the adapter's Context to be an Activity, or this cast
                    // throws. Items without ShareInfo ignore the click.
                    mSharePopupWindow = new SharePopupWindow((Activity) mContext, shareInfo.getText(), shareInfo.getUrl(),
                            shareInfo.getPic(), shareInfo.getTitle(), null, null, shareInfo.getShareId());
                    mSharePopupWindow.show(v);
                }
            }
        });
    }

    private void gotoComment(View commentView, final String id) {
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommentActivity.class);
                // The content id is captured at bind time and sent under the key extra_id.
                intent.putExtra("extra_id", id);
                mContext.startActivity(intent);
            }
        });
    }

    private void goToMusic(View musicRootView, final ContentInfo info) {
        musicRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(mContext, MusicActivity.class);
                // The id comes from the item captured when the row was bound.
                intent.putExtra("extra_id", info.getId());
                mContext.startActivity(intent);
            }
        });
    }

    private void doLike(final MusicViewHolder holder, final int position) {
        // The listener keeps only the position, so every lookup below reads whatever item sits at
        // that position when the code runs.
        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                params.put("contentid", data.get(position).getId());
                String url;
                // A positive isLike sends the delete request, and zero or less sends the add
                // request.
                if (data.get(position).getIsLike() > 0) {
                    url = "https://api.service.example/version4.0/like/del.php";
                } else {
                    url = "https://api.service.example/version4.0/like/add.php";
                }
                // The nonce is used both inside the signature and as an argument to
                // ApiClient.request.
                String timestamp = NetworkUtils.getNonce();
                ApiClient.request(url + getSigString(timestamp), params, timestamp, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        try {
                            ResultInfo result = JSON.parseObject(response, ResultInfo.class);
                            if (result.isSuccess()) {
                                // The toggle is based on the item's state when the response
                                // arrives, not when the click happened.
                                if (data.get(position).getIsLike() > 0) {
                                    data.get(position).setIsLike(0);
                                    // The row is matched through the name view's tag set in
                                    // showMusicSong. The icon changes only if that row is still
                                    // bound to the item now at this position.
                                    if (holder.nameText.getTag() == data.get(position)) {
                                        holder.likeImage.setImageResource(R.drawable.ic_heart_list_white);
                                    }
                                } else {
                                    data.get(position).setIsLike(1);
                                    if (holder.nameText.getTag() == data.get(position)) {
                                        holder.likeImage.setImageResource(R.drawable.ic_list_heart_red);
                                        holder.likeImage.startAnimation(heartAnimation);
                                    }
                                }
                            } else {
                                // handle error
                                ToastUtils.show(mContext, result.getErrorMsg());
                            }
                        } catch (Exception e) {
                            // A response that fails to parse, or a null result, lands here and is
                            // only logged.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * The ImageView's tag holds the last URL requested for it. A load runs only when the URL
     * differs, so rebinding the same song doesn't restart the fade-in.
     */
    private void cacheImage(String url, ImageView imageView) {
        String imgUrl = null;
        Object tag = imageView.getTag();
        if (tag != null) {
            imgUrl = tag.toString();
        }
        // TextUtils.equals treats two nulls as equal, so a null URL on an untagged view does
        // nothing. A differing URL first cancels the pending task, so a late result for the old
        // item can't land here.
        if (!TextUtils.equals(url, imgUrl)) {
            imageLoader.cancelDisplayTask(imageView);
            imageLoader.displayImage(url, imageView, options);
            imageView.setTag(url);
        }
    }

    final String getSigString(String timestamp) {
        // A guest signs with "0" followed by the nonce. A logged-in user signs with uid followed
        // by password, then the nonce. The MD5 of that string becomes the sig query string
        // appended to the URL.
        String sigArgs = "0";
        if (GlobalApp.mApp.isLogin()) {
            UserInfo info = GlobalApp.mApp.getUserInfo();
            sigArgs = info.getUid() + info.getPassword();
        }
        return "?sig=" + Md5Util.md5(sigArgs + timestamp);
    }

    /**
     * Views looked up once per inflated row. The nameText tag also serves as the record of which
     * item the row is bound to.
     */
    static class MusicViewHolder {
        private TextView headerTimeText;
        private View headerMoreView;

        private View footerRootView;
        private TextView likeCountText;
        private TextView commentCountText;
        private ImageView shareImage;
        private View tagView;
        private TextView tagNameText;
        private View commentView;
        private View likeView;

        private View musicRootView;
        private TextView titleText;
        private TextView nameText;
        private ImageView coverImage;
        private TextView descText;

        ImageView likeImage;
    }

}
