/*
 * Fills the view fields of a HomeRecommendAdapter.ViewHolder from a row layout and clears them
 * again, following Butter Knife's ViewBinder and Unbinder contract. bind hands off to
 * createUnbinder, which builds a ViewUnbinder, and every lookup runs inside that constructor, so
 * the holder is fully populated by the time bind returns. The ViewUnbinder keeps the holder as its
 * target until unbind nulls each field it set and then drops the target. bind must therefore come
 * before unbind, and unbind may run only once.
 */
package com.zennovia.client.adapter;

import android.support.v7.widget.CardView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;
import com.zennovia.client.view.WaveView.WaveformView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Typed on the holder class so the lookups below can assign straight into its package-visible
 * fields; T may be the holder itself or any subclass of it.
 */
public class HomeRecommendAdapter$ViewHolder$$ViewBinder<T extends
        HomeRecommendAdapter.ViewHolder> implements
        ViewBinder<T> {
    /**
     * Called with a Finder that can search source, which for this holder is the inflated row view
     * that the ViewHolder constructor passes to ButterKnife.bind.
     */
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // Returns the unbinder directly; the binding has already happened by the time this line
        // completes.
        return createUnbinder(finder, target, source);
    }

    /**
     * Builds the Unbinder that the caller keeps to clear the fields later; the lookups themselves
     * happen as a side effect of this construction.
     */
    public Unbinder
            createUnbinder(Finder finder, final T target, Object source) {
        return new ViewUnbinder<>(target, finder, source);
    }

    /**
     * Holds the bound holder between binding and unbinding; its constructor does all the binding
     * and unbind does all the clearing.
     */
    protected static class
            ViewUnbinder<T extends HomeRecommendAdapter.ViewHolder>
            implements Unbinder {
        /**
         * Non-null from construction until unbind runs; unbind treats null here as proof of an
         * earlier call.
         */
        protected T target;

        /**
         * Receives the target together with the finder and source given to bind; the finder and
         * source are used only during this constructor and are not kept.
         */
        protected
                ViewUnbinder(final T target, Finder finder, Object source) {
            // Stored before any lookup; if a lookup throws partway, this object is never returned
            // and the fields already assigned stay set on the holder.
            this.target = target;

            // Each required lookup searches source for the id and casts the view to the given
            // class. When the id is missing or the view has another type, Butter Knife throws, and
            // the quoted text only names the field in that error. Lookups run in a fixed order, so
            // the first absent id stops the rest.
            target.adapterHomeRecommendHeadImg =
                    finder.findRequiredViewAsType(source,
                            R.id.adapter_home_recommend_head_img,
                            "field 'adapterHomeRecommendHeadImg'",
                            CircleImageView.class);
            target.adapterHomeRecommendAuthorTx =
                    finder.findRequiredViewAsType(source,
                            R.id.adapter_home_recommend_author_tx,
                            "field 'adapterHomeRecommendAuthorTx'",
                            TextView.class);
            target.adapterHomeRecommendFromUserTx =
                    finder.findRequiredViewAsType(source,
                            R.id.adapter_home_recommend_from_user_tx,
                            "field 'adapterHomeRecommendFromUserTx'",
                            TextView.class);
            target.adapterHomeRecommendTypeTx =
                    finder.findRequiredViewAsType(source,
                            R.id.adapter_home_recommend_type_tx,
                            "field 'adapterHomeRecommendTypeTx'",
                            TextView.class);
            // This id ends in image_view, unlike the ImageView id on the next lookup, which ends
            // in imageView. It is fetched without a type and stored as a plain View: the container
            // that getView shows or hides together with the banner image.
            target.mLeftRightBannerContentImageLayout =
                    finder.findRequiredView(source,
                            R.id.adapter_feed_list_content_left_right_banner_image_view,
                            "field 'mLeftRightBannerContentImageLayout'");
            target.adapterFeedListContentLeftRightBannerImageView =
                    finder.findRequiredViewAsType(source,
                            R.id.adapter_feed_list_content_left_right_banner_imageView,
                            "field 'adapterFeedListContentLeftRightBannerImageView'",
                            ImageView.class);
            target.adapterFeedListContentLeftRightBannerMusicPlayImageView =
                    finder.findRequiredViewAsType(source,
                            R.id.adapter_feed_list_content_left_right_banner_music_play_imageView,
                            "field 'adapterFeedListContentLeftRightBannerMusicPlayImageView'",
                            ImageView.class);
            target.adapterFeedListContentLeftRightBannerTingPlayImageView =
                    finder.findRequiredViewAsType(source,
                            R.id.adapter_feed_list_content_left_right_banner_ting_play_imageView,
                            "field 'adapterFeedListContentLeftRightBannerTingPlayImageView'",
                            ImageView.class);
            target.adapterFeedListContentLeftRightBannerTopTextView =
                    finder.findRequiredViewAsType(source,
                            R.id.adapter_feed_list_content_left_right_banner_top_textView,
                            "field 'adapterFeedListContentLeftRightBannerTopTextView'",
                            TextView.class);
            target.adapterFeedListContentLeftRightBannerTopVoteImageView =
                    finder.findRequiredViewAsType(source,
                            R.id.adapter_feed_list_content_left_right_banner_top_vote_imageView,
                            "field 'adapterFeedListContentLeftRightBannerTopVoteImageView'",
                            ImageView.class);
            target.adapterFeedListContentLeftRightBannerTopTopicImageView =
                    finder.findRequiredViewAsType(source,
                            R.id.adapter_feed_list_content_left_right_banner_top_topic_imageView,
                            "field 'adapterFeedListContentLeftRightBannerTopTopicImageView'",
                            ImageView.class);
            target.adapterFeedListContentLeftRightBannerTop =
                    finder.findRequiredViewAsType(source,
                            R.id.adapter_feed_list_content_left_right_banner_top,
                            "field 'adapterFeedListContentLeftRightBannerTop'",
                            RelativeLayout.class);
            target.adapterFeedListContentLeftRightBannerBottom =
                    finder.findRequiredViewAsType(source,
                            R.id.adapter_feed_list_content_left_right_banner_bottom,
                            "field 'adapterFeedListContentLeftRightBannerBottom'",
                            TextView.class);
            target.adapterFeedListContentLeftRightBannerTitle =
                    finder.findRequiredViewAsType(source,
                            R.id.adapter_feed_list_content_left_right_banner_title,
                            "field 'adapterFeedListContentLeftRightBannerTitle'",
                            TextView.class);
            // The five voice lookups feed the voice section: state icon, duration text, waveform,
            // line view, and the container that getView hides when an item has no voice URL.
            target.layoutVoiceViewVoiceStateImg =
                    finder.findRequiredViewAsType(source,
                            R.id.layout_voice_view_voice_state_img,
                            "field 'layoutVoiceViewVoiceStateImg'",
                            ImageView.class);
            target.layoutVoiceViewVoiceTimeTx =
                    finder.findRequiredViewAsType(source,
                            R.id.layout_voice_view_voice_time_tx,
                            "field 'layoutVoiceViewVoiceTimeTx'",
                            TextView.class);
            target.layoutVoiceViewVoiceWaveView =
                    finder.findRequiredViewAsType(source,
                            R.id.layout_voice_view_voice_wave_view,
                            "field 'layoutVoiceViewVoiceWaveView'",
                            WaveformView.class);
            // Bound untyped like the banner image layout, because its field is declared as View;
            // getView swaps it with the waveform depending on which row was tapped last.
            target.layoutVoiceViewVoiceLineView =
                    finder.findRequiredView(source,
                            R.id.layout_voice_view_voice_line_view,
                            "field 'layoutVoiceViewVoiceLineView'");
            target.layoutVoiceViewVoiceView =
                    finder.findRequiredViewAsType(source,
                            R.id.layout_voice_view_voice_view,
                            "field 'layoutVoiceViewVoiceView'",
                            RelativeLayout.class);
            target.adapterFeedListContentLeftRightBannerDesc =
                    finder.findRequiredViewAsType(source,
                            R.id.adapter_feed_list_content_left_right_banner_desc,
                            "field 'adapterFeedListContentLeftRightBannerDesc'",
                            TextView.class);
            target.adapterFeedListContentLeftRightBannerView =
                    finder.findRequiredViewAsType(source,
                            R.id.adapter_feed_list_content_left_right_banner_view,
                            "field 'adapterFeedListContentLeftRightBannerView'",
                            RelativeLayout.class);
            // Still a required lookup, so the row layout must contain this card id or binding
            // fails.
            target.adapterFeedListContentLeftRightBanner =
                    finder.findRequiredViewAsType(source,
                            R.id.adapter_feed_list_content_left_right_banner,
                            "field 'adapterFeedListContentLeftRightBanner'",
                            CardView.class);
            target.adapterHomeRecommendViewCountTx =
                    finder.findRequiredViewAsType(source,
                            R.id.adapter_home_recommend_view_count_tx,
                            "field 'adapterHomeRecommendViewCountTx'",
                            TextView.class);
            target.adapterHomeRecommendLikeCountTx =
                    finder.findRequiredViewAsType(source,
                            R.id.adapter_home_recommend_like_count_tx,
                            "field 'adapterHomeRecommendLikeCountTx'",
                            TextView.class);
            target.adapterHomeRecommendLikeLayout =
                    finder.findRequiredViewAsType(source,
                            R.id.adapter_home_recommend_like_layout,
                            "field 'adapterHomeRecommendLikeLayout'",
                            LinearLayout.class);
            target.adapterHomeRecommendCommentCountTx =
                    finder.findRequiredViewAsType(source,
                            R.id.adapter_home_recommend_comment_count_tx,
                            "field 'adapterHomeRecommendCommentCountTx'",
                            TextView.class);
            target.adapterHomeRecommendLikeCountImageView =
                    finder.findRequiredViewAsType(source,
                            R.id.adapter_home_recommend_like_iv,
                            "field 'adapterHomeRecommendLikeCountImageView'",
                            ImageView.class);
            // This is the icon getView switches between the red and plain drawables and the one
            // doLike attaches the like request to.
            target.adapterHomeRecommendLikeImg =
                    finder.findRequiredViewAsType(source,
                            R.id.adapter_home_recommend_like_img,
                            "field 'adapterHomeRecommendLikeImg'",
                            ImageView.class);
            // Last lookup; getView sets this whole bottom strip INVISIBLE when an item's
            // hideBottom is 1.
            target.adapterHomeRecommendBottomView =
                    finder.findRequiredViewAsType(source,
                            R.id.adapter_home_recommend_bottom_view,
                            "field 'adapterHomeRecommendBottomView'",
                            RelativeLayout.class);
        }

        /**
         * Releases the holder's view references so a discarded row's views are no longer reachable
         * through this holder.
         */
        @Override
        public void unbind() {
            T target = this.target;
            // A second call finds target null and fails loudly instead of silently doing nothing.
            if (target == null) throw new
                    IllegalStateException("Bindings already cleared.");

            // Clears every field in the same order the constructor assigned them; any field added
            // to the lookups needs a matching null here.
            target.adapterHomeRecommendHeadImg = null;
            target.adapterHomeRecommendAuthorTx = null;
            target.adapterHomeRecommendFromUserTx = null;
            target.adapterHomeRecommendTypeTx = null;
            target.mLeftRightBannerContentImageLayout = null;
            target.adapterFeedListContentLeftRightBannerImageView =
                    null;
            target.adapterFeedListContentLeftRightBannerMusicPlayImageView =
                    null;
            target.adapterFeedListContentLeftRightBannerTingPlayImageView =
                    null;
            target.adapterFeedListContentLeftRightBannerTopTextView =
                    null;
            target.adapterFeedListContentLeftRightBannerTopVoteImageView =
                    null;
            target.adapterFeedListContentLeftRightBannerTopTopicImageView =
                    null;
            target.adapterFeedListContentLeftRightBannerTop = null;
            target.adapterFeedListContentLeftRightBannerBottom =
                    null;
            target.adapterFeedListContentLeftRightBannerTitle =
                    null;
            target.layoutVoiceViewVoiceStateImg = null;
            target.layoutVoiceViewVoiceTimeTx = null;
            target.layoutVoiceViewVoiceWaveView = null;
            target.layoutVoiceViewVoiceLineView = null;
            target.layoutVoiceViewVoiceView = null;
            target.adapterFeedListContentLeftRightBannerDesc =
                    null;
            target.adapterFeedListContentLeftRightBannerView =
                    null;
            target.adapterFeedListContentLeftRightBanner = null;
            target.adapterHomeRecommendViewCountTx = null;
            target.adapterHomeRecommendLikeCountTx = null;
            target.adapterHomeRecommendLikeLayout = null;
            target.adapterHomeRecommendCommentCountTx = null;
            target.adapterHomeRecommendLikeCountImageView = null;
            target.adapterHomeRecommendLikeImg = null;
            target.adapterHomeRecommendBottomView = null;

            // Dropping the target last both releases the holder and arms the guard above against
            // any further call.
            this.target = null;
        }
    }
}
