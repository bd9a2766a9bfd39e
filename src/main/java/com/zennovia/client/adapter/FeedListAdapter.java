/*
 * Supplies list rows for a feed of NewFeedItemInfo items to an Android adapter view. getView
 * reuses a recycled row when one is passed in, reaching its child views through a ViewHolder kept
 * in the row's tag. It then sets the header, action line, time, statistics bar, content card and
 * voice bar from the item and from the feed type given to the constructor. It also attaches click
 * listeners that open a user page, route a content URL, send a like or unlike request, or play the
 * item's voice clip. Asynchronous callbacks compare the holder's mPosition with the position they
 * captured, so a row rebound to another item is left alone, while currentPosition marks the row
 * whose voice was last tapped.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.utils.DateUtil;
import com.zennovia.client.utils.NumberFormatUtil;
import com.zennovia.client.utils.SchemeRouter;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.utils.VoicePlayerUtil;
import com.zennovia.client.view.WaveView.WaveformView;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FeedListAdapter extends BaseAdapter {


    /**
     * Used to inflate rows, load images through Glide, build the router and start activities.
     */
    private Context mContext;
    /**
     * Held by reference, not copied. getCount and getView read it on every call, and the like
     * handler edits its items in place, so the caller and this adapter share one list.
     */
    private List<NewFeedItemInfo> mFeedItemInfos;
    private LayoutInflater mInflate;
    /**
     * Position whose voice clip was last tapped; -1 means none yet. Only the voice tap handler
     * assigns it, and getView uses it to choose between the wave and the line for each row.
     */
    private int currentPosition = -1;
    /**
     * Loaded once in the constructor and shared by every row; it is started on the like icon after
     * a successful like.
     */
    private Animation heartAnimation;
    /**
     * Created on the first content tap and reused for later taps.
     */
    private SchemeRouter pushUtil;
    /**
     * Compared with FEED_TYPE_ME and FEED_TYPE_CAFE. A value equal to neither takes the non-CAFE
     * path for the action bar and the user path for the header.
     */
    private int mFeedType;
    public static int FEED_TYPE_ME = 1;
    public static int FEED_TYPE_CAFE = 2;

    public FeedListAdapter(Context context, List<NewFeedItemInfo> itemInfos,int feedType) {
        mContext = context;
        mFeedItemInfos = itemInfos;
        mInflate = LayoutInflater.from(mContext);
        heartAnimation = AnimationUtils.loadAnimation(mContext, R.anim.heart);
        mFeedType=feedType;
    }

    @Override
    public int getCount() {
        return mFeedItemInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mFeedItemInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items are inserted or removed ahead of
        // this one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // position must be a valid index into the list, or get throws.
        NewFeedItemInfo info = mFeedItemInfos.get(position);
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle. A new row is inflated and bound
        // once by the ViewHolder constructor, and the holder is stored as the tag so later reuse
        // skips the id lookups.
        if (convertView == null) {
            convertView = mInflate.inflate(R.layout.adapter_feed_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, including reuse, so listeners created for an earlier position see a
        // different value once the row shows another item.
        viewHolder.mPosition = position;

        // On the ME feed, a row whose user has a non-empty action shows the author's icon and name
        // and opens the author's page. Every other row, including the same item on the CAFE feed,
        // shows the user's own icon and name.
        if(mFeedType==FEED_TYPE_ME&&!TextUtils.isEmpty(info.getUserInfo().getAction())){//me

            // An exception thrown from Glide is logged, and binding carries on with the rest of
            // the row.
            try{
                Glide.with(mContext).load(info.getAuthorInfo().getIcon()).into(viewHolder.mHeaderImageView);
            }catch (Exception  e){
                e.printStackTrace();
            }

            viewHolder.mNameTextView.setText(info.getAuthorInfo().getUname());

            // setOnClickListener replaces any listener left from a previous bind, so a recycled
            // header opens the page of the item it now shows.
            gotoUserCenter(viewHolder.mHeaderImageView,info.getAuthorInfo().getUid());
        }else{

            try{
                Glide.with(mContext).load(info.getUserInfo().getIcon()).into(viewHolder.mHeaderImageView);
            }catch (Exception  e){
                e.printStackTrace();
            }

            viewHolder.mNameTextView.setText(info.getUserInfo().getUname());

            gotoUserCenter(viewHolder.mHeaderImageView,info.getUserInfo().getUid());
        }

        // INVISIBLE rather than GONE keeps the space of the action-by-other view in the layout.
        if (TextUtils.isEmpty(info.getUserInfo().getAction())) {
            viewHolder.mActionByOtherView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mActionByOtherView.setVisibility(View.VISIBLE);
            viewHolder.mActionByOtherNameTextView.setText(info.getUserInfo().getUname());
            viewHolder.mActionByOtherOperationTextView.setText(info.getUserInfo().getAction());
        }

        if (TextUtils.isEmpty(info.getUserInfo().getDesc())) {
            viewHolder.mActionTextView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mActionTextView.setVisibility(View.VISIBLE);
            viewHolder.mActionTextView.setText(info.getUserInfo().getDesc());
        }
        // The time is in seconds, while DateUtil.formatRelative is given milliseconds. The long
        // literal makes the product a long, so a value such as 1,500,000,000 seconds gives
        // 1,500,000,000,000 ms instead of overflowing int.
        viewHolder.mTimeTextView.setText(DateUtil.formatRelative(info.getUserInfo().getTime() * 1000L));


        // When hideBottom is 1, the whole action view is hidden and none of the views set in the
        // else branch are touched. Any other value shows the action view and fills it below.
        if (info.getStatistics().getHideBottom() == 1) {
            viewHolder.mActonView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mActonView.setVisibility(View.VISIBLE);
            // The CAFE feed shows the view, like and comment counts in the bottom bar; any count
            // of zero or less is GONE instead of showing a number.
            if (mFeedType == FEED_TYPE_CAFE) {
                viewHolder.mToLikeImageView.setVisibility(View.INVISIBLE);
                viewHolder.mBottomActionView.setVisibility(View.VISIBLE);

                if (info.getStatistics().getLike() > 0) {
                    viewHolder.mLikeTextView.setVisibility(View.VISIBLE);
                    viewHolder.mLikeTextView.setText(NumberFormatUtil.formatCount(info.getStatistics().getLike()));
                } else {
                    viewHolder.mLikeTextView.setVisibility(View.GONE);
                }

                if (info.getStatistics().getView() > 0) {
                    viewHolder.mSeeTextView.setVisibility(View.VISIBLE);
                    viewHolder.mSeeTextView.setText(NumberFormatUtil.formatCount(info.getStatistics().getView()));
                } else {
                    viewHolder.mSeeTextView.setVisibility(View.GONE);
                }

                if (info.getStatistics().getComments() > 0) {
                    viewHolder.mCommentTextView.setText(NumberFormatUtil.formatCount(info.getStatistics().getComments()));
                    viewHolder.mCommentTextView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mCommentTextView.setVisibility(View.GONE);
                }
            } else {
                // Every other feed type hides the counts and shows the like icon, red when isLike
                // is above zero.
                viewHolder.mBottomActionView.setVisibility(View.INVISIBLE);
                viewHolder.mToLikeImageView.setVisibility(View.VISIBLE);

                if (info.getStatistics().getIsLike() > 0) {
                    viewHolder.mToLikeImageView.setImageResource(R.drawable.ic_feed_like_red);
                } else {
                    viewHolder.mToLikeImageView.setImageResource(R.drawable.ic_feed_like_big);
                }
            }

            if (!TextUtils.isEmpty(info.getContent().getLtcorner())) {
                viewHolder.mLeftCornerImageView.setVisibility(View.VISIBLE);
                try{
                    // dontAnimate makes Glide set the image without its default transition.
                    Glide.with(mContext).load(info.getContent().getLtcorner()).dontAnimate().into(viewHolder.mLeftCornerImageView);
                }catch (Exception  e){
                 e.printStackTrace();
                }

            } else {
                viewHolder.mLeftCornerImageView.setVisibility(View.INVISIBLE);
            }
            // This runs after the feed-type branch, so it has the final say on the like icon: a
            // non-empty rbcorner hides it and an empty one shows it. Example: a CAFE row with an
            // empty rbcorner ends with the like icon VISIBLE, even though the CAFE branch hid it.
            if (!TextUtils.isEmpty(info.getContent().getRbcorner())) {
                viewHolder.mRightCornerTextView.setVisibility(View.VISIBLE);
                viewHolder.mRightCornerTextView.setText(info.getContent().getRbcorner());
                viewHolder.mToLikeImageView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.mRightCornerTextView.setVisibility(View.INVISIBLE);
                viewHolder.mToLikeImageView.setVisibility(View.VISIBLE);
            }
        }

        // Only the "banner" and "left-right" layouts fill the content card. getLayout() must not
        // be null. Other layouts hide the card.
        if (info.getContent().getLayout().equals("banner") || info.getContent().getLayout().equals("left-right")) {
            viewHolder.mLeftRightBannerContentView.setVisibility(View.VISIBLE);
            // The image and its surrounding view are shown only when the image URL is non-empty;
            // otherwise both are GONE.
            if (!TextUtils.isEmpty(info.getContent().getImageInfo().getImg())) {
                viewHolder.mLeftRightBannerContentImageView.setVisibility(View.VISIBLE);
                try{
                    Glide.with(mContext).load(info.getContent().getImageInfo().getImg()).dontAnimate().into(viewHolder.mLeftRightBannerContentImageView);
                }catch (Exception  e){
                   e.printStackTrace();
                }

                viewHolder.mLeftRightBannerContentImageLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mLeftRightBannerContentImageView.setVisibility(View.GONE);
                viewHolder.mLeftRightBannerContentImageLayout.setVisibility(View.GONE);
            }
            // btn picks the play badge drawn over the image: "ting" shows one badge, "music" shows
            // the other, and any other value hides both.
            viewHolder.mLeftRightBannerTingPlayImageView.setVisibility(info.getContent().getImageInfo().getBtn()
                    .equals("ting") ? View.VISIBLE : View.GONE);
            viewHolder.mLeftRightBannerMusicPlayImageView.setVisibility(info.getContent().getImageInfo().getBtn()
                    .equals("music") ? View.VISIBLE : View.GONE);

            showTitleAndDesc(info, viewHolder.mLeftRightBannerContentTitleTextView,
                    viewHolder.mLeftRightBannerContentDescTextView);

            showContentTop(info, viewHolder.mLeftRightBannerTopTextView, viewHolder.mLeftRightBannerTopTopicImageView,
                    viewHolder.mLeftRightBannerTopVoteImageView);

            showContentBottom(info, viewHolder.mLeftRightBannerBottomTextView);
        } else {
            viewHolder.mLeftRightBannerContentView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(info.getContent().getVoice())) {
            viewHolder.mVoiceView.setVisibility(View.VISIBLE);
            // The clip length shown before playback is parsed from the voice URL by getVoiceTime.
            viewHolder.mVoiceTimeTextView.setText(getVoiceTime(info.getContent().getVoice()));
            // The listener is attached on every bind, so a tap plays this item's clip, not the one
            // the row showed before it was reused.
            showVoice(viewHolder, info, position);
            // Only the row at currentPosition keeps the wave. Every other row is reset to the line
            // and the play icon, which also clears any state a recycled row carried over from the
            // playing item.
            if (currentPosition != position) {
                viewHolder.mVoiceWaveView.setVisibility(View.GONE);
                viewHolder.mVoiceLineView.setVisibility(View.VISIBLE);
                viewHolder.mVoiceStateImageView.setImageResource(R.drawable.ic_voice_play_small);
            } else {
                viewHolder.mVoiceLineView.setVisibility(View.GONE);
                viewHolder.mVoiceWaveView.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.mVoiceView.setVisibility(View.GONE);
        }
        // The like listener is set even when the like icon is hidden, so it always matches this
        // position.
        doLike(viewHolder, position);


        // The other user's name opens that user's page on both feed types.
        gotoUserCenter(viewHolder.mActionByOtherNameTextView,info.getUserInfo().getUid());

        if(mFeedType==FEED_TYPE_CAFE){
            gotoUserCenter(viewHolder.mNameTextView,info.getUserInfo().getUid());
        }

        // Tapping the card routes its detail URL; the listener is set even when the card is GONE.
        gotoContent(viewHolder.mLeftRightBannerContentClickView,info.getContent().getDetailUrl());

        return convertView;
    }

    /**
     * The url is captured at bind time, so a later change to the item's detail URL takes effect
     * only after the row is bound again.
     */
    private void gotoContent(View  view,final String url){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pushUtil==null){
                    pushUtil =new SchemeRouter(mContext);
                }
                pushUtil.route(url);
            }
        });
    }

    /**
     * The item's state is read from the list when the icon is tapped, not when the row was bound,
     * so the request matches the current isLike. A value above zero sends a removal, otherwise an
     * addition, each carrying the item's content id.
     */
    private void doLike(final ViewHolder holder, final int position) {
        holder.mToLikeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                params.put("contentid", mFeedItemInfos.get(position).getContent().getContentId());
                String url;
                if (mFeedItemInfos.get(position).getStatistics().getIsLike() > 0) {
                    url = "https://api5.example/version5.0/like/del.php";
                } else {
                    url = "https://api5.example/version5.0/like/add.php";
                }

                // Local state changes only in onSuccess below, so taps made before a reply all
                // read the same isLike and send the same request.
                ApiClient.post(url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            // A response that does not parse into a ResultInfo throws inside the
                            // try and is only logged, leaving the item unchanged.
                            ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                            if (resultInfo.isSuccess()) {
                                // isLike is checked again when the response arrives, and the flag
                                // and count move together by one. The icon and count text follow
                                // while the row still shows this item. This text is the plain
                                // number, not the formatCount form used at bind time.
                                if (mFeedItemInfos.get(position).getStatistics().getIsLike() > 0) {
                                    mFeedItemInfos.get(position).getStatistics().setIsLike(0);
                                    // Example: a liked item with like 12 becomes isLike 0 and like
                                    // 11.
                                    mFeedItemInfos.get(position).getStatistics().setLike(mFeedItemInfos.get(position).getStatistics().getLike() - 1);
                                    if (holder.mPosition == position) {
                                        holder.mToLikeImageView.setImageResource(R.drawable.ic_feed_like_big);
                                        holder.mLikeTextView.setText(String.valueOf(mFeedItemInfos.get(position).getStatistics().getLike()));
                                    }
                                } else {
                                    mFeedItemInfos.get(position).getStatistics().setIsLike(1);
                                    // Example: an unliked item with like 12 becomes isLike 1 and
                                    // like 13, and the heart animation plays on the icon.
                                    mFeedItemInfos.get(position).getStatistics().setLike(mFeedItemInfos.get(position).getStatistics().getLike() + 1);
                                    if (holder.mPosition == position) {
                                        holder.mToLikeImageView.setImageResource(R.drawable.ic_feed_like_red);
                                        holder.mToLikeImageView.startAnimation(heartAnimation);
                                        holder.mLikeTextView.setText(String.valueOf(mFeedItemInfos.get(position).getStatistics().getLike()));
                                    }
                                }
                            } else {
                                // A refusal from the server changes nothing locally; only its
                                // error message is shown.
                                ToastUtils.showToast(mContext, resultInfo.getErrorMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed request is ignored, so the icon and counts keep their earlier
                    // values and no message is shown.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }
                });
            }
        });
    }

    /**
     * Each call replaces the view's click listener with one that starts MyCafeActivity, passing
     * userId under the extra key "extra_id".
     */
    private void gotoUserCenter(View view, final String userId) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyCafeActivity.class);
                intent.putExtra("extra_id", userId);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Each text view is GONE when its string is null or empty, so an empty title or description
     * takes no room in the card.
     */
    private void showTitleAndDesc(NewFeedItemInfo itemInfo, TextView titleTextView, TextView descTextView) {
        if (!TextUtils.isEmpty(itemInfo.getContent().getTitle())) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(itemInfo.getContent().getTitle());
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(itemInfo.getContent().getDesc())) {
            descTextView.setVisibility(View.VISIBLE);
            descTextView.setText(itemInfo.getContent().getDesc());
        } else {
            descTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The footer text view is GONE when the footer text is null or empty.
     */
    private void showContentBottom(NewFeedItemInfo itemInfo, TextView textTextView) {
        if (!TextUtils.isEmpty(itemInfo.getContent().getFooter().getText())) {
            textTextView.setVisibility(View.VISIBLE);
            textTextView.setText(itemInfo.getContent().getFooter().getText());
        } else {
            textTextView.setVisibility(View.GONE);
        }
    }

    /**
     * A header image of "quote" shows the topic icon and "vote" shows the vote icon. Any other
     * value hides both.
     */
    private void showContentTop(NewFeedItemInfo itemInfo, TextView topTextView, ImageView topicImageView,
                                ImageView voteImageView) {
        // Hiding the top text here is not final, because the text check below runs afterwards and
        // alone decides its visibility. Example: header img "vote" with text "Poll" ends with both
        // the vote icon and the text VISIBLE.
        if (!TextUtils.isEmpty(itemInfo.getContent().getHeader().getImg())) {
            topTextView.setVisibility(View.GONE);
            if (itemInfo.getContent().getHeader().getImg().equals("quote")) {
                topicImageView.setVisibility(View.VISIBLE);
                voteImageView.setVisibility(View.GONE);
            } else if (itemInfo.getContent().getHeader().getImg().equals("vote")) {
                topicImageView.setVisibility(View.GONE);
                voteImageView.setVisibility(View.VISIBLE);
            } else {
                topicImageView.setVisibility(View.GONE);
                voteImageView.setVisibility(View.GONE);
            }
        } else {
            topicImageView.setVisibility(View.GONE);
            voteImageView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(itemInfo.getContent().getHeader().getText())) {
            topTextView.setText(itemInfo.getContent().getHeader().getText());
            topTextView.setVisibility(View.VISIBLE);
        } else {
            topTextView.setVisibility(View.GONE);
        }
    }

    /**
     * A tap makes this row the current one, swaps the line for the wave and plays through the
     * shared VoicePlayerUtil instance. The callbacks update this holder's views only, and only
     * while it still shows this row.
     */
    private void showVoice(final ViewHolder holder, final NewFeedItemInfo info, final int position) {
        holder.mVoiceStateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before playback so the next getView for this position keeps the wave instead
                // of resetting it.
                currentPosition = position;
                holder.mVoiceWaveView.setVisibility(View.VISIBLE);
                holder.mVoiceLineView.setVisibility(View.GONE);
                VoicePlayerUtil.getInstance().play(info.getContent().getVoice(), new VoicePlayerUtil.VoiceCallBack() {
                    @Override
                    public void onStart() {
                        if (holder.mPosition == position) {
                            holder.mVoiceStateImageView.setImageResource(R.drawable.ic_voice_pause_small);
                        }
                    }

                    @Override
                    public void onPlay() {
                        if (holder.mPosition == position) {
                            holder.mVoiceWaveView.start();
                        }
                    }

                    @Override
                    public void onPause() {
                        if (holder.mPosition == position) {
                            holder.mVoiceStateImageView.setImageResource(R.drawable.ic_voice_play_small);
                        }
                        // stop runs outside the position check, so the holder's wave is stopped
                        // even when the holder now shows another item.
                        holder.mVoiceWaveView.stop();
                    }

                    @Override
                    public void onStop() {
                        if (holder.mPosition == position) {
                            holder.mVoiceStateImageView.setImageResource(R.drawable.ic_voice_play_small);
                            holder.mVoiceTimeTextView.setText(getVoiceTime(info.getContent().getVoice()));
                        }
                        holder.mVoiceWaveView.stop();
                    }

                    @Override
                    public void onProgress(String progress) {
                        if (holder.mPosition == position) {
                            // The progress string is shown with two apostrophes appended, the same
                            // suffix getVoiceTime uses for the full length.
                            holder.mVoiceTimeTextView.setText(progress + "''");
                        }
                    }
                });
            }
        });
    }

    /**
     * Takes the text between the last underscore and the first dot after it. Example:
     * ".../rec_15.mp3" gives "15" and returns "15''". A name with no dot, such as "rec_15", also
     * returns "15''", and a URL with no underscore returns "00''".
     */
    private String getVoiceTime(String url) {
        int start = url.lastIndexOf('_');
        if (start != -1) {
            // split takes a regular expression, so the dot is escaped to match a literal dot.
            String time = url.substring(start + 1).split("\\.")[0];
            return time + "''";
        }
        return "00''";
    }

    /**
     * The @BindView fields are filled by ButterKnife.bind from the row view. Every listed id must exist in
     * the row layout with a matching type, or binding throws.
     */
    static class ViewHolder{
        @BindView(R.id.adapter_feed_list_header)
        CircleImageView mHeaderImageView;

        @BindView(R.id.adapter_feed_list_name)
        TextView mNameTextView;

        @BindView(R.id.adapter_feed_list_action)
        TextView mActionTextView;

        @BindView(R.id.adapter_feed_list_time)
        TextView mTimeTextView;

        @BindView(R.id.adapter_feed_list_action_by_other_name_textView)
        TextView mActionByOtherNameTextView;

        @BindView(R.id.adapter_feed_list_action_by_other_operation_textView)
        TextView mActionByOtherOperationTextView;

        @BindView(R.id.adapter_feed_list_action_by_other_view)
        View mActionByOtherView;

        @BindView(R.id.adapter_feed_list_content_left_right_banner_view)
        View mLeftRightBannerContentClickView;

        @BindView(R.id.adapter_feed_list_content_left_right_banner_title)
        TextView mLeftRightBannerContentTitleTextView;

        @BindView(R.id.adapter_feed_list_content_left_right_banner_imageView)
        ImageView mLeftRightBannerContentImageView;

        @BindView(R.id.adapter_feed_list_content_left_right_banner_image_view)
        View mLeftRightBannerContentImageLayout;

        @BindView(R.id.adapter_feed_list_content_left_right_banner_desc)
        TextView mLeftRightBannerContentDescTextView;

        @BindView(R.id.adapter_feed_list_content_left_right_banner_top_vote_imageView)
        ImageView mLeftRightBannerTopVoteImageView;

        @BindView(R.id.adapter_feed_list_content_left_right_banner_top_topic_imageView)
        ImageView mLeftRightBannerTopTopicImageView;

        @BindView(R.id.adapter_feed_list_content_left_right_banner_top_textView)
        TextView mLeftRightBannerTopTextView;

        @BindView(R.id.adapter_feed_list_content_left_right_banner_bottom)
        TextView mLeftRightBannerBottomTextView;

        @BindView(R.id.adapter_feed_list_content_left_right_banner_ting_play_imageView)
        ImageView mLeftRightBannerTingPlayImageView;

        @BindView(R.id.adapter_feed_list_content_left_right_banner_music_play_imageView)
        ImageView mLeftRightBannerMusicPlayImageView;

        @BindView(R.id.adapter_feed_list_content_left_corner_imageView)
        ImageView mLeftCornerImageView;

        @BindView(R.id.adapter_feed_list_user_action_view)
        View mBottomActionView;

        @BindView(R.id.adapter_feed_list_see_textView)
        TextView mSeeTextView;

        @BindView(R.id.adapter_feed_list_like_textView)
        TextView mLikeTextView;

        @BindView(R.id.adapter_feed_list_comment_textView)
        TextView mCommentTextView;

        @BindView(R.id.adapter_feed_list_to_like_imageView)
        ImageView mToLikeImageView;

        @BindView(R.id.adapter_feed_list_right_corner_textView)
        TextView mRightCornerTextView;

        @BindView(R.id.adapter_feed_list_action_view)
        View mActonView;

        @BindView(R.id.layout_voice_view_voice_view)
        View mVoiceView;

        @BindView(R.id.layout_voice_view_voice_state_img)
        ImageView mVoiceStateImageView;

        @BindView(R.id.layout_voice_view_voice_time_tx)
        TextView mVoiceTimeTextView;

        /**
         * Must be a WaveformView because the voice callbacks call its start and stop.
         */
        @BindView(R.id.layout_voice_view_voice_wave_view)
        WaveformView mVoiceWaveView;

        @BindView(R.id.layout_voice_view_voice_line_view)
        View mVoiceLineView;

        @BindView(R.id.adapter_feed_list_content_left_right_banner)
        CardView mLeftRightBannerContentView;

        // Position of the item this row view was last bound to.
        int mPosition;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
