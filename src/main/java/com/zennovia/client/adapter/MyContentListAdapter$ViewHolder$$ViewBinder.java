/*
 * Fills each view field of a MyContentListAdapter.ViewHolder by looking up an id in the row view
 * and checking its type, and clears those fields again on unbind. bind creates a
 * ViewHolderUnbinder whose constructor does every lookup at once and then holds the target. unbind
 * nulls the same fields and drops the target, so each unbinder can be unbound only once. The
 * holder's fields are assigned here directly by name, so the ids and fields listed here must stay
 * in step with the @BindView annotations in the ViewHolder.
 */
package com.zennovia.client.adapter;

import android.support.v7.widget.CardView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;
import com.zennovia.client.view.WaveView.WaveformView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * T is bounded to the holder type so the unbinder can write the holder's package-private fields
 * directly.
 */
public class MyContentListAdapter$ViewHolder$$ViewBinder<T extends MyContentListAdapter.ViewHolder> implements ViewBinder<T> {
  /**
   * Does no lookups itself: the returned unbinder's constructor performs every binding before it
   * returns, so a missing view fails inside this call.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new ViewHolderUnbinder<>(target, finder, source);
  }

  /**
   * Keeps the target between construction and unbind; a null target marks that the bindings were
   * already cleared.
   */
  protected static class ViewHolderUnbinder<T extends MyContentListAdapter.ViewHolder> implements Unbinder {
    protected T target;

    /**
     * source is the row view being bound, and finder resolves each id against it.
     */
    protected ViewHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredViewAsType throws if the id is absent from the row or the view is not of the
      // given class, and the quoted field name appears in that error message; if the inflated
      // layout lacks this id, binding the first row fails here instead of producing a null field
      // later.
      target.mHeaderImageView = finder.findRequiredViewAsType(source, R.id.adapter_my_content_list_header, "field 'mHeaderImageView'", CircleImageView.class);
      target.mNameTextView = finder.findRequiredViewAsType(source, R.id.adapter_my_content_list_name, "field 'mNameTextView'", TextView.class);
      target.mTimeTextView = finder.findRequiredViewAsType(source, R.id.adapter_my_content_list_time, "field 'mTimeTextView'", TextView.class);
      target.mSeeTextView = finder.findRequiredViewAsType(source, R.id.adapter_my_content_list_see_textView, "field 'mSeeTextView'", TextView.class);
      target.mLikeTextView = finder.findRequiredViewAsType(source, R.id.adapter_my_content_list_like_textView, "field 'mLikeTextView'", TextView.class);
      target.mCommentTextView = finder.findRequiredViewAsType(source, R.id.adapter_my_content_list_comment_textView, "field 'mCommentTextView'", TextView.class);
      target.mToLikeImageView = finder.findRequiredViewAsType(source, R.id.adapter_my_content_list_to_like_imageView, "field 'mToLikeImageView'", ImageView.class);
      target.mSecretTextView = finder.findRequiredViewAsType(source, R.id.adapter_my_content_list_secret_textView, "field 'mSecretTextView'", TextView.class);
      // These ids carry the feed-list prefix, yet they are required here as well, so the row
      // layout bound by the adapter must contain them or binding fails.
      target.mLeftCornerImageView = finder.findRequiredViewAsType(source, R.id.adapter_feed_list_content_left_corner_imageView, "field 'mLeftCornerImageView'", ImageView.class);
      target.mLeftRightBannerContentView = finder.findRequiredViewAsType(source, R.id.adapter_feed_list_content_left_right_banner, "field 'mLeftRightBannerContentView'", CardView.class);
      // findRequiredView returns a plain View with no type check, which matches the View-typed
      // fields it fills.
      target.mLeftRightBannerContentClickView = finder.findRequiredView(source, R.id.adapter_feed_list_content_left_right_banner_view, "field 'mLeftRightBannerContentClickView'");
      target.mLeftRightBannerContentTitleTextView = finder.findRequiredViewAsType(source, R.id.adapter_feed_list_content_left_right_banner_title, "field 'mLeftRightBannerContentTitleTextView'", TextView.class);
      target.mLeftRightBannerContentImageView = finder.findRequiredViewAsType(source, R.id.adapter_feed_list_content_left_right_banner_imageView, "field 'mLeftRightBannerContentImageView'", ImageView.class);
      target.mLeftRightBannerContentImageLayout = finder.findRequiredView(source, R.id.adapter_feed_list_content_left_right_banner_image_view, "field 'mLeftRightBannerContentImageLayout'");
      target.mLeftRightBannerContentDescTextView = finder.findRequiredViewAsType(source, R.id.adapter_feed_list_content_left_right_banner_desc, "field 'mLeftRightBannerContentDescTextView'", TextView.class);
      target.mLeftRightBannerTopVoteImageView = finder.findRequiredViewAsType(source, R.id.adapter_feed_list_content_left_right_banner_top_vote_imageView, "field 'mLeftRightBannerTopVoteImageView'", ImageView.class);
      target.mLeftRightBannerTopTopicImageView = finder.findRequiredViewAsType(source, R.id.adapter_feed_list_content_left_right_banner_top_topic_imageView, "field 'mLeftRightBannerTopTopicImageView'", ImageView.class);
      target.mLeftRightBannerTopTextView = finder.findRequiredViewAsType(source, R.id.adapter_feed_list_content_left_right_banner_top_textView, "field 'mLeftRightBannerTopTextView'", TextView.class);
      target.mLeftRightBannerBottomTextView = finder.findRequiredViewAsType(source, R.id.adapter_feed_list_content_left_right_banner_bottom, "field 'mLeftRightBannerBottomTextView'", TextView.class);
      target.mLeftRightBannerTingPlayImageView = finder.findRequiredViewAsType(source, R.id.adapter_feed_list_content_left_right_banner_ting_play_imageView, "field 'mLeftRightBannerTingPlayImageView'", ImageView.class);
      target.mLeftRightBannerMusicPlayImageView = finder.findRequiredViewAsType(source, R.id.adapter_feed_list_content_left_right_banner_music_play_imageView, "field 'mLeftRightBannerMusicPlayImageView'", ImageView.class);
      // The voice ids use the layout_voice_view prefix; each of them must also exist in the row
      // for binding to succeed.
      target.mVoiceView = finder.findRequiredView(source, R.id.layout_voice_view_voice_view, "field 'mVoiceView'");
      target.mVoiceStateImageView = finder.findRequiredViewAsType(source, R.id.layout_voice_view_voice_state_img, "field 'mVoiceStateImageView'", ImageView.class);
      target.mVoiceTimeTextView = finder.findRequiredViewAsType(source, R.id.layout_voice_view_voice_time_tx, "field 'mVoiceTimeTextView'", TextView.class);
      target.mVoiceWaveView = finder.findRequiredViewAsType(source, R.id.layout_voice_view_voice_wave_view, "field 'mVoiceWaveView'", WaveformView.class);
      target.mVoiceLineView = finder.findRequiredView(source, R.id.layout_voice_view_voice_line_view, "field 'mVoiceLineView'");
    }

    /**
     * Releases the holder's view references so the holder no longer keeps the row's views
     * reachable through these fields.
     */
    @Override public void unbind() {
      T target = this.target;
      // A second unbind call finds target null and throws instead of silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mHeaderImageView = null;
      target.mNameTextView = null;
      target.mTimeTextView = null;
      target.mSeeTextView = null;
      target.mLikeTextView = null;
      target.mCommentTextView = null;
      target.mToLikeImageView = null;
      target.mSecretTextView = null;
      target.mLeftCornerImageView = null;
      target.mLeftRightBannerContentView = null;
      target.mLeftRightBannerContentClickView = null;
      target.mLeftRightBannerContentTitleTextView = null;
      target.mLeftRightBannerContentImageView = null;
      target.mLeftRightBannerContentImageLayout = null;
      target.mLeftRightBannerContentDescTextView = null;
      target.mLeftRightBannerTopVoteImageView = null;
      target.mLeftRightBannerTopTopicImageView = null;
      target.mLeftRightBannerTopTextView = null;
      target.mLeftRightBannerBottomTextView = null;
      target.mLeftRightBannerTingPlayImageView = null;
      target.mLeftRightBannerMusicPlayImageView = null;
      target.mVoiceView = null;
      target.mVoiceStateImageView = null;
      target.mVoiceTimeTextView = null;
      target.mVoiceWaveView = null;
      target.mVoiceLineView = null;

      // Clearing target is what makes a repeated call hit the check above.
      this.target = null;
    }
  }
}
