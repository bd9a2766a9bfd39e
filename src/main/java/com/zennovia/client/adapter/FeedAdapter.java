/*
 * Binds a list of feed entries to rows built from one layout that holds a block for each kind of
 * content. getView hides every block, fills the header and footer that all rows share, then shows
 * and fills the one block picked by the content's numeric type. Row widgets are kept in a
 * ViewHolder stored as the row's tag, and each image view stores its URL as its tag so that a
 * recycled row showing the same picture skips a reload. Click listeners open detail screens, start
 * song or audio playback through services, and send like or unlike requests whose results flip the
 * item's like flag. Audio entries met while binding are collected into tingInfoList and idList,
 * which are handed to PlayList when one is tapped, while songId marks the song drawn with a stop
 * icon.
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
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.FeedItemInfo;
import com.zennovia.client.model.OnlineSong;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.ShareInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.SongQueue;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.player.XiamiPlayerService;
import com.zennovia.client.ui.activity.ArticleActivity;
import com.zennovia.client.ui.activity.CommentActivity;
import com.zennovia.client.ui.activity.EssaysActivity;
import com.zennovia.client.ui.activity.LoginActivity;
import com.zennovia.client.ui.activity.MusicActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.activity.PlayerActivity;
import com.zennovia.client.ui.activity.TagDetailActivity;
import com.zennovia.client.ui.activity.TimeLineActivity;
import com.zennovia.client.ui.activity.TopicActivity;
import com.zennovia.client.ui.popupwindow.MoreListPopupWindow;
import com.zennovia.client.ui.popupwindow.SharePopupWindow;
import com.zennovia.client.utils.AsyncSongLoader;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.utils.BlurUtil;
import com.zennovia.client.utils.DateUtil;
import com.zennovia.client.utils.DensityUtil;
import com.zennovia.client.utils.Md5Util;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.NumberFormatUtil;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over feed entries. The list passed to the constructor is stored as given, so
 * changes to it show up in getCount and getView on the next layout pass.
 */
public class FeedAdapter extends BaseAdapter  {
    List<FeedItemInfo> data;
    Context mContext;
    private DisplayImageOptions options;
    private DisplayImageOptions tingOptions;
    private ImageLoader imageLoader;
    private LayoutInflater mInflater;
    private Handler mHandler;
    /**
     * Audio entries in the order they were first bound. Index i here matches index i in idList,
     * which is how playTing finds the play position.
     */
    private List<TingInfo> tingInfoList;
    /**
     * Ids of the collected audio entries. contains() keeps each id once, and indexOf() turns a
     * tapped entry into its place in tingInfoList.
     */
    private List<String> idList;
    /**
     * Loaded once and played on the heart icon of whichever row gets a successful like.
     */
    Animation heartAnimation;
    /**
     * Id of the song whose row shows the stop icon. It stays -1 until setSongId is called, and
     * showTimeLine compares it as the text "-1", which no real song id matches.
     */
    private long songId = -1;
    /**
     * Rebuilt on every share tap with that row's share data, so it holds only the most recent
     * popup.
     */
    private SharePopupWindow mSharePopupWindow;
    /**
     * Created on the first tap of any row's more button, then reused for every row.
     */
    private MoreListPopupWindow moreListPopupWindow;
    public FeedAdapter(Context mContext, List<FeedItemInfo> data) {
        this.mContext = mContext;
        this.data = data;
        mInflater = LayoutInflater.from(mContext);
        mHandler = new Handler();
        tingInfoList = new ArrayList<>();
        idList = new ArrayList<>();
        imageLoader = ImageLoader.getInstance();
        // Default image options: the same placeholder for an empty URL, a failure and while
        // loading; disk and memory caching; exact scaling; RGB_565 bitmaps with no alpha at two
        // bytes per pixel; and a 100 ms fade-in.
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
        // Same as options except for ARGB_4444. Used only for audio covers, whose loaded bitmap is
        // also blurred into the row background.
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
        heartAnimation = AnimationUtils.loadAnimation(mContext,R.anim.heart);
    }

    /**
     * Only stores the id. Rows switch their play or stop icon the next time getView binds them, so
     * the caller has to refresh the list for the change to show.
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    /**
     * Binds one row. A new row is inflated and its holder built, while a recycled row reuses the
     * holder in its tag; either way every field is rewritten because the row may have shown
     * another item before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // All child views of every block are looked up only once per inflated row, so later binds
        // just read them from the holder.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_feed,parent,false);
            holder.headImg = (CircleImageView) convertView.findViewById(R.id.adapter_feed_head_img);
            holder.userName = (TextView) convertView.findViewById(R.id.adapter_feed_user_name_tx);
            holder.time = (TextView) convertView.findViewById(R.id.adapter_feed_time_tx);
            holder.action = (TextView) convertView.findViewById(R.id.adapter_feed_action_tx);
            holder.moreView = convertView.findViewById(R.id.adapter_feed_more_view);
            holder.shareImg = (ImageView) convertView.findViewById(R.id.adapter_feed_share_img);
            holder.commentView = convertView.findViewById(R.id.adapter_feed_comment_view);
            holder.commentCount = (TextView) convertView.findViewById(R.id.adapter_feed_comment_count_tx);
            holder.likeView = convertView.findViewById(R.id.adapter_feed_like_view);
            holder.likeCount = (TextView) convertView.findViewById(R.id.adapter_feed_like_count_tx);
            holder.likeImg = (ImageView) convertView.findViewById(R.id.adapter_feed_like_img);
            holder.fromView = convertView.findViewById(R.id.adapter_feed_from_view);
            holder.fromName = (TextView) convertView.findViewById(R.id.adapter_feed_from_name_tx);
            holder.operateView = convertView.findViewById(R.id.adapter_feed_operate_view);
            //type:2
            holder.timelineRootView = convertView.findViewById(R.id.adapter_common_timeline_root_view);
            holder.timelineCoverView = convertView.findViewById(R.id.adapter_common_timeline_cover_view);
            holder.timelineCoverImg = (ImageView) convertView.findViewById(R.id.adapter_common_timeline_cover_img);
            holder.timelineSongView = convertView.findViewById(R.id.adapter_common_timeline_song_view);
            holder.timelineSongTitle = (TextView) convertView.findViewById(R.id.adapter_common_timeline_song_title_tx);
            holder.timelineSongAuthor = (TextView) convertView.findViewById(R.id.adapter_common_timeline_song_author_tx);
            holder.timelineSongStateView = convertView.findViewById(R.id.adapter_common_timeline_song_state_view);
            holder.timelineSongStateImg = (ImageView) convertView.findViewById(R.id.adapter_common_timeline_song_state_img);
            holder.timelineDesc = (TextView) convertView.findViewById(R.id.adapter_common_timeline_desc_tx);
            //type:1
            holder.articleRootView = convertView.findViewById(R.id.adapter_common_article_root_view);
            holder.articleCoverView = convertView.findViewById(R.id.adapter_common_article_cover_view);
            holder.articleTitle = (TextView) convertView.findViewById(R.id.adapter_common_article_title_tx);
            holder.articleImg = (ImageView) convertView.findViewById(R.id.adapter_common_article_img);
            holder.articleDesc = (TextView) convertView.findViewById(R.id.adapter_common_article_desc);
            //type:17
            holder.tingRootView = convertView.findViewById(R.id.adapter_common_ting_root_view);
            holder.tingTitle = (TextView) convertView.findViewById(R.id.adapter_common_ting_title_tx);
            holder.tingCoverImg = (ImageView) convertView.findViewById(R.id.adapter_common_ting_cover_img);
            holder.tingBgImg = (ImageView) convertView.findViewById(R.id.adapter_common_ting_bg_img);
            holder.tingCoverView = convertView.findViewById(R.id.adapter_common_ting_cover_view);
            //type:24
            holder.topicRootView = convertView.findViewById(R.id.adapter_common_topic_root_view);
            holder.topicCoverView = convertView.findViewById(R.id.adapter_common_topic_cover_view);
            holder.topicJoin = (TextView) convertView.findViewById(R.id.adapter_common_topic_join_tx);
            holder.topicTitle = (TextView) convertView.findViewById(R.id.adapter_common_topic_title_tx);
            holder.topicCoverImg = (ImageView) convertView.findViewById(R.id.adapter_common_topic_cover_img);
            holder.topicDesc = (TextView) convertView.findViewById(R.id.adapter_common_topic_desc_tx);
            holder.subjectRootView = convertView.findViewById(R.id.adapter_common_subject_root_view);
            holder.subjectCoverImg = (ImageView) convertView.findViewById(R.id.adapter_common_subject_cover_img);
            //type：26
            holder.essaysRootView = convertView.findViewById(R.id.adapter_common_essays_root_view);
            holder.essaysCoverImg = (ImageView) convertView.findViewById(R.id.adapter_common_essays_cover_img);
            holder.essaysTitle = (TextView) convertView.findViewById(R.id.adapter_common_essays_title_tx);
            holder.essaysSubscribe = (TextView) convertView.findViewById(R.id.adapter_common_essays_subscribe_tx);
            holder.essaysDesc = (TextView) convertView.findViewById(R.id.adapter_common_essays_desc_tx);
            //type: 25
            holder.musicRootView = convertView.findViewById(R.id.adapter_common_music_root_view);
            holder.musicTitle = (TextView) convertView.findViewById(R.id.adapter_common_music_title_tx);
            holder.musicName = (TextView) convertView.findViewById(R.id.adapter_common_music_name_tx);
            holder.musicCoverImg = (ImageView) convertView.findViewById(R.id.adapter_common_music_cover_img);
            holder.musicDesc = (TextView) convertView.findViewById(R.id.adapter_common_music_desc_tx);

            // The holder is kept as the row's tag. That is why image views keep their URL in their
            // own tag, not the row's.
            convertView.setTag(holder);

        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        //decide which model to show

        holder.timelineRootView.setVisibility(View.GONE);
        holder.articleRootView.setVisibility(View.GONE);
        holder.tingRootView.setVisibility(View.GONE);
        holder.topicRootView.setVisibility(View.GONE);
        holder.subjectRootView.setVisibility(View.GONE);
        holder.essaysRootView.setVisibility(View.GONE);
        holder.musicRootView.setVisibility(View.GONE);
        // Header and footer are filled for every type before the type-specific block. The footer
        // reads the content type to decide which model holds its counts.
        showHeader(holder,position);
        showFooter(holder,position);
        // Types 1, 9, 14, 15 and any type not listed use the article block. For example type 9
        // shows a title, the text and an optional cover, and tapping it opens the article screen.
        switch (data.get(position).getContent().getType()) {
            case 17:
                holder.tingRootView.setVisibility(View.VISIBLE);
                showTing(holder,position);
                break;
            case 24:
                holder.topicRootView.setVisibility(View.VISIBLE);
                showTopic(holder,position);
                break;
            case 26:
                holder.essaysRootView.setVisibility(View.VISIBLE);
                showEssays(holder,position);
                break;
            case 1:
            case 9:
            case 14:
            case 15:
                holder.articleRootView.setVisibility(View.VISIBLE);
                showArticle(holder,position);
                break;
            case 2:
                holder.timelineRootView.setVisibility(View.VISIBLE);
                showTimeLine(holder,position);
                break;
            case 25:
                holder.musicRootView.setVisibility(View.VISIBLE);
                showMusic(holder,position);
                break;
            default:
                holder.articleRootView.setVisibility(View.VISIBLE);
                showArticle(holder,position);
                break;
        }
        return convertView;
    }

    /**
     * Fills the poster line: the action text, the user name and a relative time. The avatar and
     * the name both open that user's cafe screen.
     */
    private void showHeader(ViewHolder holder,int position) {
        FeedItemInfo itemInfo = data.get(position);
        holder.action.setText(itemInfo.getDesc());
        holder.userName.setText(itemInfo.getUserinfo().getUname());
        // addtime is in seconds and is turned into milliseconds. The 1000L literal makes the
        // product long, so a value such as 1,700,000,000 seconds yields 1,700,000,000,000 ms
        // instead of overflowing int.
        holder.time.setText(DateUtil.formatRelative(itemInfo.getAddtime()*1000L));
        cacheImage(itemInfo.getUserinfo().getIcon(),holder.headImg);
        goToCafe(holder.headImg,itemInfo.getUserinfo().getUid());
        goToCafe(holder.userName,itemInfo.getUserinfo().getUid());
    }

    /**
     * Fills the counts, the like icon, the source line and the tap targets. Audio entries (type
     * 17) read them from their TingInfo and every other type from its ContentInfo, and both paths
     * end by wiring the like button.
     */
    private void showFooter(ViewHolder holder,int position) {
        FeedItemInfo itemInfo = data.get(position);
        // Type 26 rows hide the operate bar completely, though its children are still filled and
        // wired below.
        if(itemInfo.getContent().getType() == 26) {
            holder.operateView.setVisibility(View.GONE);
        }else {
            holder.operateView.setVisibility(View.VISIBLE);
        }
        if(data.get(position).getContent().getType() != 17) {
            ContentInfo contentInfo = itemInfo.getContent();
            // A zero count uses INVISIBLE rather than GONE, so the count keeps its space and the
            // icons beside it do not shift between rows.
            if(contentInfo.getComments()>0) {
                holder.commentCount.setVisibility(View.VISIBLE);
                holder.commentCount.setText(NumberFormatUtil.formatCount(contentInfo.getComments()));
            }else {
                holder.commentCount.setVisibility(View.INVISIBLE);
            }
            if(contentInfo.getLikes()>0){
                holder.likeCount.setVisibility(View.VISIBLE);
                holder.likeCount.setText(NumberFormatUtil.formatCount(contentInfo.getLikes()));
            }else {
                holder.likeCount.setVisibility(View.INVISIBLE);
            }
            // The source line shows only when the poster differs from the content's author. The
            // name gets two leading spaces to pad it from the label.
            if(itemInfo.getUserinfo().getUid().equals(contentInfo.getUserinfo().getUid())) {
                holder.fromView.setVisibility(View.GONE);
            }else {
                holder.fromView.setVisibility(View.VISIBLE);
                holder.fromName.setText("  "+contentInfo.getUserinfo().getUname());
                goToCafe(holder.fromView,contentInfo.getUserinfo().getUid());
            }
            if(contentInfo.getIsLike() == 1) {
                holder.likeImg.setImageResource(R.drawable.ic_list_heart_red);
            }else {
                holder.likeImg.setImageResource(R.drawable.ic_heart_list_white);
            }
            // This checks the feed item's own type, not the content type used elsewhere in this
            // method. For 24 the listener is set to null, which also clears one left behind by the
            // row's previous item.
            if(itemInfo.getType() != 24) {
                gotoComment(holder.commentView, contentInfo.getId());
            }else {
                holder.commentView.setOnClickListener(null);
            }
            showShare(contentInfo.getShareInfo(),holder,position);
            showMore(contentInfo.getId(),holder);
        }else {
            // Audio branch: the same steps as above, with counts, author, like flag, comment id
            // and share data all taken from the TingInfo.
            TingInfo tingInfo = itemInfo.getTingInfo();
            if(tingInfo.getComments() > 0) {
                holder.commentCount.setVisibility(View.VISIBLE);
                holder.commentCount.setText(NumberFormatUtil.formatCount(tingInfo.getComments()));
            }else {
                holder.commentCount.setVisibility(View.INVISIBLE);
            }
            if(tingInfo.getLikes() > 0){
                holder.likeCount.setVisibility(View.VISIBLE);
                holder.likeCount.setText(NumberFormatUtil.formatCount(tingInfo.getLikes()));
            }else {
                holder.likeCount.setVisibility(View.INVISIBLE);
            }
            if(itemInfo.getUserinfo().getUid().equals(tingInfo.getUserinfo().getUid())) {
                holder.fromView.setVisibility(View.GONE);
            }else {
                holder.fromView.setVisibility(View.VISIBLE);
                holder.fromName.setText("  "+tingInfo.getUserinfo().getUname());
                goToCafe(holder.fromView,tingInfo.getUserinfo().getUid());
            }
            if(tingInfo.getIsLike() == 1) {
                holder.likeImg.setImageResource(R.drawable.ic_list_heart_red);
            }else {
                holder.likeImg.setImageResource(R.drawable.ic_heart_list_white);
            }
            // Comments for audio are keyed by the TingInfo's content id, not its ting id.
            gotoComment(holder.commentView,tingInfo.getContentid());
            showShare(tingInfo.getShareinfo(),holder,position);
            showMore(tingInfo.getContentid(),holder);
        }
        // Passes the content type, so a type 17 row later reads and flips the like flag on its
        // TingInfo.
        doLike(holder,position,itemInfo.getContent().getType());
    }

    /**
     * Fills the article block. The cover frame is shown only for a non-empty cover URL, so an
     * empty one collapses it.
     */
    private void showArticle(ViewHolder holder,int position) {
        ContentInfo contentInfo = data.get(position).getContent();
        holder.articleTitle.setText(contentInfo.getTitle());
        holder.articleDesc.setText(contentInfo.getText());
        if(!TextUtils.isEmpty(contentInfo.getCoverimg())) {
            holder.articleCoverView.setVisibility(View.VISIBLE);
            cacheImage(contentInfo.getCoverimg(),holder.articleImg);
        }else {
            holder.articleCoverView.setVisibility(View.GONE);
        }
        goToArticle(holder,position);
    }

    /**
     * Fills the music block's text. The song name and album art may arrive later from
     * showMusicSong.
     */
    private void showMusic(final ViewHolder holder,int position) {
        final ContentInfo contentInfo = data.get(position).getContent();
        holder.musicDesc.setText(contentInfo.getText());
        holder.musicTitle.setText(contentInfo.getTitle());
        showMusicSong(holder,contentInfo);
        goToMusic(holder.musicRootView, contentInfo);
    }

    /**
     * Fills the timeline block. The song strip appears only when a song id is present, and the
     * cover only when a cover URL is present.
     */
    private void showTimeLine(final ViewHolder holder,int position) {
        ContentInfo contentInfo = data.get(position).getContent();
        holder.timelineDesc.setText(contentInfo.getText());
        if (!TextUtils.isEmpty(contentInfo.getSongid())) {
            holder.timelineSongView.setVisibility(View.VISIBLE);
            showSong(holder, contentInfo);
            // Compares the id string with the numeric songId turned into text. With songId 42 a
            // content songid of "42" gets the stop icon, while the default -1 gives "-1" and every
            // row shows play.
            if (contentInfo.getSongid().equals(songId + "")) {
                holder.timelineSongStateImg.setImageResource(R.drawable.ic_song_stop_black);
            } else {
                holder.timelineSongStateImg.setImageResource(R.drawable.ic_song_play_black);
            }
        } else {
            holder.timelineSongView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(contentInfo.getCoverimg())) {
            // The cover height is set to the screen width before loading. On a 1080-pixel-wide
            // screen the cover is 1080 pixels tall.
            setImageLayout(holder.timelineCoverImg);
            holder.timelineCoverView.setVisibility(View.VISIBLE);
            cacheImage(contentInfo.getCoverimg(), holder.timelineCoverImg);
        } else {
            holder.timelineCoverView.setVisibility(View.GONE);
        }
        goToTimeLine(holder, position);
    }

    /**
     * Fills the audio block and records the entry for playback. Binding is what adds an entry, so
     * PlayList only receives entries that have been bound at least once.
     */
    private void showTing(ViewHolder holder,int position) {
        TingInfo tingInfo = data.get(position).getTingInfo();
        // An id already present is skipped, so scrolling back and forth never duplicates an entry
        // or shifts the indexes in the two lists.
        if(!idList.contains(tingInfo.getTingid())) {
            idList.add(tingInfo.getTingid());
            tingInfoList.add(tingInfo);
        }
        holder.tingTitle.setText(tingInfo.getTitle());
        if(!TextUtils.isEmpty(tingInfo.getImgUrl())) {
            cacheImageTing(tingInfo.getImgUrl(),holder.tingCoverImg,holder.tingBgImg);
        }else {
            // With no URL, any pending load for this view is cancelled, the placeholder is shown
            // and the tag is cleared so a later URL is loaded again. The blurred background is
            // also cleared so the previous item's art does not remain.
            imageLoader.cancelDisplayTask(holder.tingCoverImg);
            holder.tingCoverImg.setImageResource(R.drawable.ic_default);
            holder.tingCoverImg.setTag(null);
            holder.tingBgImg.setImageDrawable(null);
        }
        // Only the cover image starts playback, not the whole block.
        playTing(holder.tingCoverImg,position);
    }

    private void showTopic(ViewHolder holder,int position) {
        ContentInfo contentInfo = data.get(position).getContent();
        holder.topicDesc.setText(contentInfo.getText());
        holder.topicTitle.setText(contentInfo.getTitle());
        // The participation count is wrapped in fixed Chinese text, for example a count of 8
        // becomes "参与8次".
        holder.topicJoin.setText("参与"+contentInfo.getTopicUsers()+"次");
        if(TextUtils.isEmpty(contentInfo.getCoverimg())) {
            holder.topicCoverView.setVisibility(View.GONE);
        }else {
            holder.topicCoverView.setVisibility(View.VISIBLE);
            cacheImage(contentInfo.getCoverimg(),holder.topicCoverImg);
        }
        goToTopic(holder.topicRootView,position);
    }

    private void showEssays(ViewHolder holder,int position) {
        ContentInfo contentInfo = data.get(position).getContent();
        holder.essaysTitle.setText(contentInfo.getTitle());
        holder.essaysDesc.setText(contentInfo.getText());
        // Builds tag, item count and subscriber count into one line. A tag "X" with 12 items and
        // 30 subscribers reads "X/12内容/30订阅"; the collection info must be non-null.
        holder.essaysSubscribe.setText(contentInfo.getTag()+"/"+contentInfo.getCollInfo().getContains()+"内容/"+contentInfo.getCollInfo().getSubscribes()+"订阅");
        if(TextUtils.isEmpty(contentInfo.getCoverimg())) {
            holder.essaysCoverImg.setImageResource(R.drawable.ic_essay_default);
        }else {
            cacheImage(contentInfo.getCoverimg(),holder.essaysCoverImg);
        }
        gotoEssays(holder.essaysRootView,contentInfo.getId());
    }

    /**
     * Shows the song name and album art for a music block, loading the song first if the content
     * does not yet carry it.
     */
    private void showMusicSong(final ViewHolder holder, final ContentInfo contentInfo) {
        holder.musicName.setTag(contentInfo);
        if(contentInfo.getOnlineSong() == null) {
            // songid must be numeric text, because Long.valueOf throws NumberFormatException on an
            // empty or non-numeric string.
            AsyncSongLoader.getInstance().loadSong(Long.valueOf(contentInfo.getSongid()), new AsyncSongLoader.SongCallback() {
                @Override
                public void songLoaded(final OnlineSong onlineSong) {
                    if(onlineSong != null) {
                        // The loaded song is stored on the model even if the row has moved on, so
                        // the next bind of this item takes the else branch and loads nothing.
                        contentInfo.setOnlineSong(onlineSong);
                        // The tag was set to this content before the load began. An identity
                        // mismatch means the row now shows another item, so its views are left
                        // alone.
                        if(holder.musicName.getTag() != contentInfo) {
                            return;
                        }
                        holder.musicName.setText(contentInfo.getOnlineSong().getSongName()+"-"+contentInfo.getOnlineSong().getSingers());
                        cacheImage(onlineSong.getAlbumLogo(),holder.musicCoverImg);
                    }
                }
            });
        }else {
            holder.musicName.setText(contentInfo.getOnlineSong().getSongName()+"-"+contentInfo.getOnlineSong().getSingers());
            cacheImage(contentInfo.getOnlineSong().getAlbumLogo(), holder.musicCoverImg);
        }
    }

    /**
     * Shows the title and singer in the timeline song strip and wires the play or stop button,
     * loading the song first when needed. It uses the same tag check as showMusicSong.
     */
    private void showSong(final ViewHolder holder, final ContentInfo contentInfo) {
        holder.timelineSongView.setTag(contentInfo);
        if(contentInfo.getOnlineSong() == null) {
            AsyncSongLoader.getInstance().loadSong(Long.valueOf(contentInfo.getSongid()), new AsyncSongLoader.SongCallback() {
                @Override
                public void songLoaded(final OnlineSong onlineSong) {
                    if(onlineSong != null) {
                        contentInfo.setOnlineSong(onlineSong);
                        if(holder.timelineSongView.getTag() != contentInfo) {
                            return;
                        }
                        holder.timelineSongAuthor.setText(onlineSong.getSingers());
                        holder.timelineSongTitle.setText(onlineSong.getSongName());
                        holder.timelineSongStateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the song already marked in songId sends stop; any other
                                // song is queued and started.
                                if(songId == onlineSong.getSongId()) {
                                    stopSong();
                                }else {
                                    playSong(onlineSong);
                                }
                            }
                        });
                    }
                }
            });
        }else {
            holder.timelineSongAuthor.setText(contentInfo.getOnlineSong().getSingers());
            holder.timelineSongTitle.setText(contentInfo.getOnlineSong().getSongName());
            holder.timelineSongStateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(songId == contentInfo.getOnlineSong().getSongId()) {
                        stopSong();
                    }else {
                        playSong(contentInfo.getOnlineSong());
                    }
                }
            });
        }
    }

    /**
     * Adds the song to the shared SongQueue, then sends the start action to the song player
     * service.
     */
    private void playSong(OnlineSong song) {
        SongQueue.getInstance().addSong(song);
        Intent serviceIntent = new Intent(mContext, XiamiPlayerService.class);
        serviceIntent.setAction("com.zennovia.player.start");
        mContext.startService(serviceIntent);
    }

    /**
     * Sends the stop action to the same service that playSong starts.
     */
    private void stopSong() {
        Intent serviceIntent = new Intent(mContext, XiamiPlayerService.class);
        serviceIntent.setAction("com.zennovia.player.stop");
        mContext.startService(serviceIntent);
    }

    /**
     * On a tap, the whole collected audio list becomes the play list and playback starts at this
     * entry's index. For example, the third distinct audio entry bound gets index 2.
     */
    private void playTing(View view,final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayList.getInstance().setList(tingInfoList);
                PlayList.getInstance().playAt(idList.indexOf(data.get(position).getTingInfo().getTingid()));
                // The service start and the player screen launch run on a new thread, after the
                // play list and position are set.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Intent serviceIntent = new Intent(mContext, PlayerService.class);
                        serviceIntent.setAction("com.zennovia.player.start");
                        mContext.startService(serviceIntent);
                        Intent intent1 = new Intent(mContext, PlayerActivity.class);
                        mContext.startActivity(intent1);
                    }
                }).start();
            }
        });
    }

    /**
     * Sets the view's height to the screen width, leaving the width as the layout gives it. The
     * view must already have layout params.
     */
    private void setImageLayout(ImageView img) {
        ViewGroup.LayoutParams lp = img.getLayoutParams();
        lp.height = (DensityUtil.getScreenWidth(mContext));
        img.setLayoutParams(lp);
    }

    /**
     * Loads an image only when the URL differs from the one in the view's tag. A recycled view
     * tagged "a.jpg" and asked for "a.jpg" keeps its picture, while "b.jpg" cancels any pending
     * load and starts a new one. TextUtils.equals treats two nulls as equal, so a null URL on an
     * untagged view does nothing.
     */
    private void cacheImage(String imgUrl, ImageView img) {
        String url = null;
        Object obj = img.getTag();
        if(obj != null) {
            url = obj.toString();
        }
        if(!TextUtils.equals(imgUrl,url)) {
            imageLoader.cancelDisplayTask(img);
            imageLoader.displayImage(imgUrl,img,options);
            // The tag is set right after the load starts, so a rebind with the same URL before the
            // load completes is skipped too.
            img.setTag(imgUrl);
        }
    }

    /**
     * Same URL-tag check as cacheImage, but with the audio options. When a load completes, a
     * blurred copy of the bitmap becomes the background image.
     */
    private void cacheImageTing(String imgUrl, final ImageView img, final ImageView bgImg) {
        String url = null;
        Object obj = img.getTag();
        if(obj != null) {
            url = obj.toString();
        }
        if (!TextUtils.equals(imgUrl, url)) {
            imageLoader.cancelDisplayTask(img);
            imageLoader.displayImage(imgUrl, img, tingOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        // The blurred bitmap comes from BlurUtil and is wrapped with the app
                        // resources so the drawable uses the screen density.
                        Bitmap r = BlurUtil.blurBitmap(mContext, loadedImage, 0.4f, 25f);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), r);
                        // The background height is set to the screen width before the blurred
                        // image is shown, as for timeline covers.
                        setImageLayout(bgImg);
                        bgImg.setImageDrawable(bitmapDrawable);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
            img.setTag(imgUrl);
        }
    }

    /**
     * Opens the essays screen with the content id under "extra_id".
     */
    private void gotoEssays(View view, final String id) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EssaysActivity.class);
                intent.putExtra("extra_id",id);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Opens the tag detail screen with the tag text and type as extras.
     */
    private void gotoTag(View view, final String tag, final int type) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TagDetailActivity.class);
                intent.putExtra("extra_tag",tag);
                intent.putExtra("extra_type",type);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Opens the comment screen for the given content id.
     */
    private void gotoComment(View view, final String id) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra("extra_id",id);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Opens the user's cafe screen with the uid under "extra_id".
     */
    private void goToCafe(View view, final String uid) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyCafeActivity.class);
                intent.putExtra("extra_id",uid);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * The more button opens the one shared popup, anchored to the tapped view.
     */
    private void showMore(String id, ViewHolder holder) {
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(moreListPopupWindow == null) {
                    moreListPopupWindow = new MoreListPopupWindow(mContext);
                }
                moreListPopupWindow.show(v);
            }
        });
    }

    /**
     * The share popup gets the share text, link, picture, title and id. Only type 17 entries also
     * pass their audio URL.
     */
    private void showShare(final ShareInfo shareInfo, ViewHolder holder,final int position) {
        holder.shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no share info, the tap does nothing.
                if(shareInfo != null) {
                    if(data.get(position).getContent().getType() == 17) {
                        // The cast requires the adapter's context to be an Activity; any other
                        // context throws ClassCastException on tap.
                        mSharePopupWindow= new SharePopupWindow((Activity) mContext, shareInfo.getText(), shareInfo.getUrl(), shareInfo.getPic()
                                ,shareInfo.getTitle(), data.get(position).getTingInfo().getMusicUrl(),null,shareInfo.getShareId());
                    }else {
                        mSharePopupWindow= new SharePopupWindow((Activity) mContext, shareInfo.getText(), shareInfo.getUrl(), shareInfo.getPic()
                                ,shareInfo.getTitle(), null,null,shareInfo.getShareId());
                    }
                    mSharePopupWindow.show(v);
                }
            }
        });
    }

    /**
     * Opens the music screen for the captured content's id.
     */
    private void goToMusic(View view, final ContentInfo contentInfo) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MusicActivity.class);
                intent.putExtra("extra_id",contentInfo.getId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Opens the timeline screen. The id goes under "contentid", not "extra_id" as the other
     * screens expect.
     */
    private void goToTimeLine(ViewHolder holder, final int position) {
        holder.timelineRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TimeLineActivity.class);
                intent.putExtra("contentid",data.get(position).getContent().getId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Opens the article screen. The id is read from data at tap time using the captured position.
     */
    private void goToArticle(ViewHolder holder, final int position) {
        holder.articleRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ArticleActivity.class);
                intent.putExtra("extra_id",data.get(position).getContent().getId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Opens the topic screen for the content at the captured position.
     */
    private void goToTopic(View view, final int position){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TopicActivity.class);
                intent.putExtra("extra_id",data.get(position).getContent().getId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Toggles the like for one row. The position is stored in the like view's tag so that, when
     * the response arrives, the code can tell whether this row still shows the same item.
     */
    private void doLike(final ViewHolder holder, final int position, final int type) {
        holder.likeView.setTag(position);
        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who are not logged in get the login prompt, and no request is sent.
                if(!GlobalApp.mApp.isLogin()) {
                    showLoginDialog();
                }else {
                    RequestParams params = new RequestParams();
                    String url;
                    // The current flag picks the endpoint: isLike above 0 sends a delete,
                    // otherwise an add. For audio the TingInfo's content id is sent, for other
                    // types the ContentInfo's id.
                    if(type==17) {
                        params.put("contentid",data.get(position).getTingInfo().getContentid());
                        if(data.get(position).getTingInfo().getIsLike()>0) {
                            url = "https://api.app.example/version4.0/like/del.php";
                        }else {
                            url = "https://api.app.example/version4.0/like/add.php";
                        }
                    }else {
                        params.put("contentid",data.get(position).getContent().getId());
                        if(data.get(position).getContent().getIsLike()>0) {
                            url = "https://api.app.example/version4.0/like/del.php";
                        }else {
                            url = "https://api.app.example/version4.0/like/add.php";
                        }
                    }
                    // One nonce is used both inside the signature and as an argument to the
                    // request, so both carry the same value.
                    final String t = NetworkUtils.getNonce();

                    // The final URL is the endpoint followed by the "?sig=" query from
                    // getSigString. Failures are ignored, so the flag and icon stay as they were.
                    ApiClient.request(url+getSigString(t), params, t,new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String response) {
                            try {
                                // Any parse or model error is caught and printed, leaving the
                                // state unchanged.
                                ResultInfo resultInfo = JSON.parseObject(response,ResultInfo.class);
                                if(resultInfo.isSuccess()) {
                                    // The model is flipped either way, but the icon changes only
                                    // when the row still shows this position. A tap on position 3
                                    // followed by scrolling until the row holds 10 flips item 3's
                                    // flag and leaves the icon alone.
                                    boolean shown = Integer.valueOf(position).equals(holder.likeView.getTag());
                                    if(type == 17) {
                                        if(data.get(position).getTingInfo().getIsLike()>0) {
                                            data.get(position).getTingInfo().setIsLike(0);
                                            if(shown) {
                                                holder.likeImg.setImageResource(R.drawable.ic_heart_list_white);
                                            }
                                        }else {
                                            data.get(position).getTingInfo().setIsLike(1);
                                            if(shown) {
                                                holder.likeImg.setImageResource(R.drawable.ic_list_heart_red);
                                                holder.likeImg.startAnimation(heartAnimation);
                                            }
                                        }
                                    }else {
                                        if(data.get(position).getContent().getIsLike()>0) {
                                            data.get(position).getContent().setIsLike(0);
                                            if(shown) {
                                                holder.likeImg.setImageResource(R.drawable.ic_heart_list_white);
                                            }
                                        }else {
                                            data.get(position).getContent().setIsLike(1);
                                            if(shown) {
                                                holder.likeImg.setImageResource(R.drawable.ic_list_heart_red);
                                                holder.likeImg.startAnimation(heartAnimation);
                                            }
                                        }
                                    }
                                }else {
                                    // A failed result shows the server's error message and keeps
                                    // the old flag.
                                    ToastUtils.show(mContext, resultInfo.getErrorMsg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks the user to log in; confirming opens the login screen and cancelling does nothing.
     */
    final void showLoginDialog() {
        DialogUtil.showCustomConfirmDialog(mContext, new DialogUtil.ConfirmListener() {
            @Override
            public void sure() {
                Intent intent  = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }

            @Override
            public void cancel() {

            }
        }, "登录", "登录", "不了", "亲,登录后才能参与哦");
    }

    /**
     * Builds the "?sig=" query from an MD5 of the user part plus the nonce. When logged out the
     * user part is "0", so a nonce "abc" hashes "0abc"; when logged in it is the uid followed by
     * the password.
     */
    final String getSigString(String time) {
        String userId = "0";
        if(GlobalApp.mApp.isLogin()) {
            UserInfo userInfo = GlobalApp.mApp.getUserInfo();
            userId = userInfo.getUid()+userInfo.getPassword();
        }
        return "?sig="+Md5Util.md5(userId+time);
    }

    /**
     * Caches every child view of one row across all content blocks, so getView looks them up only
     * once per inflated row.
     */
    class ViewHolder {
        private CircleImageView headImg;
        private TextView userName;
        private TextView time;
        private TextView action;
        private View moreView;
        private ImageView shareImg;
        private View commentView;
        private TextView commentCount;
        private View likeView;
        private TextView likeCount;
        ImageView likeImg;
        private View fromView;
        private TextView fromName;
        private View operateView;
        //type:2
        private View timelineRootView;
        private View timelineCoverView;
        private ImageView timelineCoverImg;
        private View timelineSongView;
        private TextView timelineSongTitle;
        private TextView timelineSongAuthor;
        private ImageView timelineSongStateImg;
        private View timelineSongStateView;
        private TextView timelineDesc;
        //type:1
        private View articleRootView;
        private View articleCoverView;
        private TextView articleTitle;
        private ImageView articleImg;
        private TextView articleDesc;
        //type:17
        private View tingRootView;
        private TextView tingTitle;
        private ImageView tingCoverImg;
        private ImageView tingBgImg;
        private View tingCoverView;
        //type:24
        private View topicCoverView;
        private View topicRootView;
        private TextView topicJoin;
        private TextView topicTitle;
        private ImageView topicCoverImg;
        private TextView topicDesc;
        private View subjectRootView;
        private ImageView subjectCoverImg;
        //type:26
        private View essaysRootView;
        private ImageView essaysCoverImg;
        private TextView essaysTitle;
        private TextView essaysSubscribe;
        private TextView essaysDesc;
        //type:25
        private View musicRootView;
        private TextView musicTitle;
        private TextView musicName;
        private ImageView musicCoverImg;
        private TextView musicDesc;

        private ViewHolder() {}
    }
}
