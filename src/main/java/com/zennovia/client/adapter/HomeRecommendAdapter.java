/*
 * Feeds a list of feed items into list-view rows, each showing the author, counts, a banner or
 * left-right content card and an optional voice clip. getView reuses or inflates a row and takes
 * its holder from the row tag. It then hands the item to helper methods that set text, images and
 * visibility and attach click listeners. Row clicks route the item's detail URL through
 * SchemeRouter, avatar clicks open MyCafeActivity, and like clicks send an HTTP request whose
 * success flips the item's isLike and icon. currentPosition is shared between getView and the
 * voice click listener so a rebind knows which row shows the waveform.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.utils.VoicePlayerUtil;
import com.zennovia.client.view.WaveView.WaveformView;
import com.zennovia.client.utils.NumberFormatUtil;
import com.zennovia.client.utils.SchemeRouter;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class HomeRecommendAdapter extends BaseAdapter {

    /**
     * Kept by reference, so getCount and getView always read the caller's current list; after
     * changing it, call notifyDataSetChanged so the rows update.
     */
    private List<NewFeedItemInfo> data;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Created once per adapter and shared by every row's click listener to open detail URLs.
     */
    private SchemeRouter pushUtil;
    /**
     * Position of the row whose voice play icon was tapped last; -1 means none, so every row
     * starts with the line view instead of the waveform. Only the voice click listener sets it.
     */
    private int currentPosition = -1;

    public HomeRecommendAdapter(Context context, List<NewFeedItemInfo> infos) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        data = infos;
        pushUtil = new SchemeRouter(context);
    }

    @Override
    public int getCount() {
        // If the constructor was given a null list, this throws NullPointerException the first
        // time the list view asks for a count.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows are recycled. A new row is inflated without being attached to parent and its holder
        // is stored in the tag, while a reused row gets its holder back from that tag. Every
        // branch below sets both states of each view, because a recycled row still carries the
        // previous item's settings.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_home_recommend, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final NewFeedItemInfo info = data.get(position);

        // Without author info, the avatar, the name and the avatar click are left as the recycled
        // row had them.
        if (info.getAuthorInfo() != null) {
            try {
                // Any exception from starting the image load is printed, and the rest of the row
                // still binds.
                Glide.with(mContext)
                        .load(info.getAuthorInfo().getIcon())
                        .into(holder.adapterHomeRecommendHeadImg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.adapterHomeRecommendAuthorTx.setText(info.getAuthorInfo().getUname());
        }
        // A hideBottom of 1 hides the counts strip with INVISIBLE, so it keeps its height; any
        // other value shows the strip and fills each count.
        if (info.getStatistics().getHideBottom() == 1) {
            holder.adapterHomeRecommendBottomView.setVisibility(View.INVISIBLE);
        } else {
            holder.adapterHomeRecommendBottomView.setVisibility(View.VISIBLE);
            // Each count appears only when positive; zero or a negative value hides the view, and
            // formatCount builds the text shown.
            if (info.getStatistics().getView() > 0) {
                holder.adapterHomeRecommendViewCountTx.setVisibility(View.VISIBLE);
                holder.adapterHomeRecommendViewCountTx.setText(NumberFormatUtil.formatCount(info.getStatistics().getView()));
            } else {
                holder.adapterHomeRecommendViewCountTx.setVisibility(View.GONE);
            }
            if (info.getStatistics().getLike() > 0) {
                holder.adapterHomeRecommendLikeCountTx.setVisibility(View.VISIBLE);
                holder.adapterHomeRecommendLikeCountTx.setText(NumberFormatUtil.formatCount(info.getStatistics().getLike()));
            } else {
                holder.adapterHomeRecommendLikeCountTx.setVisibility(View.GONE);
            }
            if (info.getStatistics().getComments() > 0) {
                holder.adapterHomeRecommendCommentCountTx.setVisibility(View.VISIBLE);
                holder.adapterHomeRecommendCommentCountTx.setText(NumberFormatUtil.formatCount(info.getStatistics().getComments()));
            } else {
                // The comment count uses INVISIBLE rather than GONE, so its space is kept, while
                // the view and like counts collapse when zero.
                holder.adapterHomeRecommendCommentCountTx.setVisibility(View.INVISIBLE);
            }
            // Any positive isLike shows the red icon; doLike reads the same field to choose
            // between adding and removing the like.
            if (info.getStatistics().getIsLike() > 0) {
                holder.adapterHomeRecommendLikeImg.setImageResource(R.drawable.ic_feed_like_red);
            } else {
                holder.adapterHomeRecommendLikeImg.setImageResource(R.drawable.ic_feed_like_big);
            }
        }

        // Only the layout values banner and left-right show the content card; every other value
        // hides it. getLayout must be non-null, since equals is called on it.
        if (info.getContent().getLayout().equals("banner") || info.getContent().getLayout().equals("left-right")) {
            holder.adapterFeedListContentLeftRightBannerView.setVisibility(View.VISIBLE);
            // An empty or null image URL hides both the image and its container layout; otherwise
            // both are shown and the image loads with dontAnimate, which skips Glide's crossfade.
            if (!TextUtils.isEmpty(info.getContent().getImageInfo().getImg())) {
                holder.adapterFeedListContentLeftRightBannerImageView.setVisibility(View.VISIBLE);
                try {
                    Glide.with(mContext)
                            .load(info.getContent().getImageInfo().getImg())
                            .dontAnimate()
                            .into(holder.adapterFeedListContentLeftRightBannerImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                holder.mLeftRightBannerContentImageLayout.setVisibility(View.VISIBLE);
            } else {
                holder.adapterFeedListContentLeftRightBannerImageView.setVisibility(View.GONE);
                holder.mLeftRightBannerContentImageLayout.setVisibility(View.GONE);
            }
            // The btn value picks the overlay: ting shows one play icon, music shows the other,
            // and anything else hides both.
            holder.adapterFeedListContentLeftRightBannerTingPlayImageView.setVisibility(info
                    .getContent().getImageInfo().getBtn().equals("ting") ? View.VISIBLE : View.GONE);
            holder.adapterFeedListContentLeftRightBannerMusicPlayImageView.setVisibility(info
                    .getContent().getImageInfo().getBtn().equals("music") ? View.VISIBLE : View.GONE);
            showTitleAndDesc(info, holder.adapterFeedListContentLeftRightBannerTitle, holder.adapterFeedListContentLeftRightBannerDesc);
            showContentTop(info, holder.adapterFeedListContentLeftRightBannerTopTextView,
                    holder.adapterFeedListContentLeftRightBannerTopTopicImageView,
                    holder.adapterFeedListContentLeftRightBannerTopVoteImageView);
            showContentBottom(info, holder.adapterFeedListContentLeftRightBannerBottom);
        } else {
            holder.adapterFeedListContentLeftRightBannerView.setVisibility(View.GONE);
        }

        // Items with a voice URL show the voice section; its duration label is parsed from that
        // URL by getVoiceTime.
        if (!TextUtils.isEmpty(info.getContent().getVoice())) {
            holder.layoutVoiceViewVoiceView.setVisibility(View.VISIBLE);
            holder.layoutVoiceViewVoiceTimeTx.setText(getVoiceTime(info.getContent().getVoice()));
            showVoice(holder, info, position);
            // Only the row matching currentPosition shows the waveform; every other row shows the
            // line view and resets its icon to play. The tapped row's icon is left to the player
            // callbacks.
            if (currentPosition != position) {
                holder.layoutVoiceViewVoiceWaveView.setVisibility(View.GONE);
                holder.layoutVoiceViewVoiceLineView.setVisibility(View.VISIBLE);
                holder.layoutVoiceViewVoiceStateImg.setImageResource(R.drawable.ic_voice_play_small);
            } else {
                holder.layoutVoiceViewVoiceLineView.setVisibility(View.GONE);
                holder.layoutVoiceViewVoiceWaveView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.layoutVoiceViewVoiceView.setVisibility(View.GONE);
        }

        // Listeners are set on every bind, not only on inflate, because each one captures the
        // current item's values, and a recycled row must not keep the previous item's.
        gotoContent(convertView, info.getContent().getDetailUrl());
        if (info.getAuthorInfo() != null) {
            gotoUserCenter(holder.adapterHomeRecommendHeadImg, info.getAuthorInfo().getUid(), info.getAuthorInfo().getUname());
        }
        doLike(info, holder.adapterHomeRecommendLikeImg);
        return convertView;
    }

    private void gotoContent(View view, final String url) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushUtil.route(url);
            }
        });

    }

    private void gotoUserCenter(View view, final String userId, final String userName) {
        // The author name is compared with a fixed literal. A match clears the listener; any other
        // name opens MyCafeActivity with the uid under extra_id.
        if (!userName.equals("某某某")) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MyCafeActivity.class);
                    intent.putExtra("extra_id", userId);
                    mContext.startActivity(intent);
                }
            });
        } else {
            // anonymous authors have no user center; drop a listener left over from a recycled row
            view.setOnClickListener(null);
        }
    }

    /**
     * Sets the like icon's click handler for one item. The request path and the outcome both
     * depend on the item's isLike at click time, so successive successful taps alternate between
     * add and remove.
     */
    private void doLike(final NewFeedItemInfo info, final ImageView likeImage) {
        likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                params.put("contentid", info.getContent().getContentId());
                // A positive isLike sends the del request, otherwise the add request; the item's
                // contentid is the only parameter.
                String url = info.getStatistics().getIsLike() > 0
                        ? "https://api5.feed.example/version5.0/like/del.php"
                        : "https://api5.feed.example/version5.0/like/add.php";
                ApiClient.request(url,params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        // The item and icon change only when the response parses and reports
                        // success. A failed result shows its error message, and a parse exception
                        // is printed with nothing changed.
                        try {
                            ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                            if (resultInfo.isSuccess()) {
                                // The model is flipped as well as the icon because getView and the
                                // next click both read isLike. Without it, the row would revert on
                                // rebind and the next tap would repeat the same request.
                                if(info.getStatistics().getIsLike() > 0){
                                    likeImage.setImageResource(R.drawable.ic_feed_like_big);
                                    info.getStatistics().setIsLike(0);
                                }else {
                                    likeImage.setImageResource(R.drawable.ic_feed_like_red);
                                    info.getStatistics().setIsLike(1);
                                }
                            }else {
                                ToastUtils.show(mContext,resultInfo.getErrorMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Holds one row's views so getView avoids repeated lookups; the constructor binds all fields
     * through ButterKnife and fails if any id is missing from the row layout.
     */
    static class ViewHolder {
        @BindView(R.id.adapter_home_recommend_head_img)
        CircleImageView adapterHomeRecommendHeadImg;                            //用户头像
        @BindView(R.id.adapter_home_recommend_author_tx)
        TextView adapterHomeRecommendAuthorTx;                                  //用户昵称
        @BindView(R.id.adapter_home_recommend_from_user_tx)
        TextView adapterHomeRecommendFromUserTx;
        @BindView(R.id.adapter_home_recommend_type_tx)
        TextView adapterHomeRecommendTypeTx;
        @BindView(R.id.adapter_feed_list_content_left_right_banner_image_view)
        View mLeftRightBannerContentImageLayout;
        @BindView(R.id.adapter_feed_list_content_left_right_banner_imageView)
        ImageView adapterFeedListContentLeftRightBannerImageView;               //图片
        @BindView(R.id.adapter_feed_list_content_left_right_banner_music_play_imageView)
        ImageView adapterFeedListContentLeftRightBannerMusicPlayImageView;      //音频播放按钮
        @BindView(R.id.adapter_feed_list_content_left_right_banner_ting_play_imageView)
        ImageView adapterFeedListContentLeftRightBannerTingPlayImageView;       //听他说图标按钮
        @BindView(R.id.adapter_feed_list_content_left_right_banner_top_textView)
        TextView adapterFeedListContentLeftRightBannerTopTextView;              //TOP区域
        @BindView(R.id.adapter_feed_list_content_left_right_banner_top_vote_imageView)
        ImageView adapterFeedListContentLeftRightBannerTopVoteImageView;        //TOP投票图标
        @BindView(R.id.adapter_feed_list_content_left_right_banner_top_topic_imageView)
        ImageView adapterFeedListContentLeftRightBannerTopTopicImageView;       //TOP题目图标
        @BindView(R.id.adapter_feed_list_content_left_right_banner_top)
        RelativeLayout adapterFeedListContentLeftRightBannerTop;
        @BindView(R.id.adapter_feed_list_content_left_right_banner_bottom)
        TextView adapterFeedListContentLeftRightBannerBottom;                   //BOTTOM区域
        @BindView(R.id.adapter_feed_list_content_left_right_banner_title)
        TextView adapterFeedListContentLeftRightBannerTitle;                    //标题
        @BindView(R.id.layout_voice_view_voice_state_img)
        ImageView layoutVoiceViewVoiceStateImg;                                 //声音播放状态
        @BindView(R.id.layout_voice_view_voice_time_tx)
        TextView layoutVoiceViewVoiceTimeTx;                                    //声音时长
        @BindView(R.id.layout_voice_view_voice_wave_view)
        WaveformView layoutVoiceViewVoiceWaveView;
        @BindView(R.id.layout_voice_view_voice_line_view)
        View layoutVoiceViewVoiceLineView;
        @BindView(R.id.layout_voice_view_voice_view)
        RelativeLayout layoutVoiceViewVoiceView;                                //音频
        @BindView(R.id.adapter_feed_list_content_left_right_banner_desc)
        TextView adapterFeedListContentLeftRightBannerDesc;                     //描述
        @BindView(R.id.adapter_feed_list_content_left_right_banner_view)
        RelativeLayout adapterFeedListContentLeftRightBannerView;               //文章
        @BindView(R.id.adapter_feed_list_content_left_right_banner)
        CardView adapterFeedListContentLeftRightBanner;                         //文章容器
        @BindView(R.id.adapter_home_recommend_view_count_tx)
        TextView adapterHomeRecommendViewCountTx;                               //查看个数统计
        @BindView(R.id.adapter_home_recommend_like_count_tx)
        TextView adapterHomeRecommendLikeCountTx;                               //喜欢个数统计
        @BindView(R.id.adapter_home_recommend_like_layout)
        LinearLayout adapterHomeRecommendLikeLayout;                            //喜欢
        @BindView(R.id.adapter_home_recommend_comment_count_tx)
        TextView adapterHomeRecommendCommentCountTx;                            //对话个数统计
        @BindView(R.id.adapter_home_recommend_like_iv)
        ImageView adapterHomeRecommendLikeCountImageView;
        @BindView(R.id.adapter_home_recommend_like_img)
        ImageView adapterHomeRecommendLikeImg;                                  //喜欢图标
        @BindView(R.id.adapter_home_recommend_bottom_view)
        RelativeLayout adapterHomeRecommendBottomView;                          //底部统计信息

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Title and description are handled independently; an empty or null string hides that text
     * view instead of showing it blank.
     */
    private void showTitleAndDesc(NewFeedItemInfo itemInfo, TextView titleText, TextView descText) {
        if (!TextUtils.isEmpty(itemInfo.getContent().getTitle())) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(itemInfo.getContent().getTitle());
        } else {
            titleText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(itemInfo.getContent().getDesc())) {
            descText.setVisibility(View.VISIBLE);
            descText.setText(itemInfo.getContent().getDesc());
        } else {
            descText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the footer text, or hides the view when the text is empty or null; getFooter itself
     * must be non-null.
     */
    private void showContentBottom(NewFeedItemInfo itemInfo, TextView bottomText) {
        if (TextUtils.isEmpty(itemInfo.getContent().getFooter().getText())) {
            bottomText.setVisibility(View.GONE);
        } else {
            bottomText.setVisibility(View.VISIBLE);
            bottomText.setText(itemInfo.getContent().getFooter().getText());
        }
    }

    /**
     * The header image name picks one icon: "quote" shows the topic icon and "vote" the vote icon.
     * Any other name hides both icons. The text check that
     * follows decides the text's visibility and overrides the GONE set earlier.
     */
    private void showContentTop(NewFeedItemInfo itemInfo, TextView topText, ImageView topTopicImage, ImageView topVoiceImage) {
        // With no header image, both icons are hidden and the text's visibility is left to the
        // check below.
        if (TextUtils.isEmpty(itemInfo.getContent().getHeader().getImg())) {
            topTopicImage.setVisibility(View.GONE);
            topVoiceImage.setVisibility(View.GONE);
        } else {
            // A header image hides the text first, but the final text check sets it again, so a
            // header with both an image and text shows both.
            topText.setVisibility(View.GONE);
            if (itemInfo.getContent().getHeader().getImg().equals("quote")) {
                topTopicImage.setVisibility(View.VISIBLE);
                topVoiceImage.setVisibility(View.GONE);
            } else if (itemInfo.getContent().getHeader().getImg().equals("vote")) {
                topTopicImage.setVisibility(View.GONE);
                topVoiceImage.setVisibility(View.VISIBLE);
            } else {
                topTopicImage.setVisibility(View.GONE);
                topVoiceImage.setVisibility(View.GONE);
            }
        }
        // Runs in every case and is the only place the header text is made visible.
        if (TextUtils.isEmpty(itemInfo.getContent().getHeader().getText())) {
            topText.setVisibility(View.GONE);
        } else {
            topText.setText(itemInfo.getContent().getHeader().getText());
            topText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener captures this holder and position. A tap records the position in
     * currentPosition, swaps the line view for the waveform at once, and then asks the shared
     * player to play the item's voice URL.
     */
    private void showVoice(final ViewHolder holder, final NewFeedItemInfo info, final int position) {
        holder.layoutVoiceViewVoiceStateImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPosition = position;
                holder.layoutVoiceViewVoiceWaveView.setVisibility(View.VISIBLE);
                holder.layoutVoiceViewVoiceLineView.setVisibility(View.GONE);
                VoicePlayerUtil.getInstance().play(info.getContent().getVoice(), new VoicePlayerUtil.VoiceCallBack() {
                    // The icon and waveform follow player events: start shows pause, play starts
                    // the wave, and pause or stop restore the play icon and stop the wave.
                    // Progress updates are ignored.
                    @Override
                    public void onStart() {
                        holder.layoutVoiceViewVoiceStateImg.setImageResource(R.drawable.ic_voice_pause_small);
                    }

                    @Override
                    public void onPlay() {
                        holder.layoutVoiceViewVoiceWaveView.start();
                    }

                    @Override
                    public void onPause() {
                        holder.layoutVoiceViewVoiceStateImg.setImageResource(R.drawable.ic_voice_play_small);
                        holder.layoutVoiceViewVoiceWaveView.stop();
                    }

                    @Override
                    public void onStop() {
                        holder.layoutVoiceViewVoiceStateImg.setImageResource(R.drawable.ic_voice_play_small);
                        holder.layoutVoiceViewVoiceWaveView.stop();
                    }

                    @Override
                    public void onProgress(String url) {
                    }
                });
            }
        });
    }

    /**
     * Reads the duration from the file name. For clip_12.mp3, the text after the last underscore
     * is 12.mp3, splitting on dots gives 12, and the result is 12 followed by two single quotes.
     */
    private String getVoiceTime(String voiceUrl) {
        int position = voiceUrl.lastIndexOf('_');
        if (position != -1) {
            String time = voiceUrl.substring(position + 1);
            // Splitting on an escaped dot keeps only the part before the first dot; a name with no
            // dot after the underscore keeps the whole suffix.
            time = time.split("\\.")[0];
            time = time + "''";
            return time;
        } else {
            // A URL with no underscore falls back to a zero duration label.
            return "00''";
        }
    }
}
