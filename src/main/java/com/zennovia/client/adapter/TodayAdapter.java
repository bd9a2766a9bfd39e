/*
 * Binds a list of TodayInfo items to rows that all use one layout. Each row shows exactly one of
 * several card sections, chosen by the item's type code, along with a shared header (date and a
 * first-row banner) and a footer (author, time, likes and share). getView reuses recycled rows
 * through TodayViewHolder, hides every section, then calls showBottom and one show method; these
 * attach click listeners that open activities, start playback services or send like requests.
 * Image loads and async song loads tag their views with a URL or item, so late results skip rows
 * that were recycled for other items. Audio cards bound so far build up in tingInfoList, which
 * becomes the play list when one of them is tapped.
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
import com.zennovia.client.model.OnlineSong;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.ShareInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.model.TodayInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.SongQueue;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.player.XiamiPlayerService;
import com.zennovia.client.ui.activity.ArticleActivity;
import com.zennovia.client.ui.activity.EssaysActivity;
import com.zennovia.client.ui.activity.ImageActivity;
import com.zennovia.client.ui.activity.JingActivity;
import com.zennovia.client.ui.activity.LoginActivity;
import com.zennovia.client.ui.activity.MusicActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.activity.PlayerActivity;
import com.zennovia.client.ui.activity.TimeLineActivity;
import com.zennovia.client.ui.activity.TopicActivity;
import com.zennovia.client.ui.popupwindow.SharePopupWindow;
import com.zennovia.client.utils.AsyncSongLoader;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.BlurUtil;
import com.zennovia.client.utils.DateUtil;
import com.zennovia.client.utils.DensityUtil;
import com.zennovia.client.utils.Md5Util;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.NumberFormatUtil;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TodayAdapter extends BaseAdapter{
	/**
	 * Ting ids already added to tingInfoList. Checking it keeps repeated binds of one row from
	 * adding the same ting twice; nothing in this class removes entries.
	 */
	private List<String> idList;
    List<TodayInfo> data;
    Context mContext;
    private LayoutInflater mInflater;
    private DisplayImageOptions options;
	private DisplayImageOptions tingOptions;
	private ImageLoader imageLoader;
	private Handler mHandler;
	/**
	 * Every ting bound so far, in order of first display rather than data order; playTing copies
	 * this list as the play queue.
	 */
	private List<TingInfo> tingInfoList;
	Animation heartAnimation;
	private SharePopupWindow mSharePopupWindow;
	/**
	 * Id of the current song, set from outside through setSongId. The default of -1 matches no
	 * song, so tapping a timeline song starts it instead of stopping it.
	 */
	private long songId=-1;
	public void setSongId(long songId) {
		this.songId = songId;
	}

	/**
	 * The data list is kept by reference, not copied, so later changes to the caller's list are
	 * what every method here reads.
	 */
	public TodayAdapter(Context context,List<TodayInfo> data){
    	mContext  = context;
    	this.data=data;
    	mHandler = new Handler();
    	mInflater = LayoutInflater.from(context);
    	tingInfoList=new ArrayList<TingInfo>();
    	idList = new ArrayList<String>();
    	imageLoader = ImageLoader.getInstance();
    	// Used for covers and avatars. The default drawable shows while the URL is empty, while
    	// loading and on failure. Images are cached on disk and in memory, wait 100 ms, fade in
    	// over 1000 ms and decode as RGB_565, which has no alpha at 2 bytes per pixel.
    	options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_default).showImageOnFail(R.drawable.ic_default).showImageOnLoading(R.drawable.ic_default).cacheOnDisk(true).cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY).delayBeforeLoading(100).displayer(new FadeInBitmapDisplayer(1000)).bitmapConfig(Bitmap.Config.RGB_565).build();
    	
    	// Same as options but decodes as ARGB_4444, which keeps an alpha channel at 2 bytes per
    	// pixel; used only by cacheImageTing, which also blurs the loaded bitmap into a
    	// background.
    	tingOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_default).showImageOnFail(R.drawable.ic_default).showImageOnLoading(R.drawable.ic_default).cacheOnDisk(true).cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_4444).delayBeforeLoading(100).displayer(new FadeInBitmapDisplayer(1000)).build();
    	
    	// Loaded once and shared by every row; doLike plays it when an item turns liked.
    	heartAnimation = AnimationUtils.loadAnimation(mContext, R.anim.heart);
    }
	
	
	
	@Override
	public int getCount() {
		// One row per item, so data must not be null.
		return data.size();
	}


	@Override
	public Object getItem(int position) {
		return data.get(position);
	}


	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when items are inserted or
		// removed.
		return position;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TodayViewHolder holder;
		// Inflation and every view lookup happen only for a new row; a recycled row gets the same
		// holder back from its tag.
		if(convertView==null){
			holder = new TodayViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_today, parent, false);
			holder.dateText = (TextView) convertView.findViewById(R.id.adapter_today_header_date_tx);
			holder.jingImage = (ImageView) convertView.findViewById(R.id.adapter_today_header_jing_img);
			holder.dateView = convertView.findViewById(R.id.adapter_today_header_date_view);
			
			holder.headerImage = (CircleImageView) convertView.findViewById(R.id.adapter_today_bottom_header_img);
			holder.timeText = (TextView) convertView.findViewById(R.id.adapter_today_bottom_time_tx);
			holder.nameText = (TextView) convertView.findViewById(R.id.adapter_today_bottom_name_tx);
			holder.shareImage = (ImageView) convertView.findViewById(R.id.adapter_today_bottom_share_img);
			holder.likeCountText = (TextView) convertView.findViewById(R.id.adapter_today_bottom_like_count_tx);
			holder.likeImage = (ImageView) convertView.findViewById(R.id.adapter_today_bottom_like_img);
			holder.likeView = convertView.findViewById(R.id.adapter_today_bottom_like_view);
			holder.actionView = convertView.findViewById(R.id.adapter_today_bottom_action_view);
			
			holder.articleRoot = convertView.findViewById(R.id.adapter_today_article_root_view);
			holder.articleLabel = (TextView) convertView.findViewById(R.id.adapter_today_article_label_tx);
			holder.articleTitle = (TextView) convertView.findViewById(R.id.adapter_today_article_title_tx);
			holder.articleDesc = (TextView) convertView.findViewById(R.id.adapter_today_article_desc_tx);
			holder.articleCover = (ImageView) convertView.findViewById(R.id.adapter_today_article_cover_img);
			
			holder.topicRoot = convertView.findViewById(R.id.adapter_today_topic_root_view);
			holder.topicCoverView = convertView.findViewById(R.id.adapter_today_topic_cover_view);
			holder.topicLabel = (TextView) convertView.findViewById(R.id.adapter_today_topic_label_tx);
			holder.topicTitle = (TextView) convertView.findViewById(R.id.adapter_today_topic_title_tx);
			holder.topicJoinText = (TextView) convertView.findViewById(R.id.adapter_today_topic_join_tx);
			holder.topicDesc = (TextView) convertView.findViewById(R.id.adapter_today_topic_desc_tx);
			holder.topicCover = (ImageView) convertView.findViewById(R.id.adapter_today_topic_cover_img);
			
			holder.musicRoot = convertView.findViewById(R.id.adapter_today_music_root_view);
			holder.musicLabel = (TextView) convertView.findViewById(R.id.adapter_today_music_label_tx);
			holder.musicTitle = (TextView) convertView.findViewById(R.id.adapter_today_music_title_tx);
			holder.musicAuthor = (TextView) convertView.findViewById(R.id.adapter_today_music_author_name_tx);
			holder.musicDesc = (TextView) convertView.findViewById(R.id.adapter_today_music_desc_tx);
			holder.musicCover = (ImageView) convertView.findViewById(R.id.adapter_today_music_cover_img);
			holder.musicBg = (ImageView) convertView.findViewById(R.id.adapter_today_music_bg_img);
			
			holder.timelineRoot=   convertView.findViewById(R.id.adapter_today_timeline_root_view);
			holder.timelineLabel = (TextView)convertView.findViewById(R.id.adapter_today_timeline_label_tx);
			holder.timelineDesc = (TextView)convertView.findViewById(R.id.adapter_today_timeline_desc_tx);
			holder.timelineCover = (ImageView) convertView.findViewById(R.id.adapter_today_timeline_cover_img);
			holder.timelineSongView = convertView.findViewById(R.id.adapter_today_timeline_song_view);
			holder.timelineSongTitle = (TextView)convertView.findViewById(R.id.adapter_today_timeline_song_title_tx);
			holder.timelineSongAuthor = (TextView)convertView.findViewById(R.id.adapter_today_timeline_song_author_tx);
			holder.timelineSongStateView = convertView.findViewById(R.id.adapter_today_timeline_song_state_view);
			holder.timelineSongStateImage = (ImageView)convertView.findViewById(R.id.adapter_today_timeline_song_state_img);
			
			holder.tingRoot = convertView.findViewById(R.id.adapter_today_ting_root_view);
			holder.tingLabel = (TextView) convertView.findViewById(R.id.adapter_today_ting_label_tx);
			holder.tingTitle = (TextView) convertView.findViewById(R.id.adapter_today_ting_title_tx);
			holder.tingCover = (CircleImageView) convertView.findViewById(R.id.adapter_today_ting_cover_img);
			holder.tingBg = (ImageView) convertView.findViewById(R.id.adapter_today_ting_bg_img);
			holder.tingCoverView = convertView.findViewById(R.id.adapter_today_ting_cover_view);
			holder.tingCacheLabel = (TextView) convertView.findViewById(R.id.adapter_today_ting_cache_label_tx);
			holder.tingDesc = (TextView) convertView.findViewById(R.id.adapter_today_ting_desc_tx);
			
			holder.subjectRoot = convertView.findViewById(R.id.adapter_today_subject_root_view);
			holder.subjectLabel = (TextView) convertView.findViewById(R.id.adapter_today_subject_label_tx);
			holder.subjectCover = (ImageView) convertView.findViewById(R.id.adapter_today_subject_cover_img);
			
			holder.essaysRoot = convertView.findViewById(R.id.adapter_today_essays_root_view);
			holder.essaysLabel = (TextView) convertView.findViewById(R.id.adapter_today_essays_label_tx);
			holder.essaysTitle = (TextView) convertView.findViewById(R.id.adapter_today_essays_title_tx);
			holder.essaysDesc = (TextView) convertView.findViewById(R.id.adapter_today_essays_desc_tx);
			holder.essaysCover = (ImageView) convertView.findViewById(R.id.adapter_today_essays_cover_img);
			holder.essaysBg = (ImageView) convertView.findViewById(R.id.adapter_today_essays_bg_img);
			holder.essaysCoverView = convertView.findViewById(R.id.adapter_today_essays_cover_view);
			holder.essaysTagText = (TextView) convertView.findViewById(R.id.adapter_today_essays_tag_tx);
			
			holder.photoRoot = convertView.findViewById(R.id.adapter_today_photo_root_view);
			holder.photoLabel = (TextView) convertView.findViewById(R.id.adapter_today_photo_label_tx);
			holder.photoTitle = (TextView) convertView.findViewById(R.id.adapter_today_photo_title_tx);
			holder.photoDesc = (TextView) convertView.findViewById(R.id.adapter_today_photo_desc_tx);
			holder.photoFirstImage = (ImageView) convertView.findViewById(R.id.adapter_today_photo_first_img);
			holder.photoSecondImage = (ImageView) convertView.findViewById(R.id.adapter_today_photo_second_img);
			holder.photoThirdImage = (ImageView) convertView.findViewById(R.id.adapter_today_photo_third_img);
			// The holder is stored on the root view so the else branch can retrieve it.
			convertView.setTag(holder);
		}else{
			holder = (TodayViewHolder) convertView.getTag();
		}
		
		// Recycled rows keep whatever section the previous item showed, so every section root is
		// hidden before the one for this type is shown again.
		holder.articleRoot.setVisibility(View.GONE);
		holder.topicRoot.setVisibility(View.GONE);
		holder.musicRoot.setVisibility(View.GONE);
		holder.timelineRoot.setVisibility(View.GONE);
		holder.tingRoot.setVisibility(View.GONE);
		holder.subjectRoot.setVisibility(View.GONE);
		holder.essaysRoot.setVisibility(View.GONE);
		holder.photoRoot.setVisibility(View.GONE);
		// showTing only ever makes the cache label visible, so it has to be hidden here for every
		// row.
		holder.tingCacheLabel.setVisibility(View.GONE);
		// The type is read once and passed to showBottom, which makes its own ting check, and to
		// the switch below.
		int type = data.get(position).getType();
		
		// The date header appears only where the date changes from the previous item. For example,
		// dates A, A, B show a header on rows 0 and 2 and hide it on row 1.
		if(TextUtils.isEmpty(data.get(position).getDate())) {
			holder.dateText.setVisibility(View.GONE);
			holder.dateView.setVisibility(View.GONE);
		} else {
			if(position > 0) {
				if(!TextUtils.equals(data.get(position).getDate(), data.get(position - 1).getDate())) {
					holder.dateText.setVisibility(View.VISIBLE);
					holder.dateText.setText(data.get(position).getDate());
					holder.dateView.setVisibility(View.VISIBLE);
				} else {
					holder.dateText.setVisibility(View.GONE);
					holder.dateView.setVisibility(View.GONE);
				}
			} else {
				holder.dateText.setText(data.get(position).getDate());
				holder.dateText.setVisibility(View.VISIBLE);
				holder.dateView.setVisibility(View.VISIBLE);
			}
		}
		
		// The banner appears on the first row only, and tapping it opens JingActivity.
		if(position == 0) {
			holder.jingImage.setVisibility(View.VISIBLE);
			gotoJing(holder.jingImage);
		} else {
			holder.jingImage.setVisibility(View.GONE);
		}
		
		// The footer is filled before the section, so its like and share listeners always refer to
		// this position.
		showBottom(holder,position,type);
		// Types 2, 21 and 22 use the ting card, 3 and 20 the topic card, 4 the photo card, 5 the
		// music card, 19 the essays card and 24 the timeline card; every other code, including 9,
		// falls through to the article card.
		switch(type) {
		case 2:
		case 21:
		case 22:
			holder.tingRoot.setVisibility(View.VISIBLE);
			showTing(holder,position);
			break;
		case 3:
		case 20:
			holder.topicRoot.setVisibility(View.VISIBLE);
			showTopic(holder, position);
			break;
		case 4:
			holder.photoRoot.setVisibility(View.VISIBLE);
			showPhoto(holder, position);
			break;
		case 5:
			holder.musicRoot.setVisibility(View.VISIBLE);
			showMusic(holder, position);
			break;
		case 19:
			holder.essaysRoot.setVisibility(View.VISIBLE);
			showEssays(holder, position);
			break;
		case 24:
			holder.timelineRoot.setVisibility(View.VISIBLE);
			showTimeLine(holder, position);
			break;
		default:
			holder.articleRoot.setVisibility(View.VISIBLE);
			showArticle(holder, position);
			break;
		}
		return convertView;
	}
	
	/**
	 * Caches the view lookups for one inflated row. Its views are refilled on each bind, so
	 * nothing in it belongs to a particular item.
	 */
	class TodayViewHolder {
		private TextView musicDesc;
		private ImageView musicBg;
		private View timelineRoot;
		private TextView timelineLabel;//时间轴
		private TextView timelineDesc;
		private ImageView timelineCover;
		private View timelineSongView;
		private TextView timelineSongTitle;
		private TextView timelineSongAuthor;
		private View timelineSongStateView;
		private ImageView timelineSongStateImage;
		private View tingRoot;
		private TextView tingLabel;
		private TextView tingTitle;
		private CircleImageView tingCover;
		private ImageView tingBg;
		private View tingCoverView;
		private TextView tingCacheLabel;
		private TextView tingDesc;
		private View subjectRoot;
		private TextView subjectLabel;
		private ImageView subjectCover;
		private View essaysRoot;
		private TextView essaysLabel;
		private TextView essaysTitle;
		private TextView essaysDesc;
		private ImageView essaysCover;
		private ImageView essaysBg;
		private View essaysCoverView;
		private TextView essaysTagText;
		private View photoRoot;
		private TextView photoLabel;
		private TextView photoTitle;
		private TextView photoDesc;
		private ImageView photoFirstImage;
		private ImageView photoSecondImage;
		private ImageView photoThirdImage;
		private TextView dateText;
		private ImageView jingImage;
		private View dateView;
		private CircleImageView headerImage;
		private TextView timeText;
		private TextView nameText;
		private ImageView shareImage;
		private TextView likeCountText;
		ImageView likeImage;
		private View likeView;
		private View actionView;
		private View articleRoot;
		private TextView articleLabel;
		private TextView articleTitle;
		private TextView articleDesc;
		private ImageView articleCover;
		private View topicRoot;
		private TextView topicLabel;
		private TextView topicJoinText;
		private TextView topicTitle;
		private TextView topicDesc;
		private ImageView topicCover;
		private View topicCoverView;
		private View musicRoot;
		private TextView musicLabel;
		private TextView musicTitle;
		private TextView musicAuthor;
		private ImageView musicCover;

		private TodayViewHolder() {}
	}
	
	/**
	 * Fills author, time, likes and share for the row. Ting types (2, 21, 22) read all of these
	 * from getTingInfo and every other type reads them from getContent, so the matching object
	 * must not be null.
	 */
	public void showBottom(TodayViewHolder holder, int position,int type) {
		TodayInfo info = data.get(position);
		// The publish time is in seconds and DateUtil takes milliseconds; a pubdate of 90 becomes
		// 90000.
		holder.timeText.setText(DateUtil.formatRelative(info.getPubdate() * 1000L));
		// Type 19 hides the whole action area.
		if(info.getType() == 19) {
			holder.actionView.setVisibility(View.GONE);
		} else {
			holder.actionView.setVisibility(View.VISIBLE);
		}
		if(type != 2&&type!=21&&type!=22){
			cacheImage(info.getContent().getUserinfo().getIcon(), holder.headerImage);
			holder.nameText.setText(info.getContent().getUserinfo().getUname());
			if(info.getContent().getLikes() > 0) {
				holder.likeCountText.setVisibility(View.VISIBLE);
				holder.likeCountText.setText(NumberFormatUtil.formatCount(info.getContent().getLikes()));
			} else {
				// INVISIBLE rather than GONE keeps the count's space, so the heart does not shift
				// between rows.
				holder.likeCountText.setVisibility(View.INVISIBLE);
			}
			// 0 means not liked; any other value shows the red heart.
			if(info.getContent().getIsLike() == 0) {
				holder.likeImage.setImageResource(R.drawable.ic_heart_list_white);
			} else {
				holder.likeImage.setImageResource(R.drawable.ic_list_heart_red);
			}
			goToCafe(holder.headerImage, info.getContent().getUserinfo().getUid());
			goToCafe(holder.nameText, info.getContent().getUserinfo().getUid());
			showShare(info.getContent().getShareInfo(), holder,position);
		}else{
			cacheImage(info.getTingInfo().getUserinfo().getIcon(), holder.headerImage);
			holder.nameText.setText(info.getTingInfo().getUserinfo().getUname());
			if(info.getTingInfo().getLikes()> 0) {
				holder.likeCountText.setVisibility(View.VISIBLE);
				holder.likeCountText.setText(NumberFormatUtil.formatCount(info.getTingInfo().getLikes()));
			} else {
				holder.likeCountText.setVisibility(View.INVISIBLE);
			}
			if(info.getTingInfo().getIsLike() == 0) {
				holder.likeImage.setImageResource(R.drawable.ic_heart_list_white);
			} else {
				holder.likeImage.setImageResource(R.drawable.ic_list_heart_red);
			}
			goToCafe(holder.headerImage, info.getTingInfo().getUserinfo().getUid());
			goToCafe(holder.nameText, info.getTingInfo().getUserinfo().getUid());
			showShare(info.getTingInfo().getShareinfo(), holder,position);
		}
		// The like listener is attached for every type, including 19, whose action area is hidden.
		doLike(holder,position, type);
	}
	
	/**
	 * Expects content.getImages() to hold at least three URLs. Indexes 0 to 2 fill the three
	 * thumbnails, and each thumbnail opens the image viewer at its own index, while the rest of
	 * the card opens the article.
	 */
	public void showPhoto(TodayViewHolder holder, int position) {
		ContentInfo content = data.get(position).getContent();
		holder.photoLabel.setText(data.get(position).getTypeName());
		holder.photoTitle.setText(content.getTitle());
		holder.photoDesc.setText(content.getText());
		cacheImage(content.getImages().get(0), holder.photoFirstImage);
		cacheImage(content.getImages().get(1), holder.photoSecondImage);
		cacheImage(content.getImages().get(2), holder.photoThirdImage);
		showAnim(holder.photoLabel);
		goToArticle(holder.photoRoot, position);
		gotoImage(holder.photoFirstImage, 0, content.getImages());
		gotoImage(holder.photoSecondImage, 1, content.getImages());
		gotoImage(holder.photoThirdImage, 2, content.getImages());
	}
	
	public void showArticle(TodayViewHolder holder, int position) {
		ContentInfo content = data.get(position).getContent();
		holder.articleTitle.setText(content.getTitle());
		// Fixed height of 210 dp, converted to pixels for this screen.
		setImageLayout(holder.articleCover, DensityUtil.dpToPx(mContext, 210.0F));
		holder.articleLabel.setText(data.get(position).getTypeName());
		// Type 9 reaches this method through the switch default and gets a different tag
		// background.
		if(data.get(position).getType() == 9) {
			holder.articleLabel.setBackgroundResource(R.drawable.ic_tag_shop);
		} else {
			holder.articleLabel.setBackgroundResource(R.drawable.ic_tag_article);
		}
		if(!TextUtils.isEmpty(content.getCoverimg())) {
			cacheImage(content.getCoverimg(), holder.articleCover);
			holder.articleCover.setVisibility(View.VISIBLE);
		} else {
			holder.articleCover.setVisibility(View.GONE);
		}
		holder.articleDesc.setText(content.getText());
		showAnim(holder.articleLabel);
		goToArticle(holder.articleRoot, position);
	}
	
	public void showMusic(TodayViewHolder holder, int position) {
		ContentInfo content = data.get(position).getContent();
		holder.musicTitle.setText(content.getTitle());
		holder.musicDesc.setText(content.getText());
		// Song name and album art are filled asynchronously unless the song was already loaded for
		// this content.
		showMusicSong(holder, content);
		goToMusic(holder.musicRoot,content);
	}
	
	public void showTimeLine(TodayViewHolder holder ,int position) {
		ContentInfo content = data.get(position).getContent();
		holder.timelineDesc.setText(content.getText());
		holder.timelineLabel.setText(data.get(position).getTypeName());
		if(TextUtils.isEmpty(content.getCoverimg())) {
			holder.timelineCover.setVisibility(View.GONE);
		} else {
			holder.timelineCover.setVisibility(View.VISIBLE);
			// The cover height is set to the screen width in pixels before the image loads.
			setImageLayout(holder.timelineCover, DensityUtil.getScreenWidth(mContext));
			cacheImage(content.getCoverimg(), holder.timelineCover);
		}
		// The song row appears only when the content names a song; showSong then fills it.
		if(TextUtils.isEmpty(content.getSongid())) {
			holder.timelineSongView.setVisibility(View.GONE);
		} else {
			holder.timelineSongView.setVisibility(View.VISIBLE);
			showSong(holder, content);
		}
		showAnim(holder.timelineLabel);
		goToTimeLine(holder,position);
	}
	
	private void showTopic(TodayViewHolder holder ,int position) {
		ContentInfo content = data.get(position).getContent();
		holder.topicLabel.setText(data.get(position).getTypeName());
		holder.topicDesc.setText(content.getText());
		holder.topicTitle.setText(content.getTitle());
		// The participant count followed by a fixed suffix.
		holder.topicJoinText.setText(content.getTopicUsers() + "人参与");
		if(TextUtils.isEmpty(content.getCoverimg())) {
			holder.topicCoverView.setVisibility(View.GONE);
		} else {
			holder.topicCoverView.setVisibility(View.VISIBLE);
			setImageLayout(holder.topicCover,DensityUtil.dpToPx(mContext, 210.0F));
			cacheImage(content.getCoverimg(), holder.topicCover);
		}
		showAnim(holder.topicLabel);
		goToTopic(holder.topicRoot,position);
	}	
	
	private void showTing(TodayViewHolder holder,int position) {
		TingInfo tingInfo = data.get(position).getTingInfo();
		// Adds this ting to the shared queue only once, however many times the row is bound.
		if(!idList.contains(tingInfo.getTingid())){
			idList.add(tingInfo.getTingid());
			tingInfoList.add(tingInfo);
		}
		holder.tingLabel.setText(data.get(position).getTypeName());
		holder.tingTitle.setText(tingInfo.getTitle());
		playTing(holder.tingRoot, position);
		showAnim(holder.tingLabel);
		cacheImageTing(tingInfo.getImgUrl(), holder.tingCover, holder.tingBg);
		// The label is shown only when GlobalApp reports the ting as cached; getView has already
		// hidden it.
		if(GlobalApp.checkCache(tingInfo)) {
			holder.tingCacheLabel.setVisibility(View.VISIBLE);
		}
		// The description comes from getContent, so ting items need a content object as well.
		if(!TextUtils.isEmpty(data.get(position).getContent().getText())) {
			holder.tingDesc.setText(data.get(position).getContent().getText());
			holder.tingDesc.setVisibility(View.VISIBLE);
		} else {
			holder.tingDesc.setVisibility(View.GONE);
		}
	}
	
	private void showEssays(TodayViewHolder holder,int position) {
		ContentInfo content = data.get(position).getContent();
		holder.essaysTitle.setText(content.getTitle());
		holder.essaysLabel.setText(data.get(position).getTypeName());
		holder.essaysDesc.setText(content.getText());
		// Without a cover, both images are hidden; with one, the cover loads and its blurred copy
		// fills the background.
		if(!TextUtils.isEmpty(content.getCoverimg())) {
			holder.essaysCover.setVisibility(View.VISIBLE);
			holder.essaysBg.setVisibility(View.VISIBLE);
			cacheImageTing(content.getCoverimg(), holder.essaysCover, holder.essaysBg);
		} else {
			holder.essaysCover.setVisibility(View.GONE);
			holder.essaysBg.setVisibility(View.GONE);
		}
		gotoEssays(holder.essaysRoot, content.getId());
		// The subtitle joins the tag, the content count and the subscriber count with slashes and
		// fixed suffixes; tag t with 12 and 3 gives t/12内容/3片客订阅. It is empty when there is no
		// collection info.
		if(content.getCollInfo() != null) {
			holder.essaysTagText.setText(content.getCollInfo().getTag() + "/" + content.getCollInfo().getContains() + "内容/" + content.getCollInfo().getSubscribes() + "片客订阅");
		} else {
			holder.essaysTagText.setText("");
		}
	}
	
	/**
	 * The content object is stored as the author view's tag, so the async callback can tell
	 * whether this row still shows the same item.
	 */
	private void showMusicSong(final TodayViewHolder holder, final ContentInfo content) {
		holder.musicAuthor.setTag(content);
		if(content.getOnlineSong() == null) {
			// The song id must parse as a decimal long. The loaded song is saved on the content,
			// so later binds take the synchronous branch.
			AsyncSongLoader.getInstance().loadSong(Long.valueOf(content.getSongid()).longValue(), new AsyncSongLoader.SongCallback() {
				
				@Override
				public void songLoaded(OnlineSong song) {
					if(song != null) {
						// The song is saved before the tag check, so the load is not wasted when
						// the row has been recycled.
						content.setOnlineSong(song);
						// The row now shows another item, and writing here would put this song on
						// the wrong card.
						if(holder.musicAuthor.getTag() != content) {
							return;
						}
						holder.musicAuthor.setText(content.getOnlineSong().getSongName() + "-" + content.getOnlineSong().getSingers());
						cacheImageTing(song.getAlbumLogo(), holder.musicCover, holder.musicBg);
					}
				}
			});
		} else {
			holder.musicAuthor.setText(content.getOnlineSong().getSongName() + "-" + content.getOnlineSong().getSingers());
			cacheImageTing(content.getOnlineSong().getAlbumLogo(), holder.musicCover, holder.musicBg);
		}
	}
	
	/**
	 * Same tag-guarded async load as showMusicSong, but it also wires the play/stop control once
	 * the song is known.
	 */
	private void showSong(final TodayViewHolder holder, final ContentInfo content) {
		holder.timelineSongTitle.setTag(content);
		if(content.getOnlineSong() == null) {
			// Clears any listener left by the previous item, so a tap during loading plays
			// nothing.
			holder.timelineSongStateView.setOnClickListener(null);
			AsyncSongLoader.getInstance().loadSong(Long.valueOf(content.getSongid()).longValue(), new AsyncSongLoader.SongCallback() {
				
				@Override
				public void songLoaded(final OnlineSong song) {
					if(song != null) {
						content.setOnlineSong(song);
						if(holder.timelineSongTitle.getTag() != content) {
							return;
						}
						holder.timelineSongAuthor.setText(song.getSingers());
						holder.timelineSongTitle.setText(song.getSongName());
						holder.timelineSongStateView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Tapping the song that matches songId stops playback; tapping any
								// other song queues and starts it.
								if(songId==song.getSongId()){
									stopSong();
								}else{
									playSong(song);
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
					if(songId==content.getOnlineSong().getSongId()){
						stopSong();
					}else{
						playSong(content.getOnlineSong());
					}
				}
			});
		}
	}
	
	/**
	 * Goes through the song player service, while ting cards use PlayerService and PlayList
	 * instead.
	 */
	private void playSong(OnlineSong song) {
		// The song is handed to SongQueue before the start intent is sent.
		SongQueue.getInstance().addSong(song);
		Intent intent = new Intent(mContext, XiamiPlayerService.class);
		intent.setAction("com.zennovia.player.start");
		mContext.startService(intent);
	}
	
	/**
	 * Sends the stop action to the same service that playSong starts.
	 */
	private void stopSong() {
		Intent intent = new Intent(mContext,XiamiPlayerService.class);
		intent.setAction("com.zennovia.player.stop");
		mContext.startService(intent);
	}
	
	
	/**
	 * The view must already have layout params; inflating it with a parent supplies them.
	 */
	private void setImageLayout(ImageView imageView, int height) {
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.height = height;
		imageView.setLayoutParams(params);
	}
	
	// Labels are shown without animation.
	private void showAnim(TextView view) {
	}
	
	/**
	 * images is passed as a Serializable extra, so the list instance must be serializable, as an
	 * ArrayList is.
	 */
	private void gotoImage(View v, final int position, final List<String> images) {
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ImageActivity.class);
				intent.putExtra("image_list", (Serializable) images);
				intent.putExtra("position", position);
				NetworkUtils.startActivity((Activity) mContext, intent);
			}
		});
	}
	
	/**
	 * The listener looks up position at tap time, so it uses whatever item is at that index when
	 * tapped.
	 */
	private void playTing(View v,final int position) {
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The snapshot is taken on the UI thread, so rows bound while the thread runs do
				// not change the list handed to PlayList.
				final List<TingInfo> list = new ArrayList<TingInfo>(tingInfoList);
				// The position of this row's ting in the snapshot, found with TingInfo.equals.
				final int index = list.indexOf(data.get(position).getTingInfo());
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Locks the PlayList singleton so setList and playAt run together with
						// respect to any other code synchronizing on it.
						synchronized(PlayList.getInstance()) {
							PlayList.getInstance().setList(list);
							PlayList.getInstance().playAt(index);
						}
						// The service starts only after the list and index are set, so the chosen
						// item is already in place when it runs.
						Intent intent = new Intent(mContext, PlayerService.class);
						intent.setAction("com.zennovia.player.start");
						mContext.startService(intent);
						Intent intent2 = new Intent(mContext, PlayerActivity.class);
						mContext.startActivity(intent2);
					}
				}).start();
				AnalyticsUtil.trackEvent("px4_today_ting");
			}
		});
	}
	
	/**
	 * The image view's tag holds the last URL requested for it. When the URL is the same, nothing
	 * reloads, so rebinding a row does not restart the fade. When it differs, any load still
	 * running for this recycled view is cancelled first.
	 */
	private void cacheImage(String url, ImageView image) {
		Object tag = image.getTag();
		if(!TextUtils.equals(url, tag != null ? tag.toString() : null)) {
			imageLoader.cancelDisplayTask(image);
			imageLoader.displayImage(url, image, options);
			image.setTag(url);
		}
	}
	
	/**
	 * Same URL-tag guard as cacheImage, but using tingOptions; on success the bitmap is blurred
	 * and set on bg. bg is not touched when the URL repeats, so it keeps the earlier blurred
	 * image.
	 */
	private void cacheImageTing(String url, final ImageView image, final ImageView bg) {
		Object tag = image.getTag();
		if(!TextUtils.equals(url, tag != null ? tag.toString() : null)) {
			imageLoader.cancelDisplayTask(image);
			imageLoader.displayImage(url, image, tingOptions, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if(loadedImage != null) {
						// Blurred copy of the cover becomes the background image
						Bitmap blurBitmap = BlurUtil.blurBitmap(mContext, loadedImage, 0.4f, 25f);
						BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), blurBitmap);
						// bg's height is set to the screen width before the blurred drawable is
						// applied.
						setImageLayout(bg, DensityUtil.getScreenWidth(mContext));
						bg.setImageDrawable(drawable);
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
			image.setTag(url);
		}
	}
	
	/**
	 * The item is read at tap time; when share info is null, the button does nothing.
	 */
	private void showShare(final ShareInfo shareInfo,final TodayViewHolder holder ,final int position) {
		holder.shareImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(shareInfo != null) {
					int type=data.get(position).getType();
					// Types 2, 28 and 30 also pass the ting's music URL, so those items need
					// getTingInfo; other types pass null for it.
					if(type==2||type==28||type==30){
						mSharePopupWindow = new SharePopupWindow((Activity) mContext, shareInfo.getText(), shareInfo.getUrl(), shareInfo.getPic(), shareInfo.getTitle(),data.get(position).getTingInfo().getMusicUrl(),null,shareInfo.getShareId());
					}else{
					mSharePopupWindow = new SharePopupWindow((Activity) mContext, shareInfo.getText(), shareInfo.getUrl(), shareInfo.getPic(), shareInfo.getTitle(),null,null,shareInfo.getShareId());
					}
					mSharePopupWindow.show(v);
				}
			}
		});
	}
	

	
	/**
	 * Opens the essays screen for the given id and records an analytics event.
	 */
	private void gotoEssays(View v, final String id) {
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EssaysActivity.class);
				intent.putExtra("extra_id", id);
				mContext.startActivity(intent);
				AnalyticsUtil.trackEvent("px4_today_pianMagazine");
			}
		});
	}
	
	private void gotoJing(View v) {
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnalyticsUtil.trackEvent("pk4_today_jingjing");
				Intent intent = new Intent(mContext, JingActivity.class);
				mContext.startActivity(intent);
			}
		});
	}
	
	/**
	 * The header image and the name both open the author's cafe page by user id.
	 */
	private void goToCafe(View v, final String userId) {
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyCafeActivity.class);
				intent.putExtra("extra_id", userId);
				mContext.startActivity(intent);
			}
		});
	}
	
	private void goToMusic(View v, final ContentInfo content) {
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MusicActivity.class);
				intent.putExtra("extra_id", content.getId());
				mContext.startActivity(intent);
				AnalyticsUtil.trackEvent("px4_today_music");
			}
		});
	}
	
	/**
	 * 时间轴
	 */
	private void goToTimeLine(TodayViewHolder holder,final int position){
			// The content id is read at tap time from whatever item is at this position.
			holder.timelineRoot.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,TimeLineActivity.class);
					intent.putExtra("contentid", data.get(position).getContent().getId());
					mContext.startActivity(intent);
				AnalyticsUtil.trackEvent("px4_today_fragment");
				}
			});
	}
	
	private void goToArticle(View v, final int position) {
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ArticleActivity.class);
				intent.putExtra("extra_id", data.get(position).getContent().getId());
				mContext.startActivity(intent);
				// One fixed type name records a separate analytics event; every other name records
				// the article event.
				if(data.get(position).getTypeName().equals("良品")) {
					AnalyticsUtil.trackEvent("px4_today_goodproduct");
				} else {
					AnalyticsUtil.trackEvent("px4_today_article");
				}
			}
		});
	}
	
	
	private void goToTopic(View v,final int position) {
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TopicActivity.class);
				intent.putExtra("extra_id", data.get(position).getContent().getId());
				mContext.startActivity(intent);
				AnalyticsUtil.trackEvent("px4_today_topic");
			}
		});
	}	
	
	/**
	 * The item is stored as the like view's tag, so the response can tell whether this row still
	 * shows it.
	 */
	private void doLike(final TodayViewHolder holder, final int position, final int type) {
		holder.likeView.setTag(data.get(position));
		holder.likeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logged-out users get the login dialog instead of a request.
				if(GlobalApp.mApp.isLogin()) {
					String url = null;
					RequestParams params = new RequestParams();
					// Ting types send the ting's content id and other types the content's id. An
					// item already liked (non-zero) calls the delete endpoint; otherwise the add
					// endpoint is called.
					if(type != 2&&type!=21&&type!=22) {
						params.put("contentid", data.get(position).getContent().getId());
						if(data.get(position).getContent().getIsLike() > 0) {
							url = "https://api.app.example/version4.0/like/del.php";
						} else {
							url = "https://api.app.example/version4.0/like/add.php";
						}
					} else {
						params.put("contentid", data.get(position).getTingInfo().getContentid());
						if(data.get(position).getTingInfo().getIsLike() > 0) {
							url = "https://api.app.example/version4.0/like/del.php";
						} else {
							url = "https://api.app.example/version4.0/like/add.php";
						}
					}
					// A fresh value for each request, used both in the signature and as an
					// argument to ApiClient.request.
					String authorId = NetworkUtils.getNonce();
					ApiClient.request(url + getSigString(authorId), params, authorId, new TextHttpResponseHandler() {
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// A failure only shows a toast; the like state stays as it was.
							ToastUtils.show(mContext, "网络异常,请稍后重试");
						}
						
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							try {
								// Parse errors and a null result are caught below and only
								// printed.
								ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
								if(resultInfo.isSuccess()) {
									// True only while the row still shows the same item. The data
									// is updated either way, but the icon changes only when shown.
									boolean shown = holder.likeView.getTag() == data.get(position);
									if(type != 2&&type!=21&&type!=22) {
										// Flips the stored state: a liked item becomes 0 with the
										// white heart; otherwise it becomes 1 with the red heart
										// and the animation.
										if(data.get(position).getContent().getIsLike() > 0) {
											data.get(position).getContent().setIsLike(0);
											if(shown) holder.likeImage.setImageResource(R.drawable.ic_heart_list_white);
										} else {
											data.get(position).getContent().setIsLike(1);
											if(shown) {
												holder.likeImage.setImageResource(R.drawable.ic_list_heart_red);
												holder.likeImage.startAnimation(heartAnimation);
											}
										}
									} else {
										if(data.get(position).getTingInfo().getIsLike() > 0) {
											data.get(position).getTingInfo().setIsLike(0);
											if(shown) holder.likeImage.setImageResource(R.drawable.ic_heart_list_white);
										} else {
											data.get(position).getTingInfo().setIsLike(1);
											if(shown) {
												holder.likeImage.setImageResource(R.drawable.ic_list_heart_red);
												holder.likeImage.startAnimation(heartAnimation);
											}
										}
									}
								} else {
									// When the server refuses, its message is shown and the state
									// stays as it was.
									ToastUtils.show(mContext, resultInfo.getErrorMsg());
								}
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					showLoginDialog();
				}
			}
		});
	}
	
	/**
	 * The signature is the MD5 of a user part followed by authorId. Logged in, the user part is
	 * the uid followed by the password; logged out, it is "0", so nonce n signs md5("0n"). The
	 * result is returned as a query string starting with "?sig=".
	 */
	final String getSigString(String authorId) {
		String userId = "0";
		if(GlobalApp.mApp.isLogin()) {
			UserInfo userInfo = GlobalApp.mApp.getUserInfo();
			userId = userInfo.getUid()+userInfo.getPassword();
		}
		String sig = Md5Util.md5(userId + authorId);
		return "?sig=" + sig;
	}
	
	/**
	 * Confirming opens LoginActivity; the cancel callback does nothing here.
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
