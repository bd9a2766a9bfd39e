/*
 * Feeds a list view with timeline entries. Each entry is drawn either as a full post or as a
 * compact tag card, and isTag chooses which per row. A full post has a header with the author and
 * a relative time, a body with text, an optional square cover and an optional song row, and a
 * footer with like, comment, share and tag controls. getView recycles rows through a ViewHolder
 * and passes each part to the show methods, which set text and images and bind click listeners
 * that open activities, send player-service intents or post like and report requests. The shared
 * more-menu stores the tapped item in globalContentInfo, and report, link and fav read it later.
 * songId marks which song is drawn as playing.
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
import com.zennovia.client.ui.activity.AddCollInfoActivity;
import com.zennovia.client.ui.activity.CommentActivity;
import com.zennovia.client.ui.activity.LoginActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.activity.TagDetailActivity;
import com.zennovia.client.ui.activity.TimeLineActivity;
import com.zennovia.client.ui.popupwindow.MoreListPopupWindow;
import com.zennovia.client.ui.popupwindow.SharePopupWindow;
import com.zennovia.client.utils.AsyncSongLoader;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.DateUtil;
import com.zennovia.client.utils.DensityUtil;
import com.zennovia.client.utils.Md5Util;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.NumberFormatUtil;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

/**
 * Implements the popup's ActionListener so the single shared more-menu calls report, link and fav
 * back on this adapter.
 */
public class TimeLineAdapter extends BaseAdapter implements MoreListPopupWindow.ActionListener {
    Context mContext;
    /**
     * Backing list, read by index in getView and again inside click and network callbacks at the
     * moment they run; the field keeps the caller's list reference, so changes to that list appear
     * after the adapter is told to redraw.
     */
    List<ContentInfo> data;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private Handler mHandler;
    private DisplayImageOptions options;//显示图片的配置
    private MoreListPopupWindow moreListPopupWindow;
    private SharePopupWindow mSharePopupWindow;
    /**
     * Id of the song drawn with the stop icon; starts at -1 until the constructor or setSongId
     * sets it.
     */
    private long songId = -1;
    /**
     * Loaded once in the constructor and replayed on the like icon each time a like is added
     * successfully.
     */
    Animation heartAnimation;

    /**
     * Only stores the id; rows keep their current play or stop icons until the list redraws them
     * through getView.
     */
    public void setSongId(long songId) {
        this.songId = songId;
    }

    /**
     * Item whose more button was tapped last; it stays null until the first such tap, and each
     * later tap overwrites it, so the popup actions act on the most recent one.
     */
    private ContentInfo globalContentInfo;

    public TimeLineAdapter(Context context, List<ContentInfo> data, long songId) {
        this.mContext = context;
        this.data = data;
        this.songId = songId;
        mInflater = LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance();
        mHandler = new Handler();
        // Every image loaded through these options shows the default drawable while loading, on
        // failure and for an empty uri. Images are cached in memory and on disk, fade in over 100
        // ms and are decoded as RGB_565, which takes two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default)
                .showImageOnFail(R.drawable.ic_default)
                .showImageOnLoading(R.drawable.ic_default)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(100))
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        heartAnimation = AnimationUtils.loadAnimation(mContext, R.anim.heart);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when items are inserted or removed before a
        // row.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row inflates the layout once and stores every child view in a holder kept as the
        // view's tag; a recycled row takes that holder back and skips all the lookups.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.adapter_timeline, viewGroup, false);
            holder.rootView = view.findViewById(R.id.adapter_common_timeline_root_view);
            holder.coverView = view.findViewById(R.id.adapter_common_timeline_cover_view);
            holder.coverImg = (ImageView) view.findViewById(R.id.adapter_common_timeline_cover_img);
            holder.songView = view.findViewById(R.id.adapter_common_timeline_song_view);
            holder.songTitle = (TextView) view.findViewById(R.id.adapter_common_timeline_song_title_tx);
            holder.songAuthor = (TextView) view.findViewById(R.id.adapter_common_timeline_song_author_tx);
            holder.songStateView = view.findViewById(R.id.adapter_common_timeline_song_state_view);
            holder.songStateImg = (ImageView) view.findViewById(R.id.adapter_common_timeline_song_state_img);
            holder.descTx = (TextView) view.findViewById(R.id.adapter_common_timeline_desc_tx);

            holder.headerView = view.findViewById(R.id.adapter_common_header_root_view);
            holder.headerImg = (CircleImageView) view.findViewById(R.id.adapter_common_header_img);
            holder.headerName = (TextView) view.findViewById(R.id.adapter_common_header_name_tx);
            holder.headerTime = (TextView) view.findViewById(R.id.adapter_common_header_time_tx);
            holder.moreView = view.findViewById(R.id.adapter_common_header_more_view);

            holder.footerView = view.findViewById(R.id.adapter_common_footer_root_view);
            holder.commentView = view.findViewById(R.id.adapter_common_footer_comment_view);
            holder.commentCount = (TextView) view.findViewById(R.id.adapter_common_footer_comment_count_tx);
            holder.likeCount = (TextView) view.findViewById(R.id.adapter_common_footer_like_count_tx);
            holder.likeView = view.findViewById(R.id.adapter_common_footer_like_view);
            holder.likeImg = (ImageView) view.findViewById(R.id.adapter_common_footer_like_img);
            holder.footerTagView = view.findViewById(R.id.adapter_common_footer_tag_view);
            holder.shareImg = (ImageView) view.findViewById(R.id.adapter_common_footer_share_img);
            holder.footerTagName = (TextView) view.findViewById(R.id.adapter_common_footer_tag_name_tx);

            holder.tagRootView = view.findViewById(R.id.adapter_common_tag_root_view);
            holder.tagName = (TextView) view.findViewById(R.id.adapter_common_tag_name_tx);
            holder.tagCoverImg = (ImageView) view.findViewById(R.id.adapter_common_tag_cover_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A recycled row may still show the other layout's sections, so all four are hidden first
        // and only those for this item's kind are shown again.
        holder.rootView.setVisibility(View.GONE);
        holder.tagRootView.setVisibility(View.GONE);
        holder.headerView.setVisibility(View.GONE);
        holder.footerView.setVisibility(View.GONE);

        final ContentInfo info = data.get(i);
        // An isTag of 0 is a post with header, body and footer; any other value draws only the tag
        // card.
        if (info.getIsTag() == 0) {
            holder.rootView.setVisibility(View.VISIBLE);
            holder.headerView.setVisibility(View.VISIBLE);
            holder.footerView.setVisibility(View.VISIBLE);
            showHeader(holder, i, info);
            showBottom(holder, i, info);
            showTimeLine(holder, i, info);
        } else {
            holder.tagRootView.setVisibility(View.VISIBLE);
            showTag(holder, i, info);
        }
        return view;
    }

    private void showTag(ViewHolder holder, int i, final ContentInfo info) {
        // The whole tag card opens the tag detail screen for this tag through goToTag.
        cacheImage(info.getImg(), holder.tagCoverImg);
        holder.tagName.setText(info.getTag());
        goToTag(holder.tagRootView, info.getTag());
    }

    private void showHeader(ViewHolder holder, int i, ContentInfo info) {
        cacheImage(info.getUserinfo().getIcon(), holder.headerImg);
        // addtime is in seconds and the long literal makes the product a long, so 1500000000
        // becomes 1500000000000 milliseconds without int overflow before the relative format.
        long addTime = info.getAddtime() * 1000l;
        String time = DateUtil.formatRelative(addTime);
        holder.headerTime.setText(time);
        holder.headerName.setText(info.getUserinfo().getUname());
        // The avatar and the name both open the author's cafe page with the same uid.
        goToCafe(holder.headerImg, info.getUserinfo().getUid());
        goToCafe(holder.headerName, info.getUserinfo().getUid());
    }

    private void showBottom(final ViewHolder holder, final int index, final ContentInfo info) {
        // A zero count is hidden with INVISIBLE rather than GONE, so its slot keeps its space and
        // the footer does not shift. Each branch sets visibility because the row may come from a
        // recycled item.
        if (info.getLikes() == 0) {
            holder.likeCount.setVisibility(View.INVISIBLE);
        } else {
            holder.likeCount.setVisibility(View.VISIBLE);
            holder.likeCount.setText(NumberFormatUtil.formatCount(info.getLikes()));
        }

        if (info.getComments() == 0) {
            holder.commentCount.setVisibility(View.INVISIBLE);
        } else {
            holder.commentCount.setText(NumberFormatUtil.formatCount(info.getComments()));
            holder.commentCount.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(info.getTag())) {
            holder.footerTagView.setVisibility(View.VISIBLE);
            // The label joins the tag and its count, so tag "rain" with count 12 reads "rain ·
            // 12"; an empty tag hides the whole footer tag view.
            holder.footerTagName.setText(info.getTag() + " · " + info.getTagCount());
            goToTag(holder.footerTagView, info.getTag());
        } else {
            holder.footerTagView.setVisibility(View.GONE);
        }

        // Only an isLike of exactly 1 shows the red heart; any other value shows the white one.
        if (info.getIsLike() == 1) {
            holder.likeImg.setImageResource(R.drawable.ic_list_heart_red);
        } else {
            holder.likeImg.setImageResource(R.drawable.ic_heart_list_white);
        }
    }

    private void showTimeLine(final ViewHolder holder, int i, final ContentInfo info) {
        holder.descTx.setText(info.getText());
        // When a cover exists, its width and height are both set to the screen width, which draws
        // a square image across the row.
        if (!TextUtils.isEmpty(info.getCoverimg())) {
            holder.coverView.setVisibility(View.VISIBLE);
            final ViewGroup.LayoutParams params = holder.coverImg.getLayoutParams();
            holder.coverImg.setLayoutParams(params);
            params.height = DensityUtil.getScreenWidth(mContext);
            params.width = DensityUtil.getScreenWidth(mContext);
            cacheImage(info.getCoverimg(), holder.coverImg);
        } else {
            holder.coverView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(info.getSongid())) {
            holder.songView.setVisibility(View.VISIBLE);
            showSong(holder, info);
            // The song id is a string and songId a long, so the long is turned into text before
            // comparing; a match draws the stop icon, and any other id draws play.
            if (info.getSongid().equals(songId + "")) {
                holder.songStateImg.setImageResource(R.drawable.ic_song_stop_black);
            } else {
                holder.songStateImg.setImageResource(R.drawable.ic_song_play_black);
            }
        } else {
            holder.songView.setVisibility(View.GONE);
        }
        // Listeners are bound again on every getView, because a recycled row's old listeners
        // captured a different position and item.
        goToTimeLine(holder, i);
        showMore(info, holder);
        showShare(info, holder);
        doLike(holder, i);
        gotoComment(holder.commentView, info.getId());
    }

    private void showShare(final ContentInfo info, final ViewHolder holder) {
        holder.shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareInfo shareInfo = info.getShareInfo();
                if (shareInfo != null) {
                    // Nothing happens when the item has no share info; otherwise each tap builds a
                    // new popup from the share fields and shows it at the tapped view. The cast
                    // requires mContext to be an Activity.
                    mSharePopupWindow = new SharePopupWindow((Activity) mContext, shareInfo.getText(), shareInfo
                            .getUrl(), shareInfo.getPic(), shareInfo.getTitle(), null, null, shareInfo.getShareId());
                    mSharePopupWindow.show(view);
                }
            }
        });
    }

    private void showMore(final ContentInfo info, ViewHolder holder) {
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the popup actions work on the item whose menu was opened
                globalContentInfo = info;
                // The popup is built on the first tap and then reused for all rows, with this
                // adapter as its listener.
                if (moreListPopupWindow == null) {
                    moreListPopupWindow = new MoreListPopupWindow(mContext);
                    moreListPopupWindow.setActionListener(TimeLineAdapter.this);
                }
                moreListPopupWindow.show(v);
            }
        });
    }

    private void showSong(final ViewHolder holder, final ContentInfo info) {
        // The item is stored on the title view to mark which item the row currently shows. The
        // async callback compares against it so that a recycled row is not filled with another
        // item's song.
        holder.songTitle.setTag(info);
        if (info.getOnlineSong() == null) {
            // With no song cached, the id string is parsed as a long, and a non-numeric id throws
            // NumberFormatException here. A loaded song is stored on the item, so later binds take
            // the cached branch without loading again.
            AsyncSongLoader.getInstance().loadSong(Long.valueOf(info.getSongid()), new AsyncSongLoader.SongCallback() {
                @Override
                public void songLoaded(final OnlineSong song) {
                    if (song != null) {
                        info.setOnlineSong(song);
                        // The song is cached on the item even when the row has moved on; only the
                        // view updates are skipped.
                        if (holder.songTitle.getTag() != info)
                            return;
                        holder.songAuthor.setText(song.getSingers());
                        holder.songTitle.setText(song.getSongName());
                        holder.songStateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // songId is read at click time: a tap on the song drawn as playing
                                // stops it, and a tap on any other song queues and starts that
                                // one.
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
            holder.songAuthor.setText(info.getOnlineSong().getSingers());
            holder.songTitle.setText(info.getOnlineSong().getSongName());
            holder.songStateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (songId == info.getOnlineSong().getSongId()) {
                        stopSong();
                    } else {
                        playSong(info.getOnlineSong());
                    }
                }
            });
        }
    }

    private void gotoComment(View view, final String contentId) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra("extra_id", contentId);
                mContext.startActivity(intent);
            }
        });
    }

    private void goToCafe(View view, final String uid) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MyCafeActivity.class);
                intent.putExtra("extra_id", uid);
                mContext.startActivity(intent);
            }
        });
    }

    private void goToTimeLine(ViewHolder holder, final int i) {
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, TimeLineActivity.class);
                // The item is read from data by the captured position when the click happens, not
                // from the info bound at draw time.
                intent.putExtra("contentid", data.get(i).getId());
                mContext.startActivity(intent);
            }
        });
    }

    private void goToTag(View view, final String tag) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An analytics event carrying the tag name is sent before the tag detail opens
                // with type 1; the same listener serves both the tag card and the footer tag.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("name", tag);
                AnalyticsUtil.trackEvent("pk4_fragment_list_tag", map);
                Intent intent = new Intent(mContext, TagDetailActivity.class);
                intent.putExtra("extra_tag", tag);
                intent.putExtra("extra_type", 1);
                mContext.startActivity(intent);
            }
        });
    }

    private void playSong(OnlineSong mOnlineSong) {
        // The song is added to the shared SongQueue before the start action is sent, so the
        // service can find it when it handles the action.
        SongQueue.getInstance().addSong(mOnlineSong);
        Intent intent = new Intent(mContext, XiamiPlayerService.class);
        intent.setAction("com.zennovia.player.start");
        mContext.startService(intent);
    }

    private void stopSong() {
        // Sends only the stop action to the player service; the queue is left unchanged.
        Intent intent = new Intent(mContext, XiamiPlayerService.class);
        intent.setAction("com.zennovia.player.stop");
        mContext.startService(intent);
    }

    private void cacheImage(String uri, ImageView view) {
        // The uri last requested for a view is kept as its tag. Binding the same uri again does
        // nothing, while a different uri cancels the pending load before starting the new one.
        // TextUtils.equals counts two nulls as equal, so a null uri on an untagged view loads
        // nothing.
        Object object = view.getTag();
        String tag = null;
        if (object != null) {
            tag = object.toString();
        }
        if (!TextUtils.equals(uri, tag)) {
            imageLoader.cancelDisplayTask(view);
            imageLoader.displayImage(uri, view, options);
            view.setTag(uri);
        }
    }

    /**
     * Holds the child views of one inflated row, found once in getView. Each row contains both the
     * post layout and the tag card, and getView switches which one is visible.
     */
    class ViewHolder {
        private View rootView, coverView, songView, songStateView, headerView, moreView, footerView, commentView,
                likeView, footerTagView, tagRootView;
        private ImageView coverImg, shareImg;
        private TextView songTitle, songAuthor, descTx, headerName, headerTime, commentCount, likeCount, footerTagName,
                tagName;
        ImageView songStateImg, likeImg,tagCoverImg;
        private CircleImageView headerImg;
    }

    private void doLike(final ViewHolder holder, final int position) {
        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the user is not logged in, a login prompt is shown and no request is sent.
                if (!GlobalApp.mApp.isLogin()) {
                    showLoginDialog();
                } else {
                    RequestParams params = new RequestParams();
                    params.put("contentid", data.get(position).getId());
                    // The current isLike chooses the endpoint: a value above 0 removes the like,
                    // and any other value adds one.
                    String cmd = data.get(position).getIsLike() > 0
                            ? "https://api.timeline.example/version4.0/like/del.php"
                            : "https://api.timeline.example/version4.0/like/add.php";
                    // The same nonce goes into the signature and into ApiClient.post, so each
                    // request carries one matching value.
                    String nonce = NetworkUtils.getNonce();
                    String request = cmd + getSigString(nonce);
                    ApiClient.post(request, params, nonce, new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, String s) {
                            try {
                                ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                                // The local state changes only after the server reports success.
                                // isLike is read again at reply time and flipped, and the heart
                                // animation plays only when a like is added.
                                if (resultInfo.isSuccess()) {
                                    if (data.get(position).getIsLike() > 0) {
                                        data.get(position).setIsLike(0);
                                        holder.likeImg.setImageResource(R.drawable.ic_heart_list_white);
                                    } else {
                                        data.get(position).setIsLike(1);
                                        holder.likeImg.setImageResource(R.drawable.ic_list_heart_red);
                                        holder.likeImg.startAnimation(heartAnimation);
                                    }
                                } else {
                                    ToastUtils.show(mContext, resultInfo.getErrorMsg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Reports the item stored in globalContentInfo with type 0. It runs only from the confirm
     * dialog opened by report, after a more-button tap has set that item.
     */
    private void doReport() {
        RequestParams params = new RequestParams();
        params.put("contentid", globalContentInfo.getId());
        params.put("type", 0);
        String nonce = NetworkUtils.getNonce();
        String request = "https://api.timeline.example/version4.0/pub/report.php" + getSigString(nonce);
        ApiClient.post(request, params, nonce, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        ToastUtils.show(mContext, "举报成功");
                    } else {
                        ToastUtils.show(mContext, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }
        });
    }

    /**
     * The hash input is uid then password when logged in, or "0" when not, with the nonce
     * appended. For example, uid "42", password "p" and nonce "n" hash "42pn", and only the digest
     * goes into the query as sig.
     */
    final String getSigString(String nonce) {
        String str = "0";
        if (GlobalApp.mApp.isLogin()) {
            UserInfo userInfo = GlobalApp.mApp.getUserInfo();
            str = userInfo.getUid() + userInfo.getPassword();
        }
        String sig = Md5Util.md5(str + nonce);
        return "?sig=" + sig;
    }

    @Override
    public void report() {
        // The popup is dismissed before the confirm dialog opens, and the report is sent only when
        // the user confirms.
        moreListPopupWindow.dismiss();
        DialogUtil.showConfirmDialog(mContext, "你确定要举报么?", new DialogUtil.ConfirmListener() {
            @Override
            public void sure() {
                doReport();
            }

            @Override
            public void cancel() {

            }
        });
    }

    @Override
    public void link() {
        // An item without share info has no link to copy, as its share button shares nothing.
        if (globalContentInfo != null && globalContentInfo.getShareInfo() != null) {
            moreListPopupWindow.close();
            NetworkUtils.copyToClipboard(globalContentInfo.getShareInfo().getUrl());
            ToastUtils.show(mContext, "链接已复制到粘贴板");
        }
    }

    @Override
    public void fav() {
        // An empty id skips the action and leaves the popup open. The title extra is null when the
        // item has no share info.
        if (!TextUtils.isEmpty(globalContentInfo.getId())) {
            moreListPopupWindow.dismiss();
            Intent intent = new Intent(mContext, AddCollInfoActivity.class);
            intent.putExtra("extra_id", globalContentInfo.getId());
            intent.putExtra("extra_title", globalContentInfo.getShareInfo() == null ? null : globalContentInfo.getShareInfo().getTitle());
            mContext.startActivity(intent);
        }
    }

    /**
     * Prompts for login with custom labels; confirming opens LoginActivity, and cancelling does
     * nothing.
     */
    final void showLoginDialog() {
        DialogUtil.showCustomConfirmDialog(mContext, new DialogUtil.ConfirmListener() {
            @Override
            public void sure() {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }

            @Override
            public void cancel() {

            }
        }, "登录", "登录", "不了", "亲,登录后才能参与哦");
    }
}
