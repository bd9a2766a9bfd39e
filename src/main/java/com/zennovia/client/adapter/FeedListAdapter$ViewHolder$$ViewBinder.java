/*
 * Fills the view fields of a FeedListAdapter.ViewHolder from a row view and later clears them.
 * bind hands off to createUnbinder, which builds a FeedViewUnbinder. That constructor looks up
 * each field's view by id in source through the Finder and assigns it to the target. The returned
 * Unbinder keeps the target, and its unbind sets every field it assigned back to null; calling
 * unbind a second time throws. All lookups run in the constructor, so the fields can be used as
 * soon as bind returns.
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
 * The bound type can be ViewHolder or any subclass of it, because only the fields declared on
 * ViewHolder are touched.
 */
public class FeedListAdapter$ViewHolder$$ViewBinder<T extends FeedListAdapter.ViewHolder> implements ViewBinder<T> {
    @Override
    @SuppressWarnings("unchecked")
    public Unbinder bind(final Finder finder, final T target, Object source) {
        // Does no binding itself. All the work happens in the object that createUnbinder returns,
        // so overriding createUnbinder changes what bind does.
        return createUnbinder(finder, target, source);
    }

    /**
     * Public and non-final, so a subclass can return its own FeedViewUnbinder subclass, which can
     * reach the protected constructor and the target field.
     */
    public Unbinder createUnbinder(Finder finder, T target, Object source) {
        return new FeedViewUnbinder<>(target, finder, source);
    }

    protected static class FeedViewUnbinder<T extends FeedListAdapter.ViewHolder> implements Unbinder {
        /**
         * The holder whose fields were filled. unbind uses it to clear those same fields, then
         * sets it to null to mark the bindings as released.
         */
        protected T target;

        /**
         * Each findRequiredView call throws when source has no view with that id. The AsType form
         * also throws when the view is not an instance of the given class. If a lookup fails
         * partway through, the fields assigned before it stay set.
         */
        protected FeedViewUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            // The quoted field name is used only to build the error message of a failed lookup; it
            // does not decide which field receives the view.
            target.mHeaderImageView = finder.findRequiredViewAsType(source, R.id.adapter_feed_list_header, "field 'mHeaderImageView'", CircleImageView.class);
            target.mNameTextView = finder.findRequiredViewAsType(source, R.id.adapter_feed_list_name, "field 'mNameTextView'", TextView.class);
            target.mActionTextView = finder.findRequiredViewAsType(source, R.id.adapter_feed_list_action, "field 'mActionTextView'", TextView.class);
            target.mTimeTextView = finder.findRequiredViewAsType(source, R.id.adapter_feed_list_time, "field 'mTimeTextView'", TextView.class);
            target.mActionByOtherNameTextView = finder.findRequiredViewAsType(source, R.id.adapter_feed_list_action_by_other_name_textView, "field 'mActionByOtherNameTextView'", TextView.class);
            target.mActionByOtherOperationTextView = finder.findRequiredViewAsType(source, R.id.adapter_feed_list_action_by_other_operation_textView, "field 'mActionByOtherOperationTextView'", TextView.class);
            // Fields typed as plain View use findRequiredView, which returns the view without any
            // type check.
            target.mActionByOtherView = finder.findRequiredView(source, R.id.adapter_feed_list_action_by_other_view, "field 'mActionByOtherView'");
            target.mLeftCornerImageView = finder.findRequiredViewAsType(source, R.id.adapter_feed_list_content_left_corner_imageView, "field 'mLeftCornerImageView'", ImageView.class);
            target.mBottomActionView = finder.findRequiredView(source, R.id.adapter_feed_list_user_action_view, "field 'mBottomActionView'");
            target.mSeeTextView = finder.findRequiredViewAsType(source, R.id.adapter_feed_list_see_textView, "field 'mSeeTextView'", TextView.class);
            target.mLikeTextView = finder.findRequiredViewAsType(source, R.id.adapter_feed_list_like_textView, "field 'mLikeTextView'", TextView.class);
            target.mCommentTextView = finder.findRequiredViewAsType(source, R.id.adapter_feed_list_comment_textView, "field 'mCommentTextView'", TextView.class);
            target.mToLikeImageView = finder.findRequiredViewAsType(source, R.id.adapter_feed_list_to_like_imageView, "field 'mToLikeImageView'", ImageView.class);
            target.mRightCornerTextView = finder.findRequiredViewAsType(source, R.id.adapter_feed_list_right_corner_textView, "field 'mRightCornerTextView'", TextView.class);
            target.mActonView = finder.findRequiredView(source, R.id.adapter_feed_list_action_view, "field 'mActonView'");
            target.mLeftRightBannerContentView = finder.findRequiredViewAsType(source, R.id.adapter_feed_list_content_left_right_banner, "field 'mLeftRightBannerContentView'", CardView.class);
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
            // The voice ids belong to a layout_voice_view layout but are searched in the same
            // source, so that layout must sit inside the row view for these lookups to succeed.
            target.mVoiceView = finder.findRequiredView(source, R.id.layout_voice_view_voice_view, "field 'mVoiceView'");
            target.mVoiceStateImageView = finder.findRequiredViewAsType(source, R.id.layout_voice_view_voice_state_img, "field 'mVoiceStateImageView'", ImageView.class);
            target.mVoiceTimeTextView = finder.findRequiredViewAsType(source, R.id.layout_voice_view_voice_time_tx, "field 'mVoiceTimeTextView'", TextView.class);
            // The view found here must be a WaveformView or a subclass of it, or the typed lookup
            // throws.
            target.mVoiceWaveView = finder.findRequiredViewAsType(source, R.id.layout_voice_view_voice_wave_view, "field 'mVoiceWaveView'", WaveformView.class);
            target.mVoiceLineView = finder.findRequiredView(source, R.id.layout_voice_view_voice_line_view, "field 'mVoiceLineView'");
        }

        @Override
        public void unbind() {
            // Copied to a local so the null check and all the assignments below work on one
            // reference.
            T target = this.target;
            // Guards against a second call: after the first unbind, target is null, so calling
            // again throws instead of quietly doing nothing.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            // Clears the same set of fields the constructor filled, dropping the holder's
            // references to the row's views.
            target.mHeaderImageView = null;
            target.mNameTextView = null;
            target.mActionTextView = null;
            target.mTimeTextView = null;
            target.mActionByOtherNameTextView = null;
            target.mActionByOtherOperationTextView = null;
            target.mActionByOtherView = null;
            target.mLeftCornerImageView = null;
            target.mBottomActionView = null;
            target.mSeeTextView = null;
            target.mLikeTextView = null;
            target.mCommentTextView = null;
            target.mToLikeImageView = null;
            target.mRightCornerTextView = null;
            target.mActonView = null;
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

            // Done last, after every field is cleared; this is what makes a later unbind reach the
            // exception above.
            this.target = null;
        }
    }
}
