/*
 * Supplies the rows of an AdapterView list of a user's feed items. getView inflates or recycles a
 * row, binds user info, counts, corner badges, an optional banner card and an optional voice clip,
 * and attaches the row's click listeners. The list passed to the constructor is shared and changed
 * in place by the like handler, which flips isLike and adjusts the like count after a successful
 * request. currentPosition is set by a voice play click and cleared by the player's stop callback,
 * and getView reads it so only the playing row shows its wave view. Because rows are recycled,
 * getView sets visibility in both directions and re-attaches every listener on each bind.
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

public class MyContentListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, so changes made by the caller or by the like handler appear here
     * directly; getCount and getView expect it to be non-null.
     */
    private List<NewFeedItemInfo> mFeedItemInfos;
    private LayoutInflater mInflate;
    /**
     * Row whose voice clip is playing; -1 means none. getView uses it so only that row shows
     * the wave view after rows are recycled.
     */
    private int currentPosition = -1;
    /**
     * Loaded once in the constructor and reused for every like tap, so all rows share one
     * Animation instance.
     */
    private Animation heartAnimation;
    /**
     * Created lazily on the first content click in gotoContent and then reused for every row.
     */
    private SchemeRouter pushUtil;

    public MyContentListAdapter(Context context, List<NewFeedItemInfo> feedItemInfos) {
        this.mContext = context;
        this.mFeedItemInfos = feedItemInfos;
        mInflate = LayoutInflater.from(mContext);

        heartAnimation = AnimationUtils.loadAnimation(mContext, R.anim.heart);
    }

    @Override
    public int getCount() {
        // The row count tracks the list's current size, so the caller must call
        // notifyDataSetChanged after changing the list.
        return mFeedItemInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mFeedItemInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NewFeedItemInfo newFeedItemInfo = mFeedItemInfos.get(position);
        ViewHolder holder;
        // On a row's first use, the layout is inflated without attaching it to the parent and the
        // holder is stored in the tag; recycled rows get that same holder back from the tag.
        if (convertView == null) {
            convertView = mInflate.inflate(R.layout.adapter_my_content, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The icon is loaded only when non-empty, and an exception while setting up the Glide load
        // is caught and printed so the rest of the row still binds.
        if (!TextUtils.isEmpty(newFeedItemInfo.getUserInfo().getIcon())) {
            try {
                Glide.with(mContext).load(newFeedItemInfo.getUserInfo().getIcon()).into(holder.mHeaderImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        holder.mNameTextView.setText(newFeedItemInfo.getUserInfo().getUname());
        // Multiplying by 1000L forces long arithmetic: a value such as 1500000000 gives
        // 1500000000000 instead of overflowing an int.
        holder.mTimeTextView.setText(DateUtil.formatRelative(newFeedItemInfo.getUserInfo().getTime() * 1000L));

        // A zero count hides its label with INVISIBLE rather than GONE, so the row keeps its
        // spacing; each count branch also sets VISIBLE again because a recycled row may have
        // hidden the label.
        if (newFeedItemInfo.getStatistics().getView() > 0) {
            holder.mSeeTextView.setVisibility(View.VISIBLE);
            holder.mSeeTextView.setText(NumberFormatUtil.formatCount(newFeedItemInfo.getStatistics().getView()));
        } else {
            holder.mSeeTextView.setVisibility(View.INVISIBLE);
        }

        if (newFeedItemInfo.getStatistics().getLike() > 0) {
            holder.mLikeTextView.setVisibility(View.VISIBLE);
            holder.mLikeTextView.setText(NumberFormatUtil.formatCount(newFeedItemInfo.getStatistics().getLike()));
        } else {
            holder.mLikeTextView.setVisibility(View.INVISIBLE);
        }

        if (newFeedItemInfo.getStatistics().getComments() > 0) {
            holder.mCommentTextView.setVisibility(View.VISIBLE);
            holder.mCommentTextView.setText(NumberFormatUtil.formatCount(newFeedItemInfo.getStatistics().getComments()));
        } else {
            holder.mCommentTextView.setVisibility(View.INVISIBLE);
        }

        // Any isLike above zero counts as liked, and doLike uses the same test to choose between
        // removing and adding a like.
        if (newFeedItemInfo.getStatistics().getIsLike() > 0) {
            holder.mToLikeImageView.setImageResource(R.drawable.ic_feed_like_red);
        } else {
            holder.mToLikeImageView.setImageResource(R.drawable.ic_heart_list_white);
        }

        if (!TextUtils.isEmpty(newFeedItemInfo.getContent().getLtcorner())) {
            holder.mLeftCornerImageView.setVisibility(View.VISIBLE);
            try {
                Glide.with(mContext).load(newFeedItemInfo.getContent().getLtcorner()).dontAnimate().into(holder.mLeftCornerImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.mLeftCornerImageView.setVisibility(View.INVISIBLE);
        }

        // A non-empty rbcorner replaces the like button with its text, so such rows cannot be
        // liked from the list; the else branch restores the button on recycled rows.
        if (!TextUtils.isEmpty(newFeedItemInfo.getContent().getRbcorner())) {
            holder.mToLikeImageView.setVisibility(View.GONE);
            holder.mSecretTextView.setVisibility(View.VISIBLE);
            holder.mSecretTextView.setText(newFeedItemInfo.getContent().getRbcorner());
        } else {
            holder.mToLikeImageView.setVisibility(View.VISIBLE);
            holder.mSecretTextView.setVisibility(View.INVISIBLE);
        }

        // Only the "banner" and "left-right" layouts show the card, and for those the code reads
        // imageInfo, header and footer, so these must be non-null.
        if (newFeedItemInfo.getContent().getLayout().equals("banner") || newFeedItemInfo.getContent().getLayout().equals("left-right")) {
            holder.mLeftRightBannerContentView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(newFeedItemInfo.getContent().getImageInfo().getImg())) {
                holder.mLeftRightBannerContentImageLayout.setVisibility(View.VISIBLE);
                holder.mLeftRightBannerContentImageView.setVisibility(View.VISIBLE);
                try {
                    Glide.with(mContext).load(newFeedItemInfo.getContent().getImageInfo().getImg()).dontAnimate().into(holder.mLeftRightBannerContentImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.mLeftRightBannerContentImageView.setVisibility(View.GONE);
                holder.mLeftRightBannerContentImageLayout.setVisibility(View.GONE);
            }

            // btn is matched exactly, so any value other than "ting" or "music" hides both play
            // icons.
            holder.mLeftRightBannerTingPlayImageView.setVisibility(newFeedItemInfo.getContent().getImageInfo().getBtn().equals("ting") ? View.VISIBLE : View.GONE);
            holder.mLeftRightBannerMusicPlayImageView.setVisibility(newFeedItemInfo.getContent().getImageInfo().getBtn().equals("music") ? View.VISIBLE : View.GONE);

            showTitleAndDesc(newFeedItemInfo, holder.mLeftRightBannerContentTitleTextView, holder.mLeftRightBannerContentDescTextView);

            showContentTop(newFeedItemInfo, holder.mLeftRightBannerTopTextView, holder.mLeftRightBannerTopTopicImageView, holder.mLeftRightBannerTopVoteImageView);

            showContentBottom(newFeedItemInfo, holder.mLeftRightBannerBottomTextView);
        } else {
            holder.mLeftRightBannerContentView.setVisibility(View.GONE);
        }

        // For a row with a voice path, the duration label is reset from the path on each bind,
        // which overwrites any progress text left on a recycled row.
        if (!TextUtils.isEmpty(newFeedItemInfo.getContent().getVoice())) {
            holder.mVoiceView.setVisibility(View.VISIBLE);
            holder.mVoiceTimeTextView.setText(getVoiceTime(newFeedItemInfo.getContent().getVoice()));

            showVoice(holder, newFeedItemInfo, position);

            // Only the row equal to currentPosition keeps the wave view; other rows show the
            // static line and the play icon, so a recycled row does not take on another row's
            // playing state.
            if (currentPosition != position) {
                holder.mVoiceWaveView.setVisibility(View.GONE);
                holder.mVoiceLineView.setVisibility(View.VISIBLE);
                holder.mVoiceStateImageView.setImageResource(R.drawable.ic_voice_play_small);
            } else {
                holder.mVoiceLineView.setVisibility(View.GONE);
                holder.mVoiceWaveView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.mVoiceView.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind so they capture this row's position and holder,
        // not those of the item the recycled view showed before.
        doLike(holder, position);

        // Content with secret == 1 makes the avatar and name non-clickable; any other value makes
        // them open the author's page.
        gotoUserCenter(holder.mHeaderImageView, newFeedItemInfo.getUserInfo().getUid(), newFeedItemInfo.getContent().getSecret() == 1);
        gotoUserCenter(holder.mNameTextView, newFeedItemInfo.getUserInfo().getUid(), newFeedItemInfo.getContent().getSecret() == 1 ? true : false);

        gotoContent(holder.mLeftRightBannerContentClickView, newFeedItemInfo.getContent().getDetailUrl());

        return convertView;
    }

    /**
     * Each click hands the url captured at bind time to SchemeRouter.route, which decides where it
     * leads.
     */
    private void gotoContent(View view, final String url) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pushUtil == null) {
                    pushUtil = new SchemeRouter(mContext);
                }

                pushUtil.route(url);
            }
        });
    }

    /**
     * Tagging the button with the position lets the response handler check whether the holder
     * still shows this item when the request finishes.
     */
    private void doLike(final ViewHolder holder, final int position) {
        holder.mToLikeImageView.setTag(position);
        holder.mToLikeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestParams params = new RequestParams();
                params.put("contentid", mFeedItemInfos.get(position).getContent().getContentId());
                // The like state is read at click time, not at bind time: a liked item sends the
                // remove request and any other item sends the add request.
                String url = mFeedItemInfos.get(position).getStatistics().getIsLike() > 0
                        ? "https://api5.service.example/version5.0/like/del.php"
                        : "https://api5.service.example/version5.0/like/add.php";

                // Nothing changes locally until the server answers, and a failed request leaves
                // the state and the icon as they were.
                ApiClient.request(url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        try {
                            ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                            if (resultInfo.isSuccess()) {
                                // Recycling can move the holder to another item while the request
                                // is in flight; for example, if it was tapped at position 3 and
                                // now carries tag 7, the item data is still updated but the
                                // visible views are left alone.
                                boolean shown = Integer.valueOf(position).equals(holder.mToLikeImageView.getTag());
                                // Toggles the model even when the row is not shown, so the next
                                // getView for this position draws the new state; for example, 5
                                // likes become 4 on unlike, or 6 with the red heart and its
                                // animation on like.
                                if (mFeedItemInfos.get(position).getStatistics().getIsLike() > 0) {
                                    mFeedItemInfos.get(position).getStatistics().setIsLike(0);
                                    mFeedItemInfos.get(position).getStatistics().setLike(mFeedItemInfos.get(position).getStatistics().getLike() - 1);
                                    if (shown) {
                                        holder.mToLikeImageView.setImageResource(R.drawable.ic_heart_list_white);
                                        holder.mLikeTextView.setText(String.valueOf(mFeedItemInfos.get(position).getStatistics().getLike()));
                                    }
                                } else {
                                    mFeedItemInfos.get(position).getStatistics().setIsLike(1);
                                    mFeedItemInfos.get(position).getStatistics().setLike(mFeedItemInfos.get(position).getStatistics().getLike() + 1);
                                    if (shown) {
                                        holder.mToLikeImageView.setImageResource(R.drawable.ic_feed_like_red);
                                        holder.mToLikeImageView.startAnimation(heartAnimation);
                                        holder.mLikeTextView.setText(String.valueOf(mFeedItemInfos.get(position).getStatistics().getLike()));
                                        // The label is made visible because it was INVISIBLE when
                                        // the count was zero before this like.
                                        holder.mLikeTextView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                // A parsed reply that reports failure shows the server's error
                                // message, while parse exceptions are caught and only printed.
                                ToastUtils.showToast(mContext, resultInfo.getErrorMsg());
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
        });
    }

    /**
     * secret controls only whether the view is clickable; otherwise userId is passed to
     * MyCafeActivity under the "extra_id" key.
     */
    private void gotoUserCenter(View view, final String userId, boolean secret) {
        if (secret) {
            view.setClickable(false);
        } else {
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MyCafeActivity.class);
                    intent.putExtra("extra_id", userId);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * An empty title or description uses GONE, so the card takes up no space for the missing part.
     */
    private void showTitleAndDesc(NewFeedItemInfo newFeedItemInfo, TextView titleTextView, TextView descTextView) {
        if (!TextUtils.isEmpty(newFeedItemInfo.getContent().getTitle())) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(newFeedItemInfo.getContent().getTitle());
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(newFeedItemInfo.getContent().getDesc())) {
            descTextView.setVisibility(View.VISIBLE);
            descTextView.setText(newFeedItemInfo.getContent().getDesc());
        } else {
            descTextView.setVisibility(View.GONE);
        }
    }

    /**
     * footer must be non-null; empty footer text hides the bottom line with GONE.
     */
    private void showContentBottom(NewFeedItemInfo newFeedItemInfo, TextView textView) {
        if (!TextUtils.isEmpty(newFeedItemInfo.getContent().getFooter().getText())) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(newFeedItemInfo.getContent().getFooter().getText());
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * header img selects an icon: "quote" shows the topic image, "vote" shows the vote image, and
     * any other value shows neither. The image branch hides the text view first, but the text
     * check below decides last, so non-empty header text is shown even next to an icon.
     */
    private void showContentTop(NewFeedItemInfo newFeedItemInfo, TextView textView, ImageView topicImageView, ImageView voteImageView) {
        if (!TextUtils.isEmpty(newFeedItemInfo.getContent().getHeader().getImg())) {
            textView.setVisibility(View.GONE);
            if (newFeedItemInfo.getContent().getHeader().getImg().equals("quote")) {
                topicImageView.setVisibility(View.VISIBLE);
                voteImageView.setVisibility(View.GONE);
            } else if (newFeedItemInfo.getContent().getHeader().getImg().equals("vote")) {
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

        if (!TextUtils.isEmpty(newFeedItemInfo.getContent().getHeader().getText())) {
            textView.setText(newFeedItemInfo.getContent().getHeader().getText());
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * The listener captures this holder and item, and the player callbacks below update this
     * holder's views directly.
     */
    private void showVoice(final ViewHolder holder, final NewFeedItemInfo newFeedItemInfo, final int position) {
        holder.mVoiceStateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before play starts, so a getView for this position during playback treats it
                // as the playing row.
                currentPosition = position;

                holder.mVoiceWaveView.setVisibility(View.VISIBLE);
                holder.mVoiceLineView.setVisibility(View.GONE);

                // VoicePlayerUtil is reached through getInstance; play receives the voice path and
                // reports state changes through this callback.
                VoicePlayerUtil.getInstance().play(newFeedItemInfo.getContent().getVoice(), new VoicePlayerUtil.VoiceCallBack() {
                    @Override
                    public void onStart() {
                        holder.mVoiceStateImageView.setImageResource(R.drawable.ic_voice_pause_small);
                    }

                    @Override
                    public void onPlay() {
                        holder.mVoiceWaveView.start();
                    }

                    @Override
                    public void onPause() {
                        holder.mVoiceStateImageView.setImageResource(R.drawable.ic_voice_play_small);
                        holder.mVoiceWaveView.stop();
                    }

                    @Override
                    public void onStop() {
                        // Clears currentPosition only if no other row has claimed it since; for
                        // example, if row 2 stops after row 5 has started, 5 stays in place.
                        if (currentPosition == position) {
                            currentPosition = -1;
                        }
                        holder.mVoiceStateImageView.setImageResource(R.drawable.ic_voice_play_small);
                        // Resets the label to the full duration taken from the path once playback
                        // ends.
                        holder.mVoiceTimeTextView.setText(getVoiceTime(newFeedItemInfo.getContent().getVoice()));
                        holder.mVoiceWaveView.stop();
                    }

                    @Override
                    public void onProgress(String voiceTime) {
                        // The progress text arrives without the two-apostrophe suffix, which is
                        // appended here to match getVoiceTime's format.
                        holder.mVoiceTimeTextView.setText(voiceTime + "''");
                    }
                });
            }
        });
    }

    // The duration is the part of the file name after the last '_' and before the extension
    private String getVoiceTime(String voicePath) {
        // Example: "voice_12.amr" is cut after the last '_' to "12.amr", then split at the first
        // '.' to "12", giving "12''"; a path with no '_' gives "00''".
        int index = voicePath.lastIndexOf('_');
        if (index != -1) {
            String time = voicePath.substring(index + 1).split("\\.")[0];
            return time + "''";
        }

        return "00''";
    }


    /**
     * Holds one row's views; the constructor binds them through ButterKnife.bind, which fails if
     * any annotated id is missing from the inflated row.
     */
    static class ViewHolder {
        @BindView(R.id.adapter_my_content_list_header)
        CircleImageView mHeaderImageView;
        @BindView(R.id.adapter_my_content_list_name)
        TextView mNameTextView;
        @BindView(R.id.adapter_my_content_list_time)
        TextView mTimeTextView;
        @BindView(R.id.adapter_my_content_list_see_textView)
        TextView mSeeTextView;
        @BindView(R.id.adapter_my_content_list_like_textView)
        TextView mLikeTextView;
        @BindView(R.id.adapter_my_content_list_comment_textView)
        TextView mCommentTextView;
        @BindView(R.id.adapter_my_content_list_to_like_imageView)
        ImageView mToLikeImageView;
        @BindView(R.id.adapter_my_content_list_secret_textView)
        TextView mSecretTextView;
        @BindView(R.id.adapter_feed_list_content_left_corner_imageView)
        ImageView mLeftCornerImageView;
        @BindView(R.id.adapter_feed_list_content_left_right_banner)
        CardView mLeftRightBannerContentView;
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
        @BindView(R.id.layout_voice_view_voice_view)
        View mVoiceView;
        @BindView(R.id.layout_voice_view_voice_state_img)
        ImageView mVoiceStateImageView;
        @BindView(R.id.layout_voice_view_voice_time_tx)
        TextView mVoiceTimeTextView;
        @BindView(R.id.layout_voice_view_voice_wave_view)
        WaveformView mVoiceWaveView;
        @BindView(R.id.layout_voice_view_voice_line_view)
        View mVoiceLineView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
