/*
 * Binds a list of FeedItemInfo objects to list rows for a feed screen, using one inflated layout
 * per row that contains every section: article, timeline, radio (the Ting types), topic, music and
 * more. getView resets every section to hidden, fills the shared header and footer, then shows the
 * single section chosen by the content type. Each section binds text, loads images through
 * Universal Image Loader with URL tags to skip repeated loads, and attaches click handlers that
 * open activities, start player services or send like requests. Radio items are collected into
 * tingInfoList as their rows are bound, and playTing hands a copy of that list to PlayList. When
 * the constructor's mode argument is 2, headers and footers switch to a collected-date and author
 * layout.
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
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.FeedItemInfo;
import com.zennovia.client.model.OnlineSong;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.ShareInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.player.PlayList;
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
import com.zennovia.client.player.SongQueue;
import com.zennovia.client.utils.BlurUtil;
import com.zennovia.client.utils.DateUtil;
import com.zennovia.client.utils.DensityUtil;
import com.zennovia.client.utils.Md5Util;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.NumberFormatUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * The Context must be an Activity for sharing to work, because the share click handler casts
 * mContext to Activity before building the popup.
 */
public class CafeTimeFlowAdapter extends BaseAdapter {

    /**
     * Possible values for the constructor's mode argument; the code compares the mode only against
     * the literal 2 (the value of AdapterFormEssays), and every other value gets the default
     * header and footer.
     */
    public static final int AdapterFormPersonalFragment=1;
    public static final int AdapterFormEssays=2;

    Context mContext;
    /**
     * Held by reference, not copied; getCount, getView and most click handlers read it at the
     * moment they run, so a handler looks up whatever item sits at its captured position when it
     * is tapped.
     */
    List<FeedItemInfo> data;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Same settings as options except the bitmap config, ARGB_4444, which also uses two bytes per
     * pixel but keeps an alpha channel.
     */
    private DisplayImageOptions tingOptions;
    /**
     * Read in showHeader and in the show methods; 2 turns the header into a slash date with a
     * suffix and the footer into an author link.
     */
    private int cafeTimeFlowAdapterType;
    private Handler mHandler;
    //电台播放列表
    private List<TingInfo> tingInfoList;
    /**
     * Tingids already added to tingInfoList, used so that re-binding the same radio item while
     * scrolling does not add it twice; nothing in this class removes entries from either list.
     */
    private List<String> idList;
    /**
     * Loaded once and shared by all rows; it plays on the heart image when a like succeeds.
     */
    Animation heartAnimation;
    /**
     * Builds the two image option sets and the shared animation once, so getView never allocates
     * them per row.
     */
    public CafeTimeFlowAdapter(Context context, List<FeedItemInfo> data,int cafeTimeFlowAdapterType) {
        this.mContext = context;
        this.data = data;
        this.cafeTimeFlowAdapterType=cafeTimeFlowAdapterType;
        mInflater = LayoutInflater.from(context);
        mHandler = new Handler();
        tingInfoList = new ArrayList<>();
        idList = new ArrayList<>();
        imageLoader = ImageLoader.getInstance();
        // Shows ic_default while loading, on failure and for an empty URL, caches in memory and on
        // disk, and decodes as RGB_565 (two bytes per pixel instead of four for ARGB_8888) with a
        // 100 ms fade-in.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default)
                .showImageOnFail(R.drawable.ic_default)
                .showImageOnLoading(R.drawable.ic_default)
                .cacheOnDisk(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
        tingOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default)
                .showImageOnFail(R.drawable.ic_default)
                .showImageOnLoading(R.drawable.ic_default)
                .cacheOnDisk(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
        heartAnimation = AnimationUtils.loadAnimation(mContext, R.anim.heart);
    }

    /**
     * 正在播放的歌曲id
     */
    private long songId = -1;

    /**
     * Only stores the id; the play/stop icons change only when rows are bound again, so the caller
     * must refresh the list to see them. Click handlers read the field at tap time, so they use
     * the new value at once.
     */
    public void setSongId(long songId){
        this.songId=songId;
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
        // The position serves as the row id, so ids do not stay with an item if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
       ViewHolder holder;
        // Inflates and looks up views only for a fresh row; a recycled row reuses the holder
        // stored in its tag, which is why everything below must reset state left by the previous
        // item.
        if (convertView==null){
            holder=new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_time_flow, parent, false);
            holder.headerTime =(TextView)convertView.findViewById(R.id.adapter_time_flow_header_time_tx);//时间
            holder.headerMore =convertView.findViewById(R.id.adapter_time_flow_header_more_view);//更多按钮
            holder.headerTag=(ImageView)convertView.findViewById(R.id.adapter_time_flow_header_time_tag);

            holder.footerRoot=convertView.findViewById(R.id.adapter_common_footer_root_view);//底部布局
            holder.footerCommentView = convertView.findViewById(R.id.adapter_common_footer_comment_view);//评论按钮
            holder.footerCommentCount = (TextView) convertView.findViewById(R.id.adapter_common_footer_comment_count_tx);//评论数量
            holder.footerLikeCount = (TextView) convertView.findViewById(R.id.adapter_common_footer_like_count_tx);//喜欢数量
            holder.footerLikeView = convertView.findViewById(R.id.adapter_common_footer_like_view);//like按钮
            holder.footerLikeImg = (ImageView) convertView.findViewById(R.id.adapter_common_footer_like_img);//like图片
            holder.footerTagView = convertView.findViewById(R.id.adapter_common_footer_tag_view);
            holder.footerShareImg =(ImageView) convertView.findViewById(R.id.adapter_common_footer_share_img);//分享图片
            holder.footerTagName =(TextView) convertView.findViewById(R.id.adapter_common_footer_tag_name_tx);
            holder.footerTagImg=(ImageView)convertView.findViewById(R.id.adapter_comment_footer_tag_iv);
            holder.footerFrom=(TextView)convertView.findViewById(R.id.adapter_common_footer_from);

            holder.timelineRoot= convertView.findViewById(R.id.adapter_common_timeline_root_view);//时间轴根布局
            holder.timelineCover=convertView.findViewById(R.id.adapter_common_timeline_cover_view);//时间轴封面
            holder.timelineCoverImg=(ImageView)convertView.findViewById(R.id.adapter_common_timeline_cover_img);//时间轴封面图片
            holder.timelineSongView = convertView.findViewById(R.id.adapter_common_timeline_song_view);//歌曲
            holder.timelineSongTitle=(TextView)convertView.findViewById(R.id.adapter_common_timeline_song_title_tx);//歌曲一级标题
            holder.timelineSongAuthor=(TextView)convertView.findViewById(R.id.adapter_common_timeline_song_author_tx);//歌曲二级标题
            holder.timelineSongStateView = convertView.findViewById(R.id.adapter_common_timeline_song_state_view);//歌曲播放状态
            holder.timelineSongStateImg = (ImageView) convertView.findViewById(R.id.adapter_common_timeline_song_state_img);
            holder.timelineDesc=(TextView)convertView.findViewById(R.id.adapter_common_timeline_desc_tx);//时间轴描述内容

            holder.articleRoot =convertView.findViewById(R.id.adapter_common_article_root_view);//文章根布局
            holder.articleCover=convertView.findViewById(R.id.adapter_common_article_cover_view);//文章封面
            holder.articleTitle=(TextView)convertView.findViewById(R.id.adapter_common_article_title_tx);//文章标题
            holder.articleImg=(ImageView)convertView.findViewById(R.id.adapter_common_article_img);//文章图片
            holder.articleDesc=(TextView)convertView.findViewById(R.id.adapter_common_article_desc);//文章描述

            holder.tingRoot=convertView.findViewById(R.id.adapter_common_ting_root_view);
            holder.tingTitle=(TextView) convertView.findViewById(R.id.adapter_common_ting_title_tx);//听的标题
            holder.tingCoverImg=(ImageView) convertView.findViewById(R.id.adapter_common_ting_cover_img);//听的封面图片
            holder.tingBgImg=(ImageView)convertView.findViewById(R.id.adapter_common_ting_bg_img);
            holder.tingCover=convertView.findViewById(R.id.adapter_common_ting_cover_view);

            holder.topicRoot =convertView.findViewById(R.id.adapter_common_topic_root_view);
            holder.topicCover=convertView.findViewById(R.id.adapter_common_topic_cover_view);//话题封面
            holder.topicJoin=(TextView)convertView.findViewById(R.id.adapter_common_topic_join_tx);//话题参与次数
            holder.topicTitle=(TextView)convertView.findViewById(R.id.adapter_common_topic_title_tx);//话题标题
            holder.topicCoverImg=(ImageView)convertView.findViewById(R.id.adapter_common_topic_cover_img);//话题封面图片
            holder.topicDesc=(TextView)convertView.findViewById(R.id.adapter_common_topic_desc_tx);//话题描述

            holder.subjectRoot=convertView.findViewById(R.id.adapter_common_subject_root_view);
            holder.subjectCoverImg=(ImageView)convertView.findViewById(R.id.adapter_common_subject_cover_img);
            holder.essaysRoot=convertView.findViewById(R.id.adapter_common_essays_root_view);
            holder.essaysCoverImg=(ImageView)convertView.findViewById(R.id.adapter_common_essays_cover_img);
            holder.essaysTitle=(TextView)convertView.findViewById(R.id.adapter_common_essays_title_tx);
            holder.essaysSubscribe=(TextView)convertView.findViewById(R.id.adapter_common_essays_subscribe_tx);
            holder.essaysDesc=(TextView)convertView.findViewById(R.id.adapter_common_essays_desc_tx);

            holder.musicRoot=convertView.findViewById(R.id.adapter_common_music_root_view);
            holder.musicTitle=(TextView)convertView.findViewById(R.id.adapter_common_music_title_tx);
            holder.musicName=(TextView)convertView.findViewById(R.id.adapter_common_music_name_tx);
            holder.musicCoverImg=(ImageView)convertView.findViewById(R.id.adapter_common_music_cover_img);
            holder.musicDesc=(TextView)convertView.findViewById(R.id.adapter_common_music_desc_tx);

            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }

        // Every section is hidden first because a recycled row keeps the visibility from its last
        // item; the switch below shows exactly one again. footerTagView is hidden too because only
        // some sections turn it back on.
        holder.timelineRoot.setVisibility(View.GONE);
        holder.articleRoot.setVisibility(View.GONE);
        holder.tingRoot.setVisibility(View.GONE);
        holder.topicRoot.setVisibility(View.GONE);
        holder.subjectRoot.setVisibility(View.GONE);
        holder.essaysRoot.setVisibility(View.GONE);
        holder.musicRoot.setVisibility(View.GONE);
        holder.footerTagView.setVisibility(View.GONE);

        //显示Header
        showHeader(holder,position);
        //显示底部
        showFooter(holder,position);

        // Cases 1, 9, 14 and 15 take the same path as default, so any type not listed (for example
        // 3) renders as an article. Only 2, 17, 24 and 25 get their own section.
        switch (data.get(position).getContent().getType()){
            case 1:
                holder.articleRoot.setVisibility(View.VISIBLE);
                showArticle(holder,position);
                break;
            case 2:
                //时间轴
                holder.timelineRoot.setVisibility(View.VISIBLE);
                showTimeLine(holder,position);
                break;
            case 9:
                holder.articleRoot.setVisibility(View.VISIBLE);
                showArticle(holder,position);
                break;
            case 14:
                holder.articleRoot.setVisibility(View.VISIBLE);
                showArticle(holder,position);
                break;
            case 15:
                holder.articleRoot.setVisibility(View.VISIBLE);
                showArticle(holder,position);
                break;
            case 17:
                //电台
                holder.tingRoot.setVisibility(View.VISIBLE);
                showTing(holder,position);
                break;
            case 24:
                //话题
                holder.topicRoot.setVisibility(View.VISIBLE);
                showTopic(holder,position);
                break;
            case 25:
                //音乐
                holder.musicRoot.setVisibility(View.VISIBLE);
                showMusic(holder,position);
                break;
            default:
                //默认显示文章
                holder.articleRoot.setVisibility(View.VISIBLE);
                showArticle(holder,position);
                break;
        }


        return convertView;
    }

    /**
     * The radio type (17) reads its time from TingInfo, the rest from ContentInfo. addtime is in
     * seconds; multiplying by the long literal 1000L makes the product a long, so 1,700,000,000 s
     * becomes 1,700,000,000,000 ms without int overflow. Mode 2 shows a slash date with a suffix,
     * others a relative time.
     */
    private void showHeader(ViewHolder holder,int position) {
        boolean isTing = data.get(position).getContent().getType() == 17;
        if (isTing){
            TingInfo tingInfo=data.get(position).getTingInfo();
            if (cafeTimeFlowAdapterType==2){
                holder.headerTime.setText(DateUtil.formatSlashDate(tingInfo.getAddtime() * 1000L)+"  收录");
            }else {
                holder.headerTime.setText(DateUtil.formatRelative(tingInfo.getAddtime() * 1000L));
            }
        }else {
            ContentInfo contentInfo = data.get(position).getContent();
            if (cafeTimeFlowAdapterType==2){
                holder.headerTime.setText(DateUtil.formatSlashDate(contentInfo.getAddtime() * 1000L)+"  收录");
            }else {
                holder.headerTime.setText(DateUtil.formatRelative(contentInfo.getAddtime() * 1000L));
            }
        }
    }

    /**
     * Counts appear only when greater than zero; INVISIBLE instead of GONE keeps the space so
     * icons don't shift. The heart is red only when isLike is exactly 1. Radio items take the
     * comment id from getContentid, other items from getId.
     */
    private void showFooter(ViewHolder holder, int position) {

        FeedItemInfo feedItemInfo = data.get(position);
        boolean isTing = data.get(position).getContent().getType() == 17;
        if (isTing) {
            TingInfo tingInfo = feedItemInfo.getTingInfo();
            if (tingInfo.getComments() > 0) {
                holder.footerCommentCount.setVisibility(View.VISIBLE);
                holder.footerCommentCount.setText(NumberFormatUtil.formatCount(tingInfo.getComments()));
            } else {
                holder.footerCommentCount.setVisibility(View.INVISIBLE);
            }
            if (tingInfo.getLikes() > 0) {
                holder.footerLikeCount.setVisibility(View.VISIBLE);
                holder.footerLikeCount.setText(NumberFormatUtil.formatCount(tingInfo.getLikes()));
            } else {
                holder.footerLikeCount.setVisibility(View.INVISIBLE);
            }
            //是否喜欢
            if (tingInfo.getIsLike() == 1) {
                holder.footerLikeImg.setImageResource(R.drawable.ic_list_heart_red);
            } else {
                holder.footerLikeImg.setImageResource(R.drawable.ic_heart_list_white);
            }

            gotoComment(holder.footerCommentView, tingInfo.getContentid());
            showShare(tingInfo.getShareinfo(), holder, position);
        } else {
            ContentInfo content = feedItemInfo.getContent();
            if (content.getComments() > 0) {
                holder.footerCommentCount.setVisibility(View.VISIBLE);
                holder.footerCommentCount.setText(NumberFormatUtil.formatCount(content.getComments()));
            } else {
                holder.footerCommentCount.setVisibility(View.INVISIBLE);
            }

            if (content.getLikes() > 0) {
                holder.footerLikeCount.setVisibility(View.VISIBLE);
                holder.footerLikeCount.setText(NumberFormatUtil.formatCount(content.getLikes()));
            } else {
                holder.footerLikeCount.setVisibility(View.INVISIBLE);
            }
            //是否喜欢
            if (content.getIsLike() == 1) {
                holder.footerLikeImg.setImageResource(R.drawable.ic_list_heart_red);
            } else {
                holder.footerLikeImg.setImageResource(R.drawable.ic_heart_list_white);
            }

            // This tests the feed item's own type, not the content type used elsewhere; for 24 the
            // comment button gets no action.
            if (feedItemInfo.getType()!=24){
                gotoComment(holder.footerCommentView, content.getId());
            } else {
                // Clearing the listener matters because a recycled row would otherwise keep the
                // previous item's comment handler.
                holder.footerCommentView.setOnClickListener(null);
            }

            showShare(content.getShareInfo(), holder, position);
        }
        // Every row gets a like handler, keyed by the content type so the handler knows whether to
        // read TingInfo or ContentInfo.
        doLike(holder, position, feedItemInfo.getContent().getType());
    }

    /**
     * 文章
     *
     * @param holder
     * @param position
     */
    private void showArticle(ViewHolder holder, int position) {
        // The cover block is shown only for a non-empty cover URL; otherwise it is hidden and no
        // load is started.
        ContentInfo content = data.get(position).getContent();
        holder.articleTitle.setText(content.getTitle());
        holder.articleDesc.setText(content.getText());
        if (!TextUtils.isEmpty(content.getCoverimg())){
            holder.articleCover.setVisibility(View.VISIBLE);
            cacheImage(content.getCoverimg(), holder.articleImg);
        }else {
            holder.articleCover.setVisibility(View.GONE);
        }

        // In mode 2 the footer tag area shows the author's name, linked to their page, with the
        // tag icon hidden. In other modes the tag area stays hidden from getView because articles
        // do not show a tag.
        if (cafeTimeFlowAdapterType==2){
            holder.footerTagView.setVisibility(View.VISIBLE);
            holder.footerTagImg.setVisibility(View.GONE);
            holder.headerTag.setVisibility(View.VISIBLE);
            holder.footerFrom.setVisibility(View.VISIBLE);
            holder.footerTagName.setText(content.getUserinfo().getUname());
            gotoUserCenter(holder.footerTagName,content.getUserinfo().getUid());
        }

        goToArticle(holder,position);
    }

    /**
     * 音乐
     */
    private void showMusic(ViewHolder holder, int position) {
        // Text is bound at once; the song name and album cover may arrive later through
        // showMusicSong. Outside mode 2 a non-empty tag shows as tag and count, e.g. tag "jazz"
        // with count 12 shows "jazz·12", and opens the tag page with type 3.
        ContentInfo content = data.get(position).getContent();
        holder.musicDesc.setText(content.getText());
        holder.musicTitle.setText(content.getTitle());
        showMusicSong(holder, content);
        if (cafeTimeFlowAdapterType==2){
            holder.footerTagView.setVisibility(View.VISIBLE);
            holder.footerTagImg.setVisibility(View.GONE);
            holder.headerTag.setVisibility(View.VISIBLE);
            holder.footerFrom.setVisibility(View.VISIBLE);
            holder.footerTagName.setText(content.getUserinfo().getUname());
            gotoUserCenter(holder.footerTagName,content.getUserinfo().getUid());
        }else {
            if (!TextUtils.isEmpty(content.getTag())) {
                holder.footerTagView.setVisibility(View.VISIBLE);
                holder.footerTagName.setText(content.getTag() + "·" + content.getTagCount());
                gotoTag(holder.footerTagView, content.getTag(), 3);
            }
        }

        // The handler captures the content object itself, not the position, so it opens the item
        // bound here even if the list changes.
        goToMusic(holder.musicRoot,content);

    }

    /**
     * The user id is sent under the same "extra_id" key the other detail screens use.
     */
    private void gotoUserCenter(View view,final String uid) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,MyCafeActivity.class);
                intent.putExtra("extra_id",uid);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 时间轴
     *
     * @param holder
     * @param position
     */
    private void showTimeLine(ViewHolder holder, int position) {
        // The song strip appears only when songid is non-empty. The state icon compares the string
        // songid with the text of songId: with songId 42, an item whose songid is "42" shows the
        // stop icon and every other item shows play.
        ContentInfo content = data.get(position).getContent();
        holder.timelineDesc.setText(content.getText());
        if (!TextUtils.isEmpty(content.getSongid())) {
            holder.timelineSongView.setVisibility(View.VISIBLE);
            showSong(holder, content);
            if (content.getSongid().equals(""+songId)){
                holder.timelineSongStateImg.setImageResource(R.drawable.ic_song_stop_black);
            }else {
                holder.timelineSongStateImg.setImageResource(R.drawable.ic_song_play_black);
            }

        } else {
            holder.timelineSongView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(content.getCoverimg())) {
            // Sets the cover's height to the screen width before the load, so the image gets a
            // fixed height from the start.
            setImageLayout(holder.timelineCoverImg);
            holder.timelineCover.setVisibility(View.VISIBLE);
            cacheImage(content.getCoverimg(), holder.timelineCoverImg);
        } else {
            holder.timelineCover.setVisibility(View.GONE);
        }

        // Mode 2 shows the author link; otherwise a non-empty tag opens the tag page with type 1.
        if (cafeTimeFlowAdapterType==2){
            holder.footerTagView.setVisibility(View.VISIBLE);
            holder.footerTagImg.setVisibility(View.GONE);
            holder.headerTag.setVisibility(View.VISIBLE);
            holder.footerFrom.setVisibility(View.VISIBLE);
            holder.footerTagName.setText(content.getUserinfo().getUname());
            gotoUserCenter(holder.footerTagName,content.getUserinfo().getUid());
        }else {
            if (!TextUtils.isEmpty(content.getTag())) {
                holder.footerTagView.setVisibility(View.VISIBLE);
                holder.footerTagName.setText(content.getTag() + "·" + content.getTagCount());
                gotoTag(holder.footerTagView, content.getTag(), 1);
            }
        }
        goToTimeLine(holder,position);
    }

    /**
     * 电台
     *
     * @param holder
     * @param position
     */
    private void showTing(ViewHolder holder, int position) {
        // Each newly seen tingid is appended, so tingInfoList follows the order rows were first
        // bound (scroll order), not list order. Rows for tings A, B, A register only A and B.
        TingInfo tingInfo = data.get(position).getTingInfo();
        if (!idList.contains(tingInfo.getTingid())){
            idList.add(tingInfo.getTingid());
            tingInfoList.add(tingInfo);
        }

        holder.tingTitle.setText(tingInfo.getTitle());
        if (!TextUtils.isEmpty(tingInfo.getImgUrl())) {
            cacheImageTing(tingInfo.getImgUrl(), holder.tingCoverImg, holder.tingBgImg);
        } else {
            // With no URL, any pending load is cancelled, the placeholder shown and the tag
            // cleared, so that a later non-empty URL is not skipped by cacheImageTing's tag check;
            // the blurred background is emptied too.
            imageLoader.cancelDisplayTask(holder.tingCoverImg);
            holder.tingCoverImg.setImageResource(R.drawable.ic_default);
            holder.tingCoverImg.setTag(null);
            holder.tingBgImg.setImageDrawable(null);
        }

        if (cafeTimeFlowAdapterType==2){
            holder.footerTagView.setVisibility(View.VISIBLE);
            holder.footerTagImg.setVisibility(View.GONE);
            holder.headerTag.setVisibility(View.VISIBLE);
            holder.footerFrom.setVisibility(View.VISIBLE);
            holder.footerTagName.setText(tingInfo.getUserinfo().getUname());
            gotoUserCenter(holder.footerTagName,tingInfo.getUserinfo().getUid());
        }


        // Playback starts from a tap on the cover image, not on the whole radio block.
        playTing(holder.tingCoverImg,position);
    }

    /**
     * 话题
     *
     * @param holder
     * @param position
     */
    private void showTopic(ViewHolder holder, int position) {
        // The join line shows the participant count, e.g. 5 gives "参与5次". Topics have no mode-2
        // branch; a non-empty tag opens the tag page with type 2.
        ContentInfo content = data.get(position).getContent();
        holder.topicDesc.setText(content.getText());
        holder.topicTitle.setText(content.getTitle());
        holder.topicJoin.setText("参与" + content.getTopicUsers() + "次");
        if (TextUtils.isEmpty(content.getCoverimg())) {
            holder.topicCover.setVisibility(View.GONE);
        } else {
            holder.topicCover.setVisibility(View.VISIBLE);
            cacheImage(content.getCoverimg(), holder.topicCoverImg);
        }
        if (!TextUtils.isEmpty(content.getTag())) {
            holder.footerTagView.setVisibility(View.VISIBLE);
            holder.footerTagName.setText(content.getTag() + "·" + content.getTagCount());
            gotoTag(holder.footerTagView, content.getTag(), 2);
        }

        goToTopic(holder.topicRoot,position);
    }

    /**
     * 音乐界面的歌曲
     *
     * @param holder
     * @param content
     */
    private void showMusicSong(final ViewHolder holder, final ContentInfo content) {
        // The TextView's tag marks which content the row currently shows; the async callback
        // compares it by identity and stops if the row has since been rebound to another item. The
        // loaded song is saved on the content before that check, so later binds use the cached
        // result without loading again. songid must parse as a decimal long, since Long.valueOf
        // throws otherwise.
        holder.musicName.setTag(content);
        if (content.getOnlineSong() == null) {
            AsyncSongLoader.getInstance().loadSong(Long.valueOf(content.getSongid()), new AsyncSongLoader.SongCallback() {
                @Override
                public void songLoaded(OnlineSong result) {
                    if (result != null) {
                        content.setOnlineSong(result);
                        if (holder.musicName.getTag() != content) {
                            return;
                        }
                        holder.musicName.setText(content.getOnlineSong().getSongName() + "-" + content.getOnlineSong().getSingers());
                        cacheImage(result.getAlbumLogo(), holder.musicCoverImg);
                    }
                }

            });
        } else {
            holder.musicName.setText(content.getOnlineSong().getSongName() + "-" + content.getOnlineSong().getSingers());
            cacheImage(content.getOnlineSong().getAlbumLogo(), holder.musicCoverImg);
        }
    }

    /**
     * Same identity-tag check as showMusicSong, kept on the song strip. The play/stop listener is
     * cleared before the async load so a recycled row cannot act on the previous item's song until
     * the new result arrives.
     */
    private void showSong(final ViewHolder holder, final ContentInfo content) {
        holder.timelineSongView.setTag(content);
        if (content.getOnlineSong() == null) {
            holder.timelineSongStateView.setOnClickListener(null);
            AsyncSongLoader.getInstance().loadSong(Long.valueOf(content.getSongid()), new AsyncSongLoader.SongCallback() {
                @Override
                public void songLoaded(final OnlineSong result) {
                    if (result != null) {
                        content.setOnlineSong(result);
                        if (holder.timelineSongView.getTag() != content) {
                            return;
                        }
                        holder.timelineSongAuthor.setText(result.getSingers());
                        holder.timelineSongTitle.setText(result.getSongName());
                        holder.timelineSongStateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // songId is read at tap time: tapping the song now playing stops
                                // it, and tapping any other song plays that one.
                                if (songId==result.getSongId()){
                                    stopSong();
                                }else {
                                    playSong(result);
                                }

                            }
                        });
                    }
                }
            });
        } else {
            holder.timelineSongAuthor.setText(content.getOnlineSong().getSingers());
            holder.timelineSongTitle.setText(content.getOnlineSong().getSongName());
            holder.timelineSongStateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (songId==content.getOnlineSong().getSongId()){
                        stopSong();
                    }else {
                        playSong(content.getOnlineSong());
                    }
                }
            });
        }
    }

    /**
     * Hands the song to SongQueue, then sends the start action to the song player service;
     * startService delivers the intent to the service whether or not it is already running.
     */
    private void playSong(final OnlineSong song) {
        SongQueue.getInstance().addSong(song);
        Intent intent=new Intent(mContext,XiamiPlayerService.class);
        intent.setAction("com.zennovia.player.start");
        mContext.startService(intent);
    }
    /**
     * Uses the same service with the stop action; no song is passed, so it stops whatever is
     * playing.
     */
    private void stopSong() {
        Intent intent=new Intent(mContext,XiamiPlayerService.class);
        intent.setAction("com.zennovia.player.stop");
        mContext.startService(intent);
    }
    /**
     * 点击播放电台
     *
     * @param view
     * @param position
     */
    private void playTing(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<TingInfo> list = new ArrayList<>(tingInfoList);
                final int index = list.indexOf(data.get(position).getTingInfo());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PlayList.getInstance().setList(list);
                        if (index != -1) {
                            PlayList.getInstance().playAt(index);
                            Intent intent = new Intent(mContext, PlayerService.class);
                            intent.setAction("com.zennovia.player.start");
                            mContext.startService(intent);
                            Intent intent2 = new Intent(mContext, PlayerActivity.class);
                            mContext.startActivity(intent2);
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * 设置图片的高度
     *
     * @param imageView
     */
    private void setImageLayout(ImageView imageView) {
        // Requires the view to already have layout params, which holds for views inflated from the
        // row layout; only the height changes, to the screen width in pixels.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = DensityUtil.getScreenWidth(mContext); //设置高度
        imageView.setLayoutParams(params);
    }

    /**
     * 缓存图片
     *
     * @param url
     * @param imageView
     */
    private void cacheImage(String url, ImageView imageView) {
        //判断图片地址是否改变，不相同再进行缓存
        Object tag = imageView.getTag();
        // The ImageView's tag holds the last URL requested for it. Binding the same URL again does
        // nothing, which avoids restarting loads and flicker while scrolling; a new URL cancels
        // the pending task first so a slow old image cannot land over the new one. A null URL on a
        // view with no tag counts as unchanged and starts nothing.
        String originalUrl = tag != null ? tag.toString() : null;
        if (!TextUtils.equals(url, originalUrl)) {
            imageLoader.cancelDisplayTask(imageView);
            imageLoader.displayImage(url, imageView, options);
            imageView.setTag(url);
        }
    }

    /**
     * 缓存图片
     *
     * @param url
     * @param imageView
     * @param bgImageView
     */
    private void cacheImageTing(final String url, ImageView imageView, final ImageView bgImageView) {
        //判断图片地址是否改变，不相同再进行缓存
        Object tag = imageView.getTag();
        // Uses the same URL-tag check as cacheImage, but with tingOptions and a listener. Only a
        // successful load with a bitmap changes the background, so failed or cancelled loads leave
        // bgImageView as it was.
        String originalUrl = tag != null ? tag.toString() : null;
        if (!TextUtils.equals(url, originalUrl)) {
            imageLoader.cancelDisplayTask(imageView);
            imageLoader.displayImage(url, imageView, tingOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (bitmap!=null){
                        // The loaded cover is passed to BlurUtil.blurBitmap with 0.4f and 25. The
                        // result goes into the background view, sized to screen-width height
                        // first.
                        Bitmap newBitmap = BlurUtil.blurBitmap(mContext, bitmap, 0.4f, 25);
                        BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), newBitmap);
                        setImageLayout(bgImageView);
                        bgImageView.setImageDrawable(drawable);
                    }

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            imageView.setTag(url);
        }
    }

    /**
     * 评论按钮点击
     */
    private void gotoComment(View footer,final String id) {
        // Sets a listener that sends the id under "extra_id"; each bind replaces the previous
        // listener on the recycled view.
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra("extra_id", id);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 点击标签
     *
     * @param footer
     * @param tag
     */
    private void gotoTag(View footer, final String tag, final int type) {
        // type tells the tag page which section the tag came from: the callers pass 1 for
        // timeline, 2 for topic and 3 for music.
        footer.setOnClickListener(new View.OnClickListener() {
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
     * Holds only the most recent popup; each share tap replaces it with a new instance.
     */
    private SharePopupWindow mSharePopupWindow;
    /**
     * A null ShareInfo makes the tap do nothing. Radio items also pass the ting's music URL to the
     * popup; every other item passes null in that slot.
     */
    private void showShare(final ShareInfo shareInfo, ViewHolder holder, final int position) {
        holder.footerShareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareInfo != null) {
                    if (data.get(position).getContent().getType() == 17) {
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
     * 点击音乐
     *
     * @param musicRoot
     * @param content
     */
    private void goToMusic(View musicRoot, final ContentInfo content) {
        musicRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MusicActivity.class);
                intent.putExtra("extra_id", content.getId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 点击时间轴
     *
     */
    private void goToTimeLine(ViewHolder holder,final int position) {
        // Unlike the other detail screens, the id goes under the "contentid" key; the item is
        // looked up at tap time by position.
        holder.timelineRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TimeLineActivity.class);
                intent.putExtra("contentid", data.get(position).getContent().getId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 点击文章
     *
     */
    private void goToArticle(ViewHolder holder,final int position) {
        // The id is read from the list at tap time, using the position captured when the row was
        // bound.
        holder.articleRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ArticleActivity.class);
                intent.putExtra("extra_id",data.get(position).getContent().getId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 点击话题
     *
     */
    private void goToTopic(View holder,final int position) {
        // The parameter is the topic root view, not a ViewHolder; the handler reads the topic id
        // from the list at tap time.
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TopicActivity.class);
                intent.putExtra("extra_id",data.get(position).getContent().getId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 点击喜欢
     *
     * @param holder
     * @param position
     * @param contentType
     */
    private void doLike(final ViewHolder holder, final int position, final int contentType) {

        // The position is stored in the like button's tag so the response handler can tell whether
        // this row still shows the same item before touching its image.
        holder.footerLikeView.setTag(position);
        holder.footerLikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = null;
                RequestParams params = new RequestParams();
                // isLike greater than zero picks the remove request, otherwise the add request;
                // the footer icon tests for exactly 1, so both agree only for values 0 and 1.
                if (contentType == 17) {
                    params.put("contentid", data.get(position).getTingInfo().getContentid());
                    //判断当前是否已经喜欢过了
                    if (data.get(position).getTingInfo().getIsLike() > 0) {
                        url = "https://api.app.example/version4.0/like/del.php";
                    } else {
                        url = "https://api.app.example/version4.0/like/add.php";
                    }
                } else {
                    params.put("contentid", data.get(position).getContent().getId());
                    if (data.get(position).getContent().getIsLike() > 0) {
                        url = "https://api.app.example/version4.0/like/del.php";
                    } else {
                        url = "https://api.app.example/version4.0/like/add.php";
                    }
                }

                //拼接生成sig签名的字符串
                String timestamp = NetworkUtils.getNonce();
                // The endpoint URLs carry no query string, so the "?sig=" prefix returned here
                // starts it.
                url += getSigString(timestamp);

                ApiClient.request(url, params, timestamp, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String str) {
                        try {
                            ResultInfo resultInfo = JSON.parseObject(str,ResultInfo.class);
                            if (resultInfo.isSuccess()) {
                                // setTag(position) stored a boxed Integer, so equals compares
                                // values. If the row was recycled for another item, shown is false
                                // and only the data model changes.
                                boolean shown = Integer.valueOf(position).equals(holder.footerLikeView.getTag());
                                // The new state is read from the model again here, not from the
                                // request, so the flag flips from whatever it holds when the
                                // response arrives.
                                if (contentType == 17) {
                                    //判断当前是否已经喜欢过了
                                    if (data.get(position).getTingInfo().getIsLike() > 0) {
                                        data.get(position).getTingInfo().setIsLike(0);
                                        if (shown) {
                                            holder.footerLikeImg.setImageResource(R.drawable.ic_heart_list_white);
                                        }
                                    } else {
                                        data.get(position).getTingInfo().setIsLike(1);
                                        if (shown) {
                                            holder.footerLikeImg.setImageResource(R.drawable.ic_list_heart_red);
                                            // The shared animation plays only when an item becomes
                                            // liked; unliking just swaps the image.
                                            holder.footerLikeImg.startAnimation(heartAnimation);
                                        }
                                    }
                                } else {
                                    if (data.get(position).getContent().getIsLike() > 0) {
                                        data.get(position).getContent().setIsLike(0);
                                        if (shown) {
                                            holder.footerLikeImg.setImageResource(R.drawable.ic_heart_list_white);
                                        }
                                    } else {
                                        data.get(position).getContent().setIsLike(1);
                                        if (shown) {
                                            holder.footerLikeImg.setImageResource(R.drawable.ic_list_heart_red);
                                            holder.footerLikeImg.startAnimation(heartAnimation);
                                        }
                                    }
                                }

                            } else {
                                // A server-side refusal leaves the like flag unchanged and shows
                                // the server's message.
                                ToastUtils.show(mContext, resultInfo.getErrorMsg());

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                    // A network failure changes nothing and shows no message, so the icon keeps
                    // its old state.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String str, Throwable throwable) {

                    }
                });
            }
        });
    }

    /**
     * 生成sig签名参数，未登录时以"0"代替用户信息
     *
     * @param timestamp
     * @return
     */
    final String getSigString(String timestamp) {
        // When logged out, "0" takes the place of the user part; logged in, the uid and password
        // are joined. With uid "7", password "pw" and timestamp "123", the hash input is "7pw123";
        // logged out it is "0123".
        String str = "0";
        if (GlobalApp.mApp.isLogin()) {
            UserInfo userInfo = GlobalApp.mApp.getUserInfo();
            str = userInfo.getUid() + userInfo.getPassword();
        }
        return "?sig=" + Md5Util.md5(str + timestamp);
    }

    /**
     * Holds every view of the shared row layout, found once per inflated row and kept in the row's
     * tag, so getView and the show methods need no further lookups.
     */
    static class ViewHolder{
        private TextView headerTime;
        private View headerMore;
        private ImageView headerTag;

        private View footerRoot;
        private View footerCommentView;
        private TextView footerCommentCount;
        private TextView footerLikeCount;
        private View footerLikeView;
        ImageView footerLikeImg;
        private View footerTagView;
        private ImageView footerShareImg;
        private TextView footerTagName;
        private ImageView footerTagImg;
        private TextView footerFrom;

        private View timelineRoot;
        private View timelineCover;
        private ImageView timelineCoverImg;
        private View timelineSongView;
        private TextView timelineSongTitle;
        private TextView timelineSongAuthor;
        private View timelineSongStateView;
        private ImageView timelineSongStateImg;
        private TextView timelineDesc;

        private View articleRoot;
        private View articleCover;
        private TextView articleTitle;
        private ImageView articleImg;
        private TextView articleDesc;

        private View tingRoot;
        private TextView tingTitle;
        private ImageView tingCoverImg;
        private ImageView tingBgImg;
        private View tingCover;

        private View topicRoot;
        private View topicCover;
        private TextView topicJoin;
        private TextView topicTitle;
        private ImageView topicCoverImg;
        private TextView topicDesc;

        private View subjectRoot;
        private ImageView subjectCoverImg;

        private View essaysRoot;
        private ImageView essaysCoverImg;
        private TextView essaysTitle;
        private TextView essaysSubscribe;
        private TextView essaysDesc;

        private View musicRoot;
        private TextView musicTitle;
        private TextView musicName;
        private ImageView musicCoverImg;
        private TextView musicDesc;

        /**
         * The private constructor does not block the adapter, which as the enclosing class can
         * still call it.
         */
        private ViewHolder() {}
    }
}
