/*
 * Binds a list of FeedItemInfo entries to recycled rows of one layout that holds a header, a
 * footer and several content sections, and shows only the section chosen by each item's content
 * type. getView hides every section, fills the header and footer, then hands off to one show
 * method. Those methods load images through the shared ImageLoader, fetch song details through
 * AsyncSongLoader, and attach click listeners that open activities, start player services or send
 * like requests. Most listeners look up data by the position captured at bind time, so they act on
 * whatever item sits at that index when tapped. The songId field, set from outside, decides which
 * timeline song shows a stop icon. tingInfoList gathers the audio entries bound so far into the
 * playlist handed to PlayList on tap.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.FeedItemInfo;
import com.zennovia.client.model.OnlineSong;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.ShareInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.SongQueue;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.player.XiamiPlayerService;
import com.zennovia.client.ui.activity.ArticleActivity;
import com.zennovia.client.ui.activity.CommentActivity;
import com.zennovia.client.ui.activity.MusicActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.activity.PlayerActivity;
import com.zennovia.client.ui.activity.TagDetailActivity;
import com.zennovia.client.ui.activity.TimeLineActivity;
import com.zennovia.client.ui.activity.TopicActivity;
import com.zennovia.client.ui.popupwindow.SharePopupWindow;
import com.zennovia.client.utils.AsyncSongLoader;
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

public class LikeAdapter extends BaseAdapter {
    /**
     * showShare casts this to Activity, so sharing only works when the adapter is built with an
     * Activity context.
     */
    Context mContext;
    /**
     * Held by reference as passed in, so changes the caller makes to this list show up in getCount
     * and getView once the list view asks again.
     */
    List<FeedItemInfo> data;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private DisplayImageOptions tingOptions;
    private SharePopupWindow mSharePopupWindow;
    private Handler mHandler;
    /**
     * Audio entries in the order their rows were first bound, not in data order; this is the list
     * given to PlayList when a cover is tapped.
     */
    private List<TingInfo> tingInfoList;
    /**
     * Tingids already added to tingInfoList, kept in step with it so a row bound many times while
     * scrolling adds its entry only once.
     */
    private List<String> idList;
    /**
     * Id of the song treated as playing; -1 means none. showTimeLine compares it as text with the
     * content's song id, and the song click listeners compare it as a long with the loaded song's
     * id.
     */
    private long songId = -1;
    /**
     * One Animation instance loaded once and shared by every row, started on the heart image when
     * a like succeeds.
     */
    Animation heartAnimation;

    /**
     * Only stores the value; rows pick up the new play or stop icon the next time getView rebinds
     * them.
     */
    public void setSongId(long songId) {
        this.songId = songId;
    }

    public LikeAdapter(Context context, List<FeedItemInfo> feedItemInfos) {
        mContext = context;
        data = feedItemInfos;
        mInflater = LayoutInflater.from(context);
        mHandler = new Handler();
        tingInfoList = new ArrayList<>();
        idList = new ArrayList<>();


        // Both option sets fall back to ic_default for empty, failed and still-loading images,
        // cache in memory and on disk, and fade in over 100 ms.
        imageLoader = ImageLoader.getInstance();
        // RGB_565 bitmaps carry no alpha channel and use less memory. They are used for avatars,
        // covers and album logos.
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

        // Audio covers use ARGB_4444, which keeps an alpha channel; the loaded bitmap also feeds
        // the blur in cacheImageTing.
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

        // Loaded once here rather than per click, so every like in the list reuses the same
        // animation.
        heartAnimation = AnimationUtils.loadAnimation(mContext, R.anim.heart);
    }

    @Override
    public int getCount() {
        // The list must not be null; an empty list yields zero rows.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means a fresh row. Otherwise the ViewHolder stored in the view's tag
        // is reused, so findViewById runs once per inflated row.
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing the parent with attachToRoot false lets the layout params from the row XML
            // apply without adding the view to the list yet.
            convertView = mInflater.inflate(R.layout.adapter_like, parent, false);
            holder.headerRootView = convertView.findViewById(R.id.adapter_common_header_root_view);
            holder.headerImg = (CircleImageView) convertView.findViewById(R.id.adapter_common_header_img);
            holder.headerNameTx = (TextView) convertView.findViewById(R.id.adapter_common_header_name_tx);
            holder.headerTimeTx = (TextView) convertView.findViewById(R.id.adapter_common_header_time_tx);
            holder.headerMoreView = convertView.findViewById(R.id.adapter_common_header_more_view);
            holder.footerRootView = convertView.findViewById(R.id.adapter_common_footer_root_view);
            holder.footerCommentView = convertView.findViewById(R.id.adapter_common_footer_comment_view);
            holder.footerCommentCountTx = (TextView) convertView.findViewById(R.id.adapter_common_footer_comment_count_tx);
            holder.footerLikeCountTx = (TextView) convertView.findViewById(R.id.adapter_common_footer_like_count_tx);
            holder.footerLikeView = convertView.findViewById(R.id.adapter_common_footer_like_view);
            holder.footerLikeImg = (ImageView) convertView.findViewById(R.id.adapter_common_footer_like_img);
            holder.footerTagView = convertView.findViewById(R.id.adapter_common_footer_tag_view);
            holder.footerShareImg = (ImageView) convertView.findViewById(R.id.adapter_common_footer_share_img);
            holder.footerTagNameTx = (TextView) convertView.findViewById(R.id.adapter_common_footer_tag_name_tx);
            holder.timelineRootView = convertView.findViewById(R.id.adapter_common_timeline_root_view);
            holder.timelineCoverView = convertView.findViewById(R.id.adapter_common_timeline_cover_view);
            holder.timelineCoverImg = (ImageView) convertView.findViewById(R.id.adapter_common_timeline_cover_img);
            holder.timelineSongView = convertView.findViewById(R.id.adapter_common_timeline_song_view);
            holder.timelineSongTitleTx = (TextView) convertView.findViewById(R.id.adapter_common_timeline_song_title_tx);
            holder.timelineSongAuthorTx = (TextView) convertView.findViewById(R.id.adapter_common_timeline_song_author_tx);
            holder.timelineSongStateView = convertView.findViewById(R.id.adapter_common_timeline_song_state_view);
            holder.timelineSongStateImg = (ImageView) convertView.findViewById(R.id.adapter_common_timeline_song_state_img);
            holder.timelineDescTx = (TextView) convertView.findViewById(R.id.adapter_common_timeline_desc_tx);

            holder.articleRootView = convertView.findViewById(R.id.adapter_common_article_root_view);
            holder.articleCoverView = convertView.findViewById(R.id.adapter_common_article_cover_view);
            holder.articleTitleTx = (TextView) convertView.findViewById(R.id.adapter_common_article_title_tx);
            holder.articleImg = (ImageView) convertView.findViewById(R.id.adapter_common_article_img);
            holder.articleDesc = (TextView) convertView.findViewById(R.id.adapter_common_article_desc);

            holder.tingRootView = convertView.findViewById(R.id.adapter_common_ting_root_view);
            holder.tingTitleTx = (TextView) convertView.findViewById(R.id.adapter_common_ting_title_tx);
            holder.tingCoverImg = (ImageView) convertView.findViewById(R.id.adapter_common_ting_cover_img);
            holder.tingBgImg = (ImageView) convertView.findViewById(R.id.adapter_common_ting_bg_img);
            holder.tingCoverView = convertView.findViewById(R.id.adapter_common_ting_cover_view);

            holder.topicRootView = convertView.findViewById(R.id.adapter_common_topic_root_view);
            holder.topicCoverView = convertView.findViewById(R.id.adapter_common_topic_cover_view);
            holder.topicJoinTx = (TextView) convertView.findViewById(R.id.adapter_common_topic_join_tx);
            holder.topicTitleTx = (TextView) convertView.findViewById(R.id.adapter_common_topic_title_tx);
            holder.topicCoverImg = (ImageView) convertView.findViewById(R.id.adapter_common_topic_cover_img);
            holder.topicDescTx = (TextView) convertView.findViewById(R.id.adapter_common_topic_desc_tx);

            holder.subjectRootView = convertView.findViewById(R.id.adapter_common_subject_root_view);
            holder.subjectCoverImg = (ImageView) convertView.findViewById(R.id.adapter_common_subject_cover_img);

            holder.essaysRootView = convertView.findViewById(R.id.adapter_common_essays_root_view);
            holder.essaysCoverImg = (ImageView) convertView.findViewById(R.id.adapter_common_essays_cover_img);
            holder.essaysTitleTx = (TextView) convertView.findViewById(R.id.adapter_common_essays_title_tx);
            holder.essaysSubscribeTx = (TextView) convertView.findViewById(R.id.adapter_common_essays_subscribe_tx);
            holder.essaysDescTx = (TextView) convertView.findViewById(R.id.adapter_common_essays_desc_tx);

            holder.musicRootView = convertView.findViewById(R.id.adapter_common_music_root_view);
            holder.musicTitleTx = (TextView) convertView.findViewById(R.id.adapter_common_music_title_tx);
            holder.musicNameTx = (TextView) convertView.findViewById(R.id.adapter_common_music_name_tx);
            holder.musicCoverImg = (ImageView) convertView.findViewById(R.id.adapter_common_music_cover_img);
            holder.musicDescTx = (TextView) convertView.findViewById(R.id.adapter_common_music_desc_tx);
            // Storing the holder in the tag is what lets the else branch below recover it for a
            // recycled row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may last have shown a different type, so every section is hidden first
        // and only the one for this item is shown again.
        holder.timelineRootView.setVisibility(View.GONE);
        holder.articleRootView.setVisibility(View.GONE);
        holder.tingRootView.setVisibility(View.GONE);
        holder.topicRootView.setVisibility(View.GONE);
        holder.subjectRootView.setVisibility(View.GONE);
        holder.essaysRootView.setVisibility(View.GONE);
        holder.musicRootView.setVisibility(View.GONE);
        // The tag strip is hidden as well, because only the timeline, topic and music binders show
        // it again, and only when the content has a tag.
        holder.footerTagView.setVisibility(View.GONE);


        // Header and footer are filled for every row, including types that fall to the default
        // branch.
        showHeader(holder, position);
        showFooter(holder, position);

        // The content type picks the section. For example, type 14 shows the article section, and
        // a type not listed here, such as 3, shows only the header and footer. The subject and
        // essays sections are never shown by this switch.
        switch (data.get(position).getContent().getType()) {
            case 1:
            case 9:
            case 14:
            case 15:
                holder.articleRootView.setVisibility(View.VISIBLE);
                showArticle(holder, position);
                break;
            case 2:
                holder.timelineRootView.setVisibility(View.VISIBLE);
                showTimeLine(holder, position);
                break;
            // Type 17 rows draw their title, cover, author and counts from the item's TingInfo
            // rather than its ContentInfo; the header, footer, like and share code make the same
            // split.
            case 17:
                holder.tingRootView.setVisibility(View.VISIBLE);
                showTing(holder, position);
                break;
            case 24:
                holder.topicRootView.setVisibility(View.VISIBLE);
                showTopic(holder, position);
                break;
            case 25:
                holder.musicRootView.setVisibility(View.VISIBLE);
                showMusic(holder,position);
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Type 17 takes avatar, name, time and user id from the TingInfo's user; every other type
     * takes them from the ContentInfo's user.
     */
    private void showHeader(final ViewHolder holder, final int position) {
        if (data.get(position).getContent().getType() == 17) {
            TingInfo tingInfo = data.get(position).getTingInfo();
            cacheImage(tingInfo.getUserinfo().getIcon(), holder.headerImg);
            // addtime is in seconds. Multiplying by the long literal 1000L makes the product a
            // long, so 1500000000 becomes 1500000000000 ms without int overflow before
            // formatRelative turns it into relative text.
            holder.headerTimeTx.setText(DateUtil.formatRelative(tingInfo.getAddtime() * 1000L));
            holder.headerNameTx.setText(tingInfo.getUserinfo().getUname());
            // Tapping the avatar opens that user's page; the listener is reset on every bind, so a
            // recycled row never keeps the previous user's id.
            goToCafe(holder.headerImg, tingInfo.getUserinfo().getUid());
        } else {
            ContentInfo contentInfo = data.get(position).getContent();
            cacheImage(contentInfo.getUserinfo().getIcon(), holder.headerImg);
            holder.headerTimeTx.setText(DateUtil.formatRelative(contentInfo.getAddtime() * 1000L));
            holder.headerNameTx.setText(contentInfo.getUserinfo().getUname());
            goToCafe(holder.headerImg, contentInfo.getUserinfo().getUid());
        }

    }

    /**
     * Fills comment count, like count, like icon, comment link, share button and like handler from
     * either TingInfo (type 17) or ContentInfo.
     */
    private void showFooter(ViewHolder holder, int position) {
        FeedItemInfo feedItemInfo = data.get(position);
        if (data.get(position).getContent().getType() == 17) {
            TingInfo tingInfo = feedItemInfo.getTingInfo();
            // A zero count hides the number but uses INVISIBLE, so the footer keeps its width and
            // the icons do not shift between rows.
            if (tingInfo.getComments() > 0) {
                holder.footerCommentCountTx.setVisibility(View.VISIBLE);
                holder.footerCommentCountTx.setText(NumberFormatUtil.formatCount(tingInfo.getComments()));
            } else
                holder.footerCommentCountTx.setVisibility(View.INVISIBLE);
            if (tingInfo.getLikes() > 0) {
                holder.footerLikeCountTx.setVisibility(View.VISIBLE);
                holder.footerLikeCountTx.setText(NumberFormatUtil.formatCount(tingInfo.getLikes()));
            } else
                holder.footerLikeCountTx.setVisibility(View.INVISIBLE);
            // Only an isLike value of exactly 1 shows the red heart; any other value shows the
            // white one.
            if (tingInfo.getIsLike() == 1) {
                holder.footerLikeImg.setImageResource(R.drawable.ic_list_heart_red);
            } else {
                holder.footerLikeImg.setImageResource(R.drawable.ic_heart_list_white);
            }
            gotoComment(holder.footerCommentView, tingInfo.getContentid());
            showShare(tingInfo.getShareinfo(), holder, position);
        } else {
            ContentInfo contentInfo = feedItemInfo.getContent();
            if (contentInfo.getComments() > 0) {
                holder.footerCommentCountTx.setVisibility(View.VISIBLE);
                holder.footerCommentCountTx.setText(NumberFormatUtil.formatCount(contentInfo.getComments()));
            } else
                holder.footerCommentCountTx.setVisibility(View.INVISIBLE);
            if (contentInfo.getLikes() > 0) {
                holder.footerLikeCountTx.setVisibility(View.VISIBLE);
                holder.footerLikeCountTx.setText(NumberFormatUtil.formatCount(contentInfo.getLikes()));
            } else
                holder.footerLikeCountTx.setVisibility(View.INVISIBLE);
            if (contentInfo.getIsLike() == 1) {
                holder.footerLikeImg.setImageResource(R.drawable.ic_list_heart_red);
            } else {
                holder.footerLikeImg.setImageResource(R.drawable.ic_heart_list_white);
            }
            // This checks the feed item's own type, not the content type. For 24 the listener is
            // set to null, because a recycled footer could still carry the comment link of an
            // earlier row.
            if (feedItemInfo.getType() != 24)
                gotoComment(holder.footerCommentView, contentInfo.getId());
            else
                holder.footerCommentView.setOnClickListener(null);
            showShare(contentInfo.getShareInfo(), holder, position);
        }
        // Passes the content type, so the like handler uses the same TingInfo or ContentInfo split
        // as the code above.
        doLike(holder, position, feedItemInfo.getContent().getType());
    }

    private void showArticle(ViewHolder holder, int position) {
        FeedItemInfo feedItemInfo = data.get(position);
        ContentInfo contentInfo = feedItemInfo.getContent();
        holder.articleTitleTx.setText(contentInfo.getTitle());
        holder.articleDesc.setText(contentInfo.getText());
        // The cover block appears only when there is a cover url; an empty or null url hides it,
        // so the text fills the row.
        if (!TextUtils.isEmpty(contentInfo.getCoverimg())) {
            holder.articleCoverView.setVisibility(View.VISIBLE);
            cacheImage(contentInfo.getCoverimg(), holder.articleImg);
        } else {
            holder.articleCoverView.setVisibility(View.GONE);
        }
        // The whole article section opens ArticleActivity for the item at this position.
        goToArticle(holder, position);
    }

    private void showMusic(ViewHolder holder, int position) {
        FeedItemInfo feedItemInfo = data.get(position);
        final ContentInfo contentInfo = feedItemInfo.getContent();
        holder.musicDescTx.setText(contentInfo.getText());
        holder.musicTitleTx.setText(contentInfo.getTitle());

        // Song name and album logo may arrive later from AsyncSongLoader; title and description
        // are set right away.
        showMusicSong(holder, contentInfo);

        // Tapping the music section opens MusicActivity with this ContentInfo's id, captured
        // directly rather than looked up by position.
        goToMusic(holder.musicRootView, contentInfo);
        if (!TextUtils.isEmpty(contentInfo.getTag())) {
            holder.footerTagView.setVisibility(View.VISIBLE);
            // Shown as tag name, a middle dot, then the tag count. The number 3 passed below tells
            // TagDetailActivity that the tag came from a music row.
            holder.footerTagNameTx.setText(contentInfo.getTag() + "·" + contentInfo.getTagCount());
            gotoTag(holder.footerTagView, contentInfo.getTag(), 3);
        }
    }

    private void showTimeLine(ViewHolder holder, int position) {
        FeedItemInfo feedItemInfo = data.get(position);
        ContentInfo contentInfo = feedItemInfo.getContent();
        holder.timelineDescTx.setText(contentInfo.getText());
        // The song strip appears only when the content has a song id; otherwise it is hidden and
        // showSong is not called.
        if (!TextUtils.isEmpty(contentInfo.getSongid())) {
            holder.timelineSongView.setVisibility(View.VISIBLE);
            showSong(holder, contentInfo);
            // Compares the text id with songId turned into text. For example, songid "123" with
            // songId 123 shows the stop icon, while the default -1 matches no ordinary id.
            if (contentInfo.getSongid().equals("" + songId)) {
                holder.timelineSongStateImg.setImageResource(R.drawable.ic_song_stop_black);
            } else {
                holder.timelineSongStateImg.setImageResource(R.drawable.ic_song_play_black);
            }
        } else {
            holder.timelineSongView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(contentInfo.getCoverimg())) {
            // Before the cover is shown, its height is set to the full screen height in pixels.
            setImageLayout(holder.timelineCoverImg);
            holder.timelineCoverView.setVisibility(View.VISIBLE);
            cacheImage(contentInfo.getCoverimg(), holder.timelineCoverImg);
        } else {
            holder.timelineCoverView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(contentInfo.getTag())) {
            holder.footerTagView.setVisibility(View.VISIBLE);
            holder.footerTagNameTx.setText(contentInfo.getTag() + "·" + contentInfo.getTagCount());
            // The number 1 tells TagDetailActivity that the tag came from a timeline row.
            gotoTag(holder.footerTagView, contentInfo.getTag(), 1);
        }
        // The timeline section opens TimeLineActivity for the item at this position.
        goToTimeLine(holder, position);
    }

    private void showTing(ViewHolder holder, final int position) {
        FeedItemInfo tingInfo = data.get(position);
        final TingInfo tingInfo1 = tingInfo.getTingInfo();
        // The first bind of a tingid appends the TingInfo to the playlist. Later binds of the same
        // id, from scrolling or from another item with that id, add nothing.
        if (!idList.contains(tingInfo1.getTingid())) {
            idList.add(tingInfo1.getTingid());
            tingInfoList.add(tingInfo1);
        }
        holder.tingTitleTx.setText(tingInfo1.getTitle());
        // When there is no image url, no load is started and the cover and background views keep
        // whatever they last showed.
        if (!TextUtils.isEmpty(tingInfo1.getImgUrl())) {
            cacheImageTing(tingInfo1.getImgUrl(), holder.tingCoverImg, holder.tingBgImg);
        }
        // Only the cover image is clickable for playback, not the whole section.
        playTing(holder.tingCoverImg, position);
    }

    private void showTopic(ViewHolder holder, int position) {
        FeedItemInfo feedItemInfo = data.get(position);
        ContentInfo contentInfo = feedItemInfo.getContent();
        holder.topicDescTx.setText(contentInfo.getText());
        holder.topicTitleTx.setText(contentInfo.getTitle());
        // The participation count is placed inside fixed text.
        holder.topicJoinTx.setText("参与" + contentInfo.getTopicUsers() + "次");
        // Without a cover url the cover block is hidden; otherwise it is shown and loaded through
        // the url-tag check in cacheImage.
        if (TextUtils.isEmpty(contentInfo.getCoverimg())) {
            holder.topicCoverView.setVisibility(View.GONE);
        } else {
            holder.topicCoverView.setVisibility(View.VISIBLE);
            cacheImage(contentInfo.getCoverimg(), holder.topicCoverImg);
        }
        if (!TextUtils.isEmpty(contentInfo.getTag())) {
            holder.footerTagView.setVisibility(View.VISIBLE);
            holder.footerTagNameTx.setText(contentInfo.getTag() + "·" + contentInfo.getTagCount());
            // The number 2 tells TagDetailActivity that the tag came from a topic row.
            gotoTag(holder.footerTagView, contentInfo.getTag(), 2);
        }
        // The whole topic section opens TopicActivity for the item at this position.
        goToTopic(holder.topicRootView, position);
    }

    /**
     * The name view is tagged with the ContentInfo before any load starts. When the async result
     * arrives, the callback compares that tag by identity and stops if the row has since been
     * bound to another item.
     */
    private void showMusicSong(final ViewHolder holder, final ContentInfo contentInfo) {
        holder.musicNameTx.setTag(contentInfo);
        // A song already loaded for this content is reused straight from the ContentInfo.
        // Otherwise the song id must parse as a long for Long.valueOf, or it throws before the
        // load starts.
        if (contentInfo.getOnlineSong() == null)
            AsyncSongLoader.getInstance().loadSong(Long.valueOf(contentInfo.getSongid()), new AsyncSongLoader.SongCallback() {
                @Override
                public void songLoaded(OnlineSong song) {
                    if (song != null) {
                        // The result is stored on the content even when the row has moved on, so
                        // the next bind of this item takes the else branch and needs no new load.
                        contentInfo.setOnlineSong(song);
                        if (holder.musicNameTx.getTag() != contentInfo)
                            return;
                        holder.musicNameTx.setText(contentInfo.getOnlineSong().getSongName() + "-" + contentInfo.getOnlineSong().getSingers());
                        cacheImage(song.getAlbumLogo(), holder.musicCoverImg);
                    }
                }
            });
        else {
            holder.musicNameTx.setText(contentInfo.getOnlineSong().getSongName() + "-" + contentInfo.getOnlineSong().getSingers());
            cacheImage(contentInfo.getOnlineSong().getAlbumLogo(), holder.musicCoverImg);
        }
    }

    /**
     * Same tag-and-check scheme as showMusicSong, applied to the timeline song title, author and
     * play or stop button.
     */
    private void showSong(final ViewHolder holder, final ContentInfo contentInfo) {
        holder.timelineSongTitleTx.setTag(contentInfo);
        if (contentInfo.getOnlineSong() == null) {

            AsyncSongLoader.getInstance().loadSong(Long.valueOf(contentInfo.getSongid()), new AsyncSongLoader.SongCallback() {
                @Override
                public void songLoaded(final OnlineSong song) {
                    if (song != null) {
                        contentInfo.setOnlineSong(song);
                        if (holder.timelineSongTitleTx.getTag() != contentInfo)
                            return;
                        holder.timelineSongAuthorTx.setText(song.getSingers());
                        holder.timelineSongTitleTx.setText(song.getSongName());
                        // The play or stop listener is attached only once the song is loaded,
                        // because it needs the song id to compare against songId.
                        holder.timelineSongStateView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Tapping the button for the song whose id equals songId sends
                                // stop; tapping any other song queues and starts it.
                                if (songId == song.getSongId())
                                    stopSong();
                                else
                                    playSong(song);
                            }
                        });
                    }
                }
            });
        } else {
            holder.timelineSongAuthorTx.setText(contentInfo.getOnlineSong().getSingers());
            holder.timelineSongTitleTx.setText(contentInfo.getOnlineSong().getSongName());
            holder.timelineSongStateView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the song from the ContentInfo at click time, which the branch above
                    // has already checked is non-null.
                    if (songId == contentInfo.getOnlineSong().getSongId())
                        stopSong();
                    else
                        playSong(contentInfo.getOnlineSong());
                }
            });
        }
    }

    /**
     * Adds the song to the shared SongQueue first, then sends the start action to
     * XiamiPlayerService.
     */
    private void playSong(OnlineSong song) {

        SongQueue.getInstance().addSong(song);
        Intent intent = new Intent(mContext, XiamiPlayerService.class);

        intent.setAction("com.zennovia.player.start");
        mContext.startService(intent);
    }

    /**
     * Sends the stop action through startService; nothing is queued or removed here.
     */
    private void stopSong() {
        Intent intent = new Intent(mContext, XiamiPlayerService.class);
        intent.setAction("com.zennovia.player.stop");
        mContext.startService(intent);
    }

    /**
     * On tap, the current tingInfoList becomes the PlayList and play starts at this item's index
     * in it, found by indexOf on the item's TingInfo.
     */
    private void playTing(View view, final int position) {
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                PlayList.getInstance().setList(tingInfoList);
                PlayList.getInstance().playAt(tingInfoList.indexOf(data.get(position).getTingInfo()));
                // PlayerService start and PlayerActivity launch are both issued from a new thread,
                // in that order.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mContext, PlayerService.class);
                        intent.setAction("com.zennovia.player.start");
                        mContext.startService(intent);

                        Intent intent2 = new Intent(mContext, PlayerActivity.class);
                        mContext.startActivity(intent2);
                    }
                }).start();

            }
        });
    }

    /**
     * Sets only the height, to the screen height in pixels from DensityUtil; the width in the
     * existing layout params is left alone.
     */
    private void setImageLayout(ImageView view) {
        LayoutParams params = view.getLayoutParams();
        params.height = DensityUtil.getScreenHeight(mContext);
        view.setLayoutParams(params);
    }

    // The view's tag holds the last loaded url, so an unchanged image is not reloaded
    private void cacheImage(String url, ImageView img) {
        // A null tag counts as null, so a fresh view with a null url skips the load, while any
        // non-null url triggers one.
        Object object = img.getTag();
        if (!TextUtils.equals(url, object == null ? null : object.toString())) {
            // Cancelling first stops an older request for this recycled view from finishing later
            // and putting a stale image over the new one.
            imageLoader.cancelDisplayTask(img);
            imageLoader.displayImage(url, img, options);
            // The url is recorded as soon as the load starts, so a later bind with the same url
            // skips the load even if this one failed.
            img.setTag(url);
        }
    }

    // Loads the cover and puts a blurred copy of it into the background image
    private void cacheImageTing(String url, ImageView img, final ImageView img_bg) {
        // Only the cover's tag is checked, so the background is redrawn only when the cover url
        // changes.
        Object object = img.getTag();
        if (!TextUtils.equals(url, object == null ? null : object.toString())) {
            imageLoader.cancelDisplayTask(img);
            imageLoader.displayImage(url, img, tingOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The blur runs in the loader's completion callback with the decoded cover
                    // bitmap; a null bitmap leaves the background unchanged.
                    if (bitmap != null) {
                        Bitmap blurBitmap = BlurUtil.blurBitmap(mContext, bitmap, 0.4f, 25.0f);
                        BitmapDrawable blurDrawable = new BitmapDrawable(mContext.getResources(), blurBitmap);
                        // The background is made screen-tall before the blurred drawable is set.
                        setImageLayout(img_bg);
                        img_bg.setImageDrawable(blurDrawable);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            img.setTag(url);
        }
    }

    private void doLike(final ViewHolder holder, final int position, final int type) {
        // The like view's tag records which FeedItemInfo this row shows. The async reply compares
        // it against the item now at this position before touching any views.
        holder.footerLikeView.setTag(data.get(position));
        holder.footerLikeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                // An item already liked (isLike above 0) is sent to the delete endpoint and any
                // other to the add endpoint, so each tap toggles the server state.
                String url = "";
                if (type == 17) {
                    params.put("contentid", data.get(position).getTingInfo().getContentid());
                    if (data.get(position).getTingInfo().getIsLike() > 0) {
                        url = "https://api.feed.example/version4.0/like/del.php";
                    } else {
                        url = "https://api.feed.example/version4.0/like/add.php";
                    }
                } else {
                    params.put("contentid", data.get(position).getContent().getId());
                    if (data.get(position).getContent().getIsLike() > 0) {
                        url = "https://api.feed.example/version4.0/like/del.php";
                    } else {
                        url = "https://api.feed.example/version4.0/like/add.php";
                    }
                }
                // One fresh nonce goes both into the signature appended to the url and into the
                // post call, so the two must come from this same value.
                final String nonce = NetworkUtils.getNonce();
                ApiClient.post(url + getSigString(nonce), params, nonce, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                      String responseString) {
                        try {
                            // A body that fastjson cannot parse, or a null result, ends in the
                            // catch below, which only prints the stack trace.
                            ResultInfo result = JSON.parseObject(responseString, ResultInfo.class);
                            if (result.isSuccess()) {
                                // True when this row still shows the same FeedItemInfo instance.
                                // The model is updated either way, but the icon and animation
                                // change only for a row that still shows it.
                                boolean bound = holder.footerLikeView.getTag() == data.get(position);
                                if (type == 17) {
                                    // The flag flips only after the server confirms, so the icon
                                    // never shows a state the server rejected. The like count text
                                    // is not changed here.
                                    if (data.get(position).getTingInfo().getIsLike() > 0) {
                                        data.get(position).getTingInfo().setIsLike(0);
                                        if (bound)
                                            holder.footerLikeImg.setImageResource(R.drawable.ic_heart_list_white);
                                    } else {
                                        data.get(position).getTingInfo().setIsLike(1);
                                        if (bound) {
                                            holder.footerLikeImg.setImageResource(R.drawable.ic_list_heart_red);
                                            holder.footerLikeImg.startAnimation(heartAnimation);
                                        }
                                        // The thank-you toast appears only when adding a like, not
                                        // when removing one.
                                        ToastUtils.show(mContext, "谢谢喜欢");
                                    }
                                } else {
                                    if (data.get(position).getContent().getIsLike() > 0) {
                                        data.get(position).getContent().setIsLike(0);
                                        if (bound)
                                            holder.footerLikeImg.setImageResource(R.drawable.ic_heart_list_white);
                                    } else {
                                        data.get(position).getContent().setIsLike(1);
                                        if (bound) {
                                            holder.footerLikeImg.setImageResource(R.drawable.ic_list_heart_red);
                                            holder.footerLikeImg.startAnimation(heartAnimation);
                                        }
                                        ToastUtils.show(mContext, "谢谢喜欢");
                                    }
                                }
                            } else {
                                // When the server reports failure, its error message is shown and
                                // the local like state stays as it was.
                                ToastUtils.show(mContext, result.getErrorMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    // Request signature built from the user's credentials ("0" when logged out) and the nonce
    final String getSigString(String nonce) {
        // "0" is the logged-out value; a logged-in user contributes the uid followed by the
        // password.
        String strUid = "0";
        if (GlobalApp.mApp.isLogin()) {
            UserInfo userInfo = GlobalApp.mApp.getUserInfo();
            strUid = userInfo.getUid() + userInfo.getPassword();
        }
        // Hashes the credential text followed by the nonce. For example, a logged-out user with
        // nonce "n" gets md5("0n"). The leading "?sig=" makes the result a query string added to
        // the endpoint url.
        return "?sig=" + Md5Util.md5(strUid + nonce);
    }

    /**
     * A null ShareInfo leaves a listener that does nothing. For type 17 the audio file url is also
     * passed, so the popup can share the audio itself.
     */
    private void showShare(final ShareInfo shareInfo, ViewHolder holder, final int position) {
        holder.footerShareImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareInfo != null) {
                    if (data.get(position).getContent().getType() == 17) {
                        // A new popup is built on every tap, and the field keeps only the most
                        // recent one.
                        mSharePopupWindow = new SharePopupWindow((Activity) mContext, shareInfo.getText(), shareInfo.getUrl(), shareInfo.getPic(), shareInfo.getTitle(), data.get(position).getTingInfo().getMusicUrl(), null, shareInfo.getShareId());
                    } else {
                        mSharePopupWindow = new SharePopupWindow((Activity) mContext, shareInfo.getText(), shareInfo.getUrl(), shareInfo.getPic(), shareInfo.getTitle(), null, null, shareInfo.getShareId());
                    }
                    mSharePopupWindow.show(v);
                }
            }
        });
    }

    /**
     * Opens MyCafeActivity with the user id under "extra_id".
     */
    private void goToCafe(View view, final String userId) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyCafeActivity.class);
                intent.putExtra("extra_id", userId);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * The type number tells TagDetailActivity where the tag came from: 1 for timeline, 2 for topic
     * and 3 for music rows.
     */
    private void gotoTag(View view, final String tag, final int type) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TagDetailActivity.class);
                intent.putExtra("extra_tag", tag);
                intent.putExtra("extra_type", type);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Opens CommentActivity with the content id under "extra_id". Type 17 rows pass the TingInfo's
     * contentid, and all other rows pass the ContentInfo's id.
     */
    private void gotoComment(View view, final String contentId) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra("extra_id", contentId);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Captures the ContentInfo object itself, so the tap opens the item bound at that time even if
     * the list later changes.
     */
    private void goToMusic(View view, final ContentInfo contentInfo) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MusicActivity.class);
                intent.putExtra("extra_id", contentInfo.getId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * This screen receives the id under the key "contentid", while the other screens in this
     * adapter use "extra_id".
     */
    private void goToTimeLine(ViewHolder holder, final int position) {
        holder.timelineRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TimeLineActivity.class);
                intent.putExtra("contentid", data.get(position).getContent().getId());
                mContext.startActivity(intent);

            }
        });
    }

    /**
     * The item is looked up by position when tapped, not when bound.
     */
    private void goToArticle(ViewHolder holder, final int position) {
        holder.articleRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ArticleActivity.class);
                intent.putExtra("extra_id", data.get(position).getContent().getId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Like goToArticle, this reads the id at tap time from the item now at the captured position.
     */
    private void goToTopic(View view, final int position) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TopicActivity.class);
                intent.putExtra("extra_id", data.get(position).getContent().getId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Holds every sub-view of a row, looked up once when the row is inflated. getView hides and
     * shows the per-type section roots on each bind.
     */
    static class ViewHolder {
        // header
        private View headerRootView;
        private CircleImageView headerImg;
        private TextView headerNameTx;
        private TextView headerTimeTx;
        private View headerMoreView;
        // footer
        private View footerRootView;
        private View footerCommentView;
        private TextView footerCommentCountTx;
        private TextView footerLikeCountTx;
        private View footerLikeView;
        ImageView footerLikeImg;
        private View footerTagView;
        private ImageView footerShareImg;
        private TextView footerTagNameTx;
        // time line
        private View timelineRootView;
        private View timelineCoverView;
        private ImageView timelineCoverImg;
        private View timelineSongView;
        private TextView timelineSongTitleTx;
        private TextView timelineSongAuthorTx;
        private View timelineSongStateView;
        private ImageView timelineSongStateImg;
        private TextView timelineDescTx;
        // article
        private View articleRootView;
        private View articleCoverView;
        private TextView articleTitleTx;
        private ImageView articleImg;
        private TextView articleDesc;
        // ting
        private View tingRootView;
        private TextView tingTitleTx;
        private ImageView tingCoverImg;
        private ImageView tingBgImg;
        private View tingCoverView;
        // topic
        private View topicRootView;
        private View topicCoverView;
        private TextView topicJoinTx;
        private TextView topicTitleTx;
        private ImageView topicCoverImg;
        private TextView topicDescTx;
        // subject
        private View subjectRootView;
        private ImageView subjectCoverImg;
        // essays
        private View essaysRootView;
        private ImageView essaysCoverImg;
        private TextView essaysTitleTx;
        private TextView essaysSubscribeTx;
        private TextView essaysDescTx;
        // music
        private View musicRootView;
        private TextView musicTitleTx;
        private TextView musicNameTx;
        private ImageView musicCoverImg;
        private TextView musicDescTx;

        /**
         * Private, but the enclosing adapter can still call it, which is the only place holders
         * are created.
         */
        private ViewHolder() {
        }
    }

}
