/*
 * Connects the fields of HomeFeedListAdapter.ViewHolder to the views of one inflated feed row, and
 * later detaches them, through ButterKnife's ViewBinder and Unbinder interfaces. bind passes the
 * work to createUnbinder. The ViewHolderUnbinder constructor looks up each view id in the source
 * through the Finder and assigns the result to the matching holder field. unbind then sets every
 * one of those fields, and the stored target, back to null. A second unbind call throws
 * IllegalStateException, because the first call cleared the target reference.
 */
package com.zennovia.client.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;
import com.zennovia.client.view.WaveView.WaveformView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The bound on T lets this binder serve ViewHolder or any subclass of it. The binder keeps no
 * state of its own, so one instance can bind any number of rows.
 */
public class HomeFeedListAdapter$ViewHolder$$ViewBinder<T extends HomeFeedListAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Delegates so that a subclass can override createUnbinder and return its own Unbinder while
    // bind stays the same.
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(final Finder finder, T target, Object source) {
    // All lookups happen inside the ViewHolderUnbinder constructor, so the returned object is both
    // the result of binding and the handle that later clears it. The finder is used only during
    // construction and is not kept.
    return new ViewHolderUnbinder(target, finder, source);
  }

  protected static class ViewHolderUnbinder<T extends HomeFeedListAdapter.ViewHolder> implements Unbinder {
    /**
     * Holds the bound holder until unbind runs. After that it is null, and that null is how a
     * repeated unbind is detected.
     */
    protected T target;

    protected ViewHolderUnbinder(T target, Finder finder, Object source) {
      // Stored before the lookups so that unbind can reach the holder. If any lookup below throws,
      // construction fails, no Unbinder is returned and the holder may be left partly filled.
      this.target = target;

      // findRequiredViewAsType fails when the id is absent from source or when the view is not of
      // the given class, and the quoted field name goes into that error. Here the header view must
      // be a CircleImageView.
      target.mHeaderImageView = finder.findRequiredViewAsType(source, R.id.adapter_home_feed_list_header_imageView, "field 'mHeaderImageView'", CircleImageView.class);
      target.mNameTextView = finder.findRequiredViewAsType(source, R.id.adapter_home_feed_list_name_textView, "field 'mNameTextView'", TextView.class);
      target.mTimeTextView = finder.findRequiredViewAsType(source, R.id.adapter_home_feed_list_time_textView, "field 'mTimeTextView'", TextView.class);
      target.mDesTextView = finder.findRequiredViewAsType(source, R.id.adapter_home_feed_list_des_textView, "field 'mDesTextView'", TextView.class);
      target.mVoiceStateImg = finder.findRequiredViewAsType(source, R.id.layout_voice_view_voice_state_img, "field 'mVoiceStateImg'", ImageView.class);
      target.mVoiceTimeTx = finder.findRequiredViewAsType(source, R.id.layout_voice_view_voice_time_tx, "field 'mVoiceTimeTx'", TextView.class);
      target.mVoiceWaveView = finder.findRequiredViewAsType(source, R.id.layout_voice_view_voice_wave_view, "field 'mVoiceWaveView'", WaveformView.class);
      // Plain findRequiredView is used where the field is a generic View. Only presence is
      // checked, not the view's class.
      target.mVoiceLineView = finder.findRequiredView(source, R.id.layout_voice_view_voice_line_view, "field 'mVoiceLineView'");
      target.mVoiceView = finder.findRequiredView(source, R.id.adapter_home_feed_list_voice_view, "field 'mVoiceView'");
      target.mCoverImageView = finder.findRequiredViewAsType(source, R.id.adapter_home_feed_list_cover_imageView, "field 'mCoverImageView'", ImageView.class);
      target.mForwardView = finder.findRequiredView(source, R.id.adapter_home_feed_list_forward_view, "field 'mForwardView'");
      target.mForwardTextView = finder.findRequiredViewAsType(source, R.id.adapter_home_feed_list_forward_textView, "field 'mForwardTextView'", TextView.class);
      target.mCommendView = finder.findRequiredView(source, R.id.adapter_home_feed_list_commend_view, "field 'mCommendView'");
      target.mCommendTextView = finder.findRequiredViewAsType(source, R.id.adapter_home_feed_list_commend_textView, "field 'mCommendTextView'", TextView.class);
      target.mThumbUpTextView = finder.findRequiredViewAsType(source, R.id.adapter_home_feed_list_thumb_up_textView, "field 'mThumbUpTextView'", TextView.class);
      target.mThumbUpImageView = finder.findRequiredViewAsType(source, R.id.adapter_home_feed_list_thumb_up_imageView, "field 'mThumbUpImageView'", ImageView.class);
      target.mThumbUpView = finder.findRequiredView(source, R.id.adapter_home_feed_list_thumb_up_view, "field 'mThumbUpView'");
      target.mFeedCommonView = finder.findRequiredView(source, R.id.adapter_home_feed_list_common_view, "field 'mFeedCommonView'");
      target.mActionTextView = finder.findRequiredViewAsType(source, R.id.adapter_home_feed_list_action_textView, "field 'mActionTextView'", TextView.class);
      target.mUserNameTextView = finder.findRequiredViewAsType(source, R.id.adapter_home_feed_list_user_name_textView, "field 'mUserNameTextView'", TextView.class);
      target.mFollowImageView = finder.findRequiredViewAsType(source, R.id.adapter_home_feed_list_follow_imageView, "field 'mFollowImageView'", ImageView.class);
      // The include_ ids belong to the nested music, article, advert and video blocks. Every
      // lookup is required, so all of these views must exist in each row, even though the adapter
      // shows only one block at a time.
      target.mAudioAuthorTextView = finder.findRequiredViewAsType(source, R.id.include_music_author_textView, "field 'mAudioAuthorTextView'", TextView.class);
      target.mMusicImageView = finder.findRequiredViewAsType(source, R.id.include_music_cover_imageView, "field 'mMusicImageView'", ImageView.class);
      target.mAudioNameTextView = finder.findRequiredViewAsType(source, R.id.include_music_name_textView, "field 'mAudioNameTextView'", TextView.class);
      target.musicView = finder.findRequiredView(source, R.id.include_music_view, "field 'musicView'");
      target.mLocationView = finder.findRequiredView(source, R.id.adapter_home_feed_list_location_view, "field 'mLocationView'");
      target.mLocationTextView = finder.findRequiredViewAsType(source, R.id.adapter_home_feed_list_location_textView, "field 'mLocationTextView'", TextView.class);
      target.mTypeImageView = finder.findRequiredViewAsType(source, R.id.include_music_type_imageView, "field 'mTypeImageView'", ImageView.class);
      target.mArticleImageView = finder.findRequiredViewAsType(source, R.id.include_article_cover_imageView, "field 'mArticleImageView'", ImageView.class);
      target.mArticleView = finder.findRequiredView(source, R.id.include_article_view, "field 'mArticleView'");
      target.mArticleNameTextView = finder.findRequiredViewAsType(source, R.id.include_article_name_textView, "field 'mArticleNameTextView'", TextView.class);
      target.mArticleTitleTextView = finder.findRequiredViewAsType(source, R.id.include_article_title_textView, "field 'mArticleTitleTextView'", TextView.class);
      target.mAdvertisementImageView = finder.findRequiredViewAsType(source, R.id.adapter_home_feed_list_advertisement_imageView, "field 'mAdvertisementImageView'", ImageView.class);
      target.mNotInterestImageView = finder.findRequiredViewAsType(source, R.id.adapter_home_feed_list_not_interest_imageView, "field 'mNotInterestImageView'", ImageView.class);
      target.mAdvView = finder.findRequiredView(source, R.id.include_adv_view, "field 'mAdvView'");
      target.mAdvCoverImageView = finder.findRequiredViewAsType(source, R.id.include_adv_cover_imageView, "field 'mAdvCoverImageView'", ImageView.class);
      target.mAdvTitleTextView = finder.findRequiredViewAsType(source, R.id.include_adv_title_textView, "field 'mAdvTitleTextView'", TextView.class);
      target.mMoreImageView = finder.findRequiredViewAsType(source, R.id.adapter_home_feed_list_more_imageView, "field 'mMoreImageView'", ImageView.class);
      target.mOperaView = finder.findRequiredView(source, R.id.adapter_home_feed_list_operal_view, "field 'mOperaView'");
      target.rowView = finder.findRequiredView(source, R.id.adapter_home_feed_list_row_view, "field 'rowView'");
      // The RecyclerView type matters because getView sets a horizontal layout manager and a
      // HomeRowListRecycleAdapter on this field.
      target.recyclerView = finder.findRequiredViewAsType(source, R.id.home_raw_recyclerView, "field 'recyclerView'", RecyclerView.class);
      target.videoView = finder.findRequiredView(source, R.id.include_video_view, "field 'videoView'");
      target.videoCoverImageView = finder.findRequiredViewAsType(source, R.id.include_video_cover_imageView, "field 'videoCoverImageView'", ImageView.class);
      target.videoPlayImageView = finder.findRequiredViewAsType(source, R.id.include_video_play_imageView, "field 'videoPlayImageView'", ImageView.class);
      target.plusImageView = finder.findRequiredViewAsType(source, R.id.adapter_home_feed_list_header_plus_imageView, "field 'plusImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Copying the field into a local first lets the check and all the nulling use one reference.
      // A second call finds null and throws instead of passing silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Nulling each field drops the holder's references to the row's views. Any later read of
      // these fields sees null until the holder is bound again.
      target.mHeaderImageView = null;
      target.mNameTextView = null;
      target.mTimeTextView = null;
      target.mDesTextView = null;
      target.mVoiceStateImg = null;
      target.mVoiceTimeTx = null;
      target.mVoiceWaveView = null;
      target.mVoiceLineView = null;
      target.mVoiceView = null;
      target.mCoverImageView = null;
      target.mForwardView = null;
      target.mForwardTextView = null;
      target.mCommendView = null;
      target.mCommendTextView = null;
      target.mThumbUpTextView = null;
      target.mThumbUpImageView = null;
      target.mThumbUpView = null;
      target.mFeedCommonView = null;
      target.mActionTextView = null;
      target.mUserNameTextView = null;
      target.mFollowImageView = null;
      target.mAudioAuthorTextView = null;
      target.mMusicImageView = null;
      target.mAudioNameTextView = null;
      target.musicView = null;
      target.mLocationView = null;
      target.mLocationTextView = null;
      target.mTypeImageView = null;
      target.mArticleImageView = null;
      target.mArticleView = null;
      target.mArticleNameTextView = null;
      target.mArticleTitleTextView = null;
      target.mAdvertisementImageView = null;
      target.mNotInterestImageView = null;
      target.mAdvView = null;
      target.mAdvCoverImageView = null;
      target.mAdvTitleTextView = null;
      target.mMoreImageView = null;
      target.mOperaView = null;
      target.rowView = null;
      target.recyclerView = null;
      target.videoView = null;
      target.videoCoverImageView = null;
      target.videoPlayImageView = null;
      target.plusImageView = null;

      // Cleared last, after the fields, so the next unbind call fails the check above.
      this.target = null;
    }
  }
}
