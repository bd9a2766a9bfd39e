/*
 * Binds a list of NewFeedItemInfo entries to the rows of a home feed list and wires taps on each
 * row to network calls, dialogs or other screens. getView reuses a row's ViewHolder through the
 * view tag. For row_content and row_user entries it shows a horizontal sub-list; otherwise it
 * fills the common card: header, a content block chosen by type name, location, description,
 * counters, voice clip and click handlers. Those handlers post to ApiClient and, on success,
 * either change the shared data list or the item's own fields and then rebind, or patch the row
 * directly. currentPosition is shared by showVoice, getView and removeItem to mark the row whose
 * clip was last started, and removeItem shifts it when the list shrinks.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.FeedContentInfo;
import com.zennovia.client.model.FeedUserInfo;
import com.zennovia.client.model.NewFeedItemInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.SongInfo;
import com.zennovia.client.ui.activity.AddCollInfoActivity;
import com.zennovia.client.ui.activity.FeedCommentActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.dialog.ProgressDialogUtil;
import com.zennovia.client.utils.DateUtil;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.NumberFormatUtil;
import com.zennovia.client.utils.SchemeRouter;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.utils.VoicePlayerUtil;
import com.zennovia.client.view.WaveView.WaveformView;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class HomeFeedListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Kept as the caller's own list, not a copy, so removeItem deletes from the caller's list in
     * place, and that list must support remove.
     */
    private List<NewFeedItemInfo> data;
    /**
     * Built once from the context and used by gotoContent to open an item's detail url.
     */
    private SchemeRouter pushUtil;
    /**
     * Index of the row whose voice clip was last started, or -1 for none; getView keeps the
     * waveform only on this row. Example: with 5 stored, removing item 2 makes it 4, and removing
     * item 5 resets it to -1.
     */
    private int currentPosition = -1;

    public HomeFeedListAdapter(Context context, List<NewFeedItemInfo> data) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.data = data;
        pushUtil = new SchemeRouter(context);
    }

    @Override
    public int getCount() {
        // Reads the live list size, so after removeItem and notifyDataSetChanged the list shows
        // one row fewer.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change for every later row when removeItem deletes an
        // earlier one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row. Inflating with attachToRoot false
        // leaves adding the row to the list view. The holder is stored as the tag so a recycled
        // row reuses its bound views instead of looking them up again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_home_feed_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so each branch below must set every view it relies on, visibility
        // included; otherwise values from the item the row showed before stay on screen.
        final NewFeedItemInfo feedItem = data.get(position);


        // The two row kinds differ only in the mode flag passed to HomeRowListRecycleAdapter: 1
        // for content and 0 for users. Each bind builds a fresh layout manager and a fresh adapter
        // for the nested list.
        if ("row_content".equals(feedItem.getContent().getTypeName())) {//内容
            holder.mFeedCommonView.setVisibility(View.GONE);
            holder.rowView.setVisibility(View.VISIBLE);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.recyclerView.setLayoutManager(linearLayoutManager);
            HomeRowListRecycleAdapter adapter = new HomeRowListRecycleAdapter(mContext, feedItem.getRow(), 1);
            holder.recyclerView.setAdapter(adapter);

        } else if ("row_user".equals(feedItem.getContent().getTypeName())) {//用户信息
            holder.mFeedCommonView.setVisibility(View.GONE);
            holder.rowView.setVisibility(View.VISIBLE);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.recyclerView.setLayoutManager(linearLayoutManager);
            HomeRowListRecycleAdapter adapter = new HomeRowListRecycleAdapter(mContext, feedItem.getRow(), 0);
            holder.recyclerView.setAdapter(adapter);

        } else {//正常内容,和用户信息
            // The common card is shown and the nested list hidden, so a row that earlier held a
            // row_ entry switches back.
            holder.mFeedCommonView.setVisibility(View.VISIBLE);
            holder.rowView.setVisibility(View.GONE);

            // A non-empty action means the entry is another user's action on an author's content.
            // The header, avatar, plus badge and profile links show the author, while the @name
            // and action text come from userInfo and the time line is hidden. Example: uname Ann
            // with action X gives "@Ann" and "的X".
            if (!TextUtils.isEmpty(feedItem.getUserInfo().getAction())) {//操作

                holder.mNameTextView.setText(feedItem.getAuthorInfo().getUname());
                holder.mUserNameTextView.setVisibility(View.VISIBLE);
                holder.mActionTextView.setVisibility(View.VISIBLE);
                holder.mTimeTextView.setVisibility(View.GONE);

                holder.mUserNameTextView.setText("@" + feedItem.getUserInfo().getUname());
                holder.mActionTextView.setText("的" + feedItem.getUserInfo().getAction());

                setImage(holder.mHeaderImageView, feedItem.getAuthorInfo().getIcon(), false);

                if (TextUtils.isEmpty(feedItem.getAuthorInfo().getPlus())) {
                    holder.plusImageView.setVisibility(View.GONE);
                } else {
                    holder.plusImageView.setVisibility(View.VISIBLE);
                    setImage(holder.plusImageView, feedItem.getAuthorInfo().getPlus(), false);
                }

                // Here the author info decides between the follow button and the more menu, while
                // the time passed on for deletion still comes from userInfo.
                showTitleRightAndBottom(holder, feedItem.getAuthorInfo(), feedItem.getContent(), feedItem.getUserInfo().getTime(), position);

                showContentAndImage(holder,
                        feedItem.getContent().getTypeName(),
                        feedItem.getContent().getTitle(),
                        feedItem.getAuthorInfo().getUname(),
                        feedItem.getContent().getImageInfo().getImg(),
                        feedItem.getContent().getSong());

                gotoUserCenter(holder.mHeaderImageView, feedItem.getAuthorInfo().getUid(), feedItem.getAuthorInfo().getUname());
                gotoUserCenter(holder.mNameTextView, feedItem.getAuthorInfo().getUid(), feedItem.getAuthorInfo().getUname());

                sendComment(holder.mCommendView, feedItem.getContent().getDetailUrl(), feedItem.getContent().getTypeName());

            } else {

                // With no action, userInfo serves as both the header user and the author.
                setImage(holder.mHeaderImageView, feedItem.getUserInfo().getIcon(), false);

                if (TextUtils.isEmpty(feedItem.getUserInfo().getPlus())) {
                    holder.plusImageView.setVisibility(View.GONE);
                } else {
                    holder.plusImageView.setVisibility(View.VISIBLE);
                    setImage(holder.plusImageView, feedItem.getUserInfo().getPlus(), false);
                }

                holder.mNameTextView.setText(feedItem.getUserInfo().getUname());
                holder.mUserNameTextView.setVisibility(View.GONE);
                holder.mActionTextView.setVisibility(View.GONE);
                holder.mTimeTextView.setVisibility(View.VISIBLE);
                // The stored time is in seconds. Multiplying by the long 1000L gives milliseconds
                // without int overflow before formatting; for example, 1500000000 becomes
                // 1500000000000.
                holder.mTimeTextView.setText(DateUtil.formatRelative(feedItem.getUserInfo().getTime() * 1000L));

                showTitleRightAndBottom(holder, feedItem.getUserInfo(), feedItem.getContent(), feedItem.getUserInfo().getTime(), position);

                showContentAndImage(holder,
                        feedItem.getContent().getTypeName(),
                        feedItem.getContent().getTitle(),
                        feedItem.getUserInfo().getUname(),
                        feedItem.getContent().getImageInfo().getImg(),
                        feedItem.getContent().getSong());

                gotoUserCenter(holder.mHeaderImageView, feedItem.getUserInfo().getUid(), feedItem.getUserInfo().getUname());
                gotoUserCenter(holder.mNameTextView, feedItem.getUserInfo().getUid(), feedItem.getUserInfo().getUname());

                sendComment(holder.mCommendView, feedItem.getContent().getDetailUrl(), feedItem.getContent().getTypeName());
            }

            // The location block is hidden when there is no location or when both city and detail
            // are empty. When detail is set the text reads city·detail; otherwise it shows the
            // city alone.
            if (feedItem.getContent().getLocation() == null || (TextUtils.isEmpty(feedItem.getContent().getLocation().getCity()) && TextUtils.isEmpty(feedItem.getContent().getLocation().getDetail()))) {
                holder.mLocationView.setVisibility(View.GONE);
            } else {
                holder.mLocationView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(feedItem.getContent().getLocation().getDetail())) {
                    holder.mLocationTextView.setText(feedItem.getContent().getLocation().getCity() + "·" + feedItem.getContent().getLocation().getDetail());
                } else {
                    holder.mLocationTextView.setText(feedItem.getContent().getLocation().getCity());
                }
            }

            if (TextUtils.isEmpty(feedItem.getContent().getDesc())) {
                holder.mDesTextView.setVisibility(View.GONE);
            } else {
                holder.mDesTextView.setVisibility(View.VISIBLE);
                holder.mDesTextView.setText(feedItem.getContent().getDesc());
            }


            // For the forward, like and comment counters, zero shows a fixed label instead of a
            // number, and positive counts go through NumberFormatUtil.formatCount.
            if (feedItem.getStatistics().getForward() > 0) {
                holder.mForwardTextView.setText(NumberFormatUtil.formatCount(feedItem.getStatistics().getForward()));
            } else {
                holder.mForwardTextView.setText("转发");
            }


            if (feedItem.getStatistics().getLike() > 0) {
                holder.mThumbUpTextView.setText(NumberFormatUtil.formatCount(feedItem.getStatistics().getLike()));
            } else {
                holder.mThumbUpTextView.setText("点赞");
            }

            // Any positive isLike counts as liked; doLike later writes exactly 0 or 1 here.
            if (feedItem.getStatistics().getIsLike() > 0) {
                holder.mThumbUpImageView.setImageResource(R.drawable.ic_feed_thumb_up_already);
            } else {
                holder.mThumbUpImageView.setImageResource(R.drawable.ic_feed_thumb_up);
            }

            if (feedItem.getStatistics().getComments() > 0) {
                holder.mCommendTextView.setText(NumberFormatUtil.formatCount(feedItem.getStatistics().getComments()));
            } else {
                holder.mCommendTextView.setText("评论");
            }

            // The voice string is both the source that showVoice plays and the source of the
            // duration label from getVoiceTime.
            if (!TextUtils.isEmpty(feedItem.getContent().getVoice())) {
                holder.mVoiceView.setVisibility(View.VISIBLE);
                holder.mVoiceTimeTx.setText(getVoiceTime(feedItem.getContent().getVoice()));
                showVoice(holder, feedItem, position);
                // Only the row at currentPosition keeps the waveform. Every other row is reset to
                // the line view and the play icon, which clears a waveform left over from a
                // different item.
                if (currentPosition != position) {
                    holder.mVoiceWaveView.setVisibility(View.GONE);
                    holder.mVoiceLineView.setVisibility(View.VISIBLE);
                    holder.mVoiceStateImg.setImageResource(R.drawable.ic_voice_play_small);
                } else {
                    holder.mVoiceLineView.setVisibility(View.GONE);
                    holder.mVoiceWaveView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.mVoiceView.setVisibility(View.GONE);
            }

            // These listeners are set again on every bind, replacing the ones from the item the
            // row showed before, so each tap acts on the current item.
            clickAdv(holder);

            toNotInterest(holder.mNotInterestImageView, position);

            toForward(holder.mForwardView, feedItem.getContent().getContentId());


            gotoContent(holder.mFeedCommonView, feedItem.getContent().getDetailUrl());

            doLike(feedItem, holder);
        }
        return convertView;
    }

    /**
     * A tap on the advertisement mark only reveals the not-interested button; nothing is sent to
     * the server.
     */
    private void clickAdv(final ViewHolder holder) {
        holder.mAdvertisementImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.mNotInterestImageView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The position is captured at bind time, and closeAdv reads the item at that position when
     * tapped. The button hides at once, before the server answers.
     */
    private void toNotInterest(final ImageView notInterestView, final int position) {
        notInterestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAdv(position);
                notInterestView.setVisibility(View.GONE);
            }
        });
    }

    private void toForward(View mForwardView, final String contentId) {
        mForwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's type argument is ignored, so any confirmation sends a forward
                // request for contentId. A response that fails to parse is only logged, and
                // network failures produce no message.
                DialogUtil.showForwardDialog(mContext, new DialogUtil.VerifyListener() {
                    @Override
                    public void sure(int type) {
                        RequestParams params = new RequestParams();
                        params.put("contentid", contentId);
                        ApiClient.request("https://api5.feed.example/version5.0/forward/add.php", params, new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                                try {
                                    ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                                    if (info.isSuccess()) {
                                        ToastUtils.showToast(mContext, "转发成功");
                                    } else {
                                        ToastUtils.showToast(mContext, info.getErrorMsg());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                            }
                        });
                    }
                });
            }
        });


    }

    /**
     * Each branch leaves exactly one of the music, article, advert, video or cover views visible
     * and hides the rest, because the row may have shown a different type before. type must be
     * non-null, since equals is called on it.
     */
    private void showContentAndImage(ViewHolder holder, String type, String title, String name, String imageUrl, SongInfo song) {

        if (type.equals("ting") || type.equals("music")) {
            holder.videoView.setVisibility(View.GONE);
            holder.musicView.setVisibility(View.VISIBLE);
            holder.mCoverImageView.setVisibility(View.GONE);
            holder.mArticleView.setVisibility(View.GONE);
            holder.mAdvView.setVisibility(View.GONE);
            // ting and music share the music block. For ting it shows the title and name passed
            // in; for music it shows the song's name and singer, so song must be set for music
            // items.
            holder.mTypeImageView.setImageResource(type.equals("ting") ? R.drawable.ic_feed_ting_logo : R.drawable.ic_feed_music_logo);

            holder.mAudioNameTextView.setText(type.equals("ting") ? title : song.getName());
            holder.mAudioAuthorTextView.setText(type.equals("ting") ? name : song.getSinger());
            setImage(holder.mMusicImageView, imageUrl, true);

        } else if (type.equals("article")) {
            holder.videoView.setVisibility(View.GONE);
            holder.mArticleView.setVisibility(View.VISIBLE);
            holder.musicView.setVisibility(View.GONE);
            holder.mCoverImageView.setVisibility(View.GONE);
            holder.mAdvView.setVisibility(View.GONE);

            holder.mArticleTitleTextView.setText(title);
            holder.mArticleNameTextView.setText(name);
            setImage(holder.mArticleImageView, imageUrl, false);

        } else if (type.equals("adv") || type.equals("adv_force")) {
            // Advert types also hide the more button. For these types showTitleRightAndBottom has
            // already hidden the whole operation area.
            holder.videoView.setVisibility(View.GONE);
            holder.mMoreImageView.setVisibility(View.GONE);
            holder.musicView.setVisibility(View.GONE);
            holder.mCoverImageView.setVisibility(View.GONE);
            holder.mArticleView.setVisibility(View.GONE);
            holder.mAdvView.setVisibility(View.VISIBLE);

            setImage(holder.mAdvCoverImageView, imageUrl, false);

            holder.mAdvTitleTextView.setText(title);

        } else if (type.equals("adv_video")) {
            // adv_video is not treated as an advert by showTitleRightAndBottom, which runs first
            // and may show the more button; this branch then hides it again. Swapping the two
            // calls in getView would leave the button visible.
            holder.mMoreImageView.setVisibility(View.GONE);
            holder.musicView.setVisibility(View.GONE);
            holder.mCoverImageView.setVisibility(View.GONE);
            holder.mArticleView.setVisibility(View.GONE);
            holder.mAdvView.setVisibility(View.GONE);
            holder.videoView.setVisibility(View.VISIBLE);
            setImage(holder.videoCoverImageView, imageUrl, true);
        } else {
            // Any other type shows the plain cover only when an image url exists; an empty url
            // hides it.
            holder.videoView.setVisibility(View.GONE);
            holder.musicView.setVisibility(View.GONE);
            holder.mArticleView.setVisibility(View.GONE);
            holder.mAdvView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(imageUrl)) {
                holder.mCoverImageView.setVisibility(View.GONE);
            } else {
                holder.mCoverImageView.setVisibility(View.VISIBLE);
                setImage(holder.mCoverImageView, imageUrl, true);
            }
        }

    }

    /**
     * A null or empty src cancels any pending load and clears the view's picture. Load errors are
     * logged, not thrown. With hasCrop the image also gets rounded corners of radius 10 with
     * margin 5.
     */
    private void setImage(ImageView imageView, String src, boolean hasCrop) {
        if (!TextUtils.isEmpty(src)) {
            try {
                if (hasCrop) {
                    // CenterCrop runs before the rounded corners, so the corners are cut from the
                    // already-cropped bitmap.
                    Glide.with(mContext)
                            .load(src)
                            .dontAnimate()
                            .bitmapTransform(new Transformation[]{new CenterCrop(mContext), new RoundedCornersTransformation(mContext, 10, 5)})
                            .into(imageView);
                } else {
                    Glide.with(mContext)
                            .load(src)
                            .into(imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without this a recycled row with no image url would keep the previous item's
            // picture.
            Glide.clear(imageView);
            imageView.setImageDrawable(null);
        }
    }

    private void showTitleRightAndBottom(ViewHolder holder, final FeedUserInfo feedUserInfo, final FeedContentInfo feedContentInfo, final long time, final int position) {
        // Hidden on every bind, since clickAdv may have revealed it for an earlier item in this
        // row.
        holder.mNotInterestImageView.setVisibility(View.GONE);
        // Adverts get no operation area and no follow button. Only adv shows the advertisement
        // mark that leads to the not-interested button; adv_force does not.
        if (feedContentInfo.getTypeName().equals("adv") || feedContentInfo.getTypeName().equals("adv_force")) {
            holder.mOperaView.setVisibility(View.GONE);
            if (feedContentInfo.getTypeName().equals("adv_force")) {
                holder.mAdvertisementImageView.setVisibility(View.GONE);
            } else {
                holder.mAdvertisementImageView.setVisibility(View.VISIBLE);
            }
            holder.mFollowImageView.setVisibility(View.GONE);
        } else {
            holder.mOperaView.setVisibility(View.VISIBLE);
            holder.mAdvertisementImageView.setVisibility(View.GONE);

            // The more menu replaces the follow button when this user is already followed or is
            // the logged-in user. The uid comparison runs only when logged in, so getUserInfo is
            // never read for a guest.
            if (feedUserInfo.getIsFollowed() == 1 || (GlobalApp.mApp.isLogin() && GlobalApp.mApp.getUserInfo().getUid().equals(feedUserInfo.getUid()))) {
                holder.mMoreImageView.setVisibility(View.VISIBLE);
                holder.mFollowImageView.setVisibility(View.GONE);

                holder.mMoreImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion is offered only when deletable is 1. The menu's type 0 goes to
                        // doFav, 1 to doDel and 2 to doReport; any other value does nothing.
                        DialogUtil.showHomeMoreDialog(mContext, feedContentInfo.getDeletable() == 1, false, new DialogUtil.VerifyListener() {
                            @Override
                            public void sure(int type) {
                                if (type == 0) {
                                    doFav(feedContentInfo.getContentId());//收藏
                                } else if (type == 1) {
                                    // time and position were captured at bind time. del sends time
                                    // as the add time and reads the item at position when it runs.
                                    doDel(feedContentInfo.getContentId(), time, position);//删除
                                } else if (type == 2) {
                                    doReport(feedContentInfo.getContentId());//举报
                                }
                            }
                        });
                    }
                });

            } else {
                holder.mMoreImageView.setVisibility(View.GONE);

                // The follow button is shown for every name except "某某某". For that name it is
                // hidden.
                if (!feedUserInfo.getUname().equals("某某某")) {
                    holder.mFollowImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.mFollowImageView.setVisibility(View.GONE);
                }

                // The follow listener is attached even when the button is hidden.
                follow(feedUserInfo, holder.mFollowImageView, holder.mTimeTextView);
            }
        }
    }

    private void doFav(String id) {
        // A guest gets the login dialog; a logged-in user gets the collection screen with the
        // content id and an empty title.
        if (!GlobalApp.mApp.isLogin()) {
            DialogUtil.showNotLoginDialog(mContext);
        } else {
            Intent intent = new Intent(mContext, AddCollInfoActivity.class);
            intent.putExtra("extra_id", id);
            intent.putExtra("extra_title", "");
            mContext.startActivity(intent);
        }
    }

    private void doDel(final String id, final long time, final int position) {
        // Two checks come before any request: login, then a confirmation dialog whose cancel does
        // nothing.
        if (!GlobalApp.mApp.isLogin()) {
            DialogUtil.showNotLoginDialog(mContext);
        } else {
            DialogUtil.showConfirmDialog(mContext, "你确定要删除么?", new DialogUtil.ConfirmListener() {
                @Override
                public void sure() {
                    del(id, time, position);
                }

                @Override
                public void cancel() {

                }
            });
        }
    }

    private void sendComment(View view, final String detailUrl, final String typeName) {
        // The comment screen receives the last path segment of detailUrl as its id, along with the
        // type name.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FeedCommentActivity.class);
                intent.putExtra("extra_id", getId(detailUrl));
                intent.putExtra("extra_type", typeName);
                mContext.startActivity(intent);
            }
        });
    }


    /**
     * The request sends both the content id and its add time. The item at the bound position is
     * removed from the list only on success.
     */
    private void del(final String id, final long time, final int position) {
        ProgressDialogUtil.show(mContext);
        // The item is taken now, before the request, and later removed by equality through
        // removeItem. If the list shifts while the request is running, the right item is still
        // removed, not whatever then sits at position.
        final NewFeedItemInfo item = data.get(position);
        RequestParams params = new RequestParams();
        params.put("contentid", id);
        params.put("addtime", time);
        ApiClient.request("https://api5.feed.example/version5.0/feed/del.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                if (info.isSuccess()) {
                    ToastUtils.showToast(mContext, "删除成功");
                    removeItem(item);
                } else {
                    ToastUtils.showToast(mContext, info.getErrorMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the progress dialog shown at
                // the start is always dismissed.
                ProgressDialogUtil.dismiss();
            }
        });
    }

    private void closeAdv(final int position) {
        // The request sends no parameters. On success the item captured from the tapped position
        // is removed through removeItem.
        final NewFeedItemInfo item = data.get(position);
        RequestParams params = new RequestParams();
        ApiClient.request("https://api5.feed.example/version5.0/feed/closeAdv.php", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                if (info.isSuccess()) {
                    ToastUtils.showToast(mContext, "操作成功");
                    removeItem(item);
                } else {
                    ToastUtils.showToast(mContext, info.getErrorMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void removeItem(NewFeedItemInfo item) {
        // Finds the item with indexOf, which compares by equals, instead of trusting a position.
        // -1 means the item is already gone, and then nothing changes.
        int index = data.indexOf(item);
        if (index == -1) {
            return;
        }
        data.remove(index);
        // Keeps currentPosition on the same row: a removal before it shifts it down by one,
        // removing that row itself clears it, and removals after it leave it alone. Example: with
        // 3 stored, removing index 1 makes it 2.
        if (index < currentPosition) {
            currentPosition--;
        } else if (index == currentPosition) {
            currentPosition = -1;
        }
        // Rebinds every visible row, so rows after the removed one show their new items.
        notifyDataSetChanged();
    }

    private void doReport(final String id) {
        if (!GlobalApp.mApp.isLogin()) {
            DialogUtil.showNotLoginDialog(mContext);
        } else {
            RequestParams params = new RequestParams();
            params.put("contentid", id);
            // The report type is always sent as 0 from this menu.
            params.put("type", 0);
            ApiClient.request("https://api5.feed.example/version5.0/pub/report.php", params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                    try {
                        ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                        if (info.isSuccess()) {
                            ToastUtils.showToast(mContext, "举报成功");
                        } else {
                            ToastUtils.showToast(mContext, info.getErrorMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }
            });
        }
    }

    private void gotoContent(View view, final String detailUrl) {
        // Taps on the common card that no child view handles route detailUrl through SchemeRouter.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushUtil.route(detailUrl);
            }
        });
    }

    private String getId(String url) {
        // Returns the text after the last slash, so a/b/123 gives 123; with no slash the result is
        // empty. url must be non-null.
        int index = url.lastIndexOf('/');
        if (index != -1) {
            return url.substring(index + 1);
        }
        return "";
    }

    private void doLike(final NewFeedItemInfo feedItem, final ViewHolder holder) {
        // The item is stored as the tag so the asynchronous callback can tell whether this row
        // still shows the same item after recycling.
        holder.mThumbUpView.setTag(feedItem);
        holder.mThumbUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read at tap time, not bind time, so after each success the next tap
                // calls the opposite endpoint, the delete one for a liked item and the add one
                // otherwise. The counter text is not updated here.
                final boolean wasLiked = feedItem.getStatistics().getIsLike() > 0;
                RequestParams params = new RequestParams();
                params.put("contentid", feedItem.getContent().getContentId());
                ApiClient.request(wasLiked ? "https://api5.feed.example/version5.0/like/del.php" : "https://api5.feed.example/version5.0/like/add.php", params, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        try {
                            ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                            if (info.isSuccess()) {

                                // On success the flag follows the request sent, so the next tap
                                // calls the opposite endpoint; the icon changes only while the
                                // row still shows this item.
                                if (wasLiked) {
                                    if (holder.mThumbUpView.getTag() == feedItem)
                                        holder.mThumbUpImageView.setImageResource(R.drawable.ic_feed_thumb_up);
                                    feedItem.getStatistics().setIsLike(0);
                                } else {
                                    if (holder.mThumbUpView.getTag() == feedItem)
                                        holder.mThumbUpImageView.setImageResource(R.drawable.ic_feed_thumb_up_already);
                                    feedItem.getStatistics().setIsLike(1);
                                }

                            } else {
                                // A failed request leaves isLike and the icon unchanged; only the
                                // server's message is shown.
                                ToastUtils.showToast(mContext, info.getErrorMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }
                });
            }
        });
    }

    private void follow(final FeedUserInfo feedUserInfo, final ImageView followView, final TextView timeView) {
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests get the login dialog instead of a request.
                if (!GlobalApp.mApp.isLogin()) {
                    DialogUtil.showNotLoginDialog(mContext);
                } else {
                    RequestParams params = new RequestParams();
                    params.put("uid", feedUserInfo.getUid());
                    ApiClient.request("https://api5.feed.example/version5.0/attention/follow.php", params, new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {

                            ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                            if (info.isSuccess()) {
                                // The flag is set on the FeedUserInfo object itself, and the full
                                // rebind then shows the more menu instead of the follow button in
                                // every row that uses this object.
                                feedUserInfo.setIsFollowed(1);

                                notifyDataSetChanged();
                            } else {
                                ToastUtils.showToast(mContext, info.getErrorMsg());
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                        }
                    });
                }
            }
        });


    }

    /**
     * No listener is set for "某某某", and any listener the recycled view had before is cleared.
     * userName must be non-null.
     */
    private void gotoUserCenter(View view, final String uid, String userName) {
        if (!userName.equals("某某某")) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens MyCafeActivity with the uid as extra_id.
                    Intent intent = new Intent(mContext, MyCafeActivity.class);
                    intent.putExtra("extra_id", uid);
                    mContext.startActivity(intent);
                }
            });
        } else {
            view.setOnClickListener(null);
        }
    }

    /**
     * Each field is filled by ButterKnife.bind in the constructor from the id in its annotation.
     * Every binding is required, so the inflated row must contain all of these ids.
     */
    static
    class ViewHolder {

        @BindView(R.id.adapter_home_feed_list_header_imageView)
        CircleImageView mHeaderImageView;

        @BindView(R.id.adapter_home_feed_list_name_textView)
        TextView mNameTextView;

        @BindView(R.id.adapter_home_feed_list_time_textView)
        TextView mTimeTextView;

        @BindView(R.id.adapter_home_feed_list_des_textView)
        TextView mDesTextView;

        @BindView(R.id.layout_voice_view_voice_state_img)
        ImageView mVoiceStateImg;

        @BindView(R.id.layout_voice_view_voice_time_tx)
        TextView mVoiceTimeTx;

        @BindView(R.id.layout_voice_view_voice_wave_view)
        WaveformView mVoiceWaveView;

        @BindView(R.id.layout_voice_view_voice_line_view)
        View mVoiceLineView;

        @BindView(R.id.adapter_home_feed_list_voice_view)
        View mVoiceView;

        @BindView(R.id.adapter_home_feed_list_cover_imageView)
        ImageView mCoverImageView;

        @BindView(R.id.adapter_home_feed_list_forward_view)
        View mForwardView;

        @BindView(R.id.adapter_home_feed_list_forward_textView)
        TextView mForwardTextView;

        @BindView(R.id.adapter_home_feed_list_commend_view)
        View mCommendView;

        @BindView(R.id.adapter_home_feed_list_commend_textView)
        TextView mCommendTextView;

        @BindView(R.id.adapter_home_feed_list_thumb_up_textView)
        TextView mThumbUpTextView;

        @BindView(R.id.adapter_home_feed_list_thumb_up_imageView)
        ImageView mThumbUpImageView;

        @BindView(R.id.adapter_home_feed_list_thumb_up_view)
        View mThumbUpView;

        @BindView(R.id.adapter_home_feed_list_common_view)
        View mFeedCommonView;


        @BindView(R.id.adapter_home_feed_list_action_textView)
        TextView mActionTextView;

        @BindView(R.id.adapter_home_feed_list_user_name_textView)
        TextView mUserNameTextView;

        @BindView(R.id.adapter_home_feed_list_follow_imageView)
        ImageView mFollowImageView;

        @BindView(R.id.include_music_author_textView)
        TextView mAudioAuthorTextView;

        @BindView(R.id.include_music_cover_imageView)
        ImageView mMusicImageView;

        @BindView(R.id.include_music_name_textView)
        TextView mAudioNameTextView;

        @BindView(R.id.include_music_view)
        View musicView;

        @BindView(R.id.adapter_home_feed_list_location_view)
        View mLocationView;

        @BindView(R.id.adapter_home_feed_list_location_textView)
        TextView mLocationTextView;

        @BindView(R.id.include_music_type_imageView)
        ImageView mTypeImageView;

        @BindView(R.id.include_article_cover_imageView)
        ImageView mArticleImageView;

        @BindView(R.id.include_article_view)
        View mArticleView;

        @BindView(R.id.include_article_name_textView)
        TextView mArticleNameTextView;

        @BindView(R.id.include_article_title_textView)
        TextView mArticleTitleTextView;

        @BindView(R.id.adapter_home_feed_list_advertisement_imageView)
        ImageView mAdvertisementImageView;

        @BindView(R.id.adapter_home_feed_list_not_interest_imageView)
        ImageView mNotInterestImageView;

        @BindView(R.id.include_adv_view)
        View mAdvView;

        @BindView(R.id.include_adv_cover_imageView)
        ImageView mAdvCoverImageView;

        @BindView(R.id.include_adv_title_textView)
        TextView mAdvTitleTextView;

        @BindView(R.id.adapter_home_feed_list_more_imageView)
        ImageView mMoreImageView;

        @BindView(R.id.adapter_home_feed_list_operal_view)
        View mOperaView;

        @BindView(R.id.adapter_home_feed_list_row_view)
        View rowView;

        @BindView(R.id.home_raw_recyclerView)
        RecyclerView recyclerView;

        @BindView(R.id.include_video_view)
        View videoView;

        @BindView(R.id.include_video_cover_imageView)
        ImageView videoCoverImageView;


        @BindView(R.id.include_video_play_imageView)
        ImageView videoPlayImageView;

        @BindView(R.id.adapter_home_feed_list_header_plus_imageView)
        ImageView plusImageView;

        /**
         * Runs once per inflated row; after that getView reuses this holder through the view tag.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Starting playback marks this row as current, so a later rebind keeps its waveform. The other
     * rows fall back to the idle look when they are next bound. The callbacks update the holder
     * only while it still shows this item.
     */
    private void showVoice(final ViewHolder holder, final NewFeedItemInfo feedItem, final int position) {
        // The item is stored as the tag so the player callbacks can check whether the row has been
        // rebound to another item.
        holder.mVoiceStateImg.setTag(feedItem);
        holder.mVoiceStateImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPosition = position;
                // Switches this row to the waveform right away, before the player reports back.
                holder.mVoiceWaveView.setVisibility(View.VISIBLE);
                holder.mVoiceLineView.setVisibility(View.GONE);
                VoicePlayerUtil.getInstance().play(feedItem.getContent().getVoice(), new VoicePlayerUtil.VoiceCallBack() {
                    @Override
                    public void onStart() {
                        // The tag check drops callbacks once the row shows another item, so a
                        // recycled row never shows the pause icon or animates for a clip it no
                        // longer holds.
                        if (holder.mVoiceStateImg.getTag() != feedItem) return;
                        holder.mVoiceStateImg.setImageResource(R.drawable.ic_voice_pause_small);
                    }

                    @Override
                    public void onProgress(String progress) {

                    }

                    @Override
                    public void onPlay() {
                        if (holder.mVoiceStateImg.getTag() != feedItem) return;
                        holder.mVoiceWaveView.start();
                    }

                    @Override
                    public void onPause() {
                        if (holder.mVoiceStateImg.getTag() != feedItem) return;
                        holder.mVoiceStateImg.setImageResource(R.drawable.ic_voice_play_small);
                        holder.mVoiceWaveView.stop();
                    }

                    @Override
                    public void onStop() {
                        if (holder.mVoiceStateImg.getTag() != feedItem) return;
                        holder.mVoiceStateImg.setImageResource(R.drawable.ic_voice_play_small);
                        holder.mVoiceWaveView.stop();
                    }
                });
            }
        });
    }

    private String getVoiceTime(String voice) {
        // Takes the text after the last underscore up to its first dot and appends two
        // apostrophes, so a_12.mp3 gives 12''. With no underscore it returns 00''. voice must be
        // non-null.
        int index = voice.lastIndexOf('_');
        if (index != -1) {
            return voice.substring(index + 1).split("\\.")[0] + "''";
        }
        return "00''";
    }

}
