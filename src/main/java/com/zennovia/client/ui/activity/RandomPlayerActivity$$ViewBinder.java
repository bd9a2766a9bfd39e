/*
 * Wires RandomPlayerActivity's annotated fields to views in its layout and routes taps on eleven
 * of those views to its single onClick handler. bind only constructs an ActivityUnbinder, whose
 * constructor performs every lookup, cast and listener assignment in one pass. The unbinder keeps
 * its own references to the eleven clickable views so that unbind can detach their listeners after
 * it has already nulled the activity's fields. unbind works once per binding; a second call throws
 * because target is cleared at its end.
 */
package com.zennovia.client.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;
import com.zennovia.client.view.ResizeRelativeLayout;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * The type bound lets the binder accept RandomPlayerActivity or any subclass, since every field it
 * writes is declared there.
 */
public class RandomPlayerActivity$$ViewBinder<T extends RandomPlayerActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // No work is done here beyond construction; the returned Unbinder is the only way to release
    // the views and listeners later.
    return new ActivityUnbinder<>(target, finder, source);
  }

  /**
   * Holds the bound activity plus one field per clickable view, and is created anew for every bind
   * call.
   */
  protected static class ActivityUnbinder<T extends RandomPlayerActivity> implements Unbinder {
    /**
     * Non-null from construction until unbind finishes; unbind treats null as the sign that the
     * bindings were already cleared.
     */
    protected T target;

    /**
     * Each of these private view fields mirrors one clickable activity field, kept so its listener
     * can still be removed after the activity field is nulled.
     */
    private View closeView;

    private View pauseView;

    private View likeView;

    private View nextView;

    private View favoriteChannelView;

    private View tingChannelView;

    private View musicChannelView;

    private View openSendView;

    private View sendTagView;

    private View commentEditView;

    private View commentSendView;

    /**
     * Every findRequired call throws if the id is absent from source, naming the field through its
     * description string, so a layout missing any of these ids fails here at bind time rather than
     * later.
     */
    protected ActivityUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      view = finder.findRequiredView(source, R.id.activity_random_player_close_imageView, "field 'mCloseImageView' and method 'onClick'");
      // castView converts the found view to the field's declared type, reporting the field
      // description if the view is of another type.
      target.mCloseImageView = finder.castView(view, R.id.activity_random_player_close_imageView, "field 'mCloseImageView'");
      closeView = view;
      // DebouncingOnClickListener ignores further clicks that arrive before the main thread has
      // finished handling the current one, so a quick double tap calls onClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          // All eleven listeners call the same onClick, which tells the views apart by id.
          target.onClick(v);
        }
      });
      // Views without a click handler are found and type-checked in one call and are not kept by
      // the unbinder.
      target.mTimeTextView = finder.findRequiredViewAsType(source, R.id.activity_random_player_time_textView, "field 'mTimeTextView'", TextView.class);
      view = finder.findRequiredView(source, R.id.activity_random_player_pause_or_play_imageView, "field 'mPauseImageView' and method 'onClick'");
      target.mPauseImageView = finder.castView(view, R.id.activity_random_player_pause_or_play_imageView, "field 'mPauseImageView'");
      pauseView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.activity_random_player_like_textView, "field 'mLikeTextView' and method 'onClick'");
      target.mLikeTextView = finder.castView(view, R.id.activity_random_player_like_textView, "field 'mLikeTextView'");
      likeView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.mLampImageView = finder.findRequiredViewAsType(source, R.id.activity_random_player_lamp_imageView, "field 'mLampImageView'", ImageView.class);
      view = finder.findRequiredView(source, R.id.activity_random_player_next_imageView, "field 'mNextImageView' and method 'onClick'");
      target.mNextImageView = finder.castView(view, R.id.activity_random_player_next_imageView, "field 'mNextImageView'");
      nextView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.mNameTextView = finder.findRequiredViewAsType(source, R.id.activity_random_player_text_textView, "field 'mNameTextView'", TextView.class);
      target.mAuthorTextView = finder.findRequiredViewAsType(source, R.id.activity_random_player_author_textView, "field 'mAuthorTextView'", TextView.class);
      target.mSendActionView = finder.findRequiredView(source, R.id.activity_random_player_send_action_view, "field 'mSendActionView'");
      target.mNameView = finder.findRequiredView(source, R.id.activity_random_player_text_view, "field 'mNameView'");
      target.mChannelView = finder.findRequiredView(source, R.id.activity_random_player_channel_view, "field 'mChannelView'");
      view = finder.findRequiredView(source, R.id.activity_random_player_channel_favorite_view, "field 'mFavoriteChannelView' and method 'onClick'");
      // mFavoriteChannelView is declared as a plain View, so no cast is needed.
      target.mFavoriteChannelView = view;
      favoriteChannelView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.activity_random_player_channel_ting_view, "field 'mTingChannelView' and method 'onClick'");
      target.mTingChannelView = view;
      tingChannelView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.activity_random_player_channel_music_view, "field 'mMusicChannelView' and method 'onClick'");
      target.mMusicChannelView = view;
      musicChannelView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.activity_random_player_open_send_imageView, "field 'mOpenSendImageView' and method 'onClick'");
      target.mOpenSendImageView = finder.castView(view, R.id.activity_random_player_open_send_imageView, "field 'mOpenSendImageView'");
      openSendView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.activity_random_player_send_tag_textView, "field 'mSendTagTextView' and method 'onClick'");
      target.mSendTagTextView = finder.castView(view, R.id.activity_random_player_send_tag_textView, "field 'mSendTagTextView'");
      sendTagView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.mCommentView = finder.findRequiredView(source, R.id.activity_random_player_comment_view, "field 'mCommentView'");
      view = finder.findRequiredView(source, R.id.activity_random_player_comment_editText, "field 'mCommentEditView' and method 'onClick'");
      target.mCommentEditView = finder.castView(view, R.id.activity_random_player_comment_editText, "field 'mCommentEditView'");
      commentEditView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.activity_random_player_send_textView, "field 'mCommentSendTextView' and method 'onClick'");
      target.mCommentSendTextView = finder.castView(view, R.id.activity_random_player_send_textView, "field 'mCommentSendTextView'");
      commentSendView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.mCircleBackgroundImageView = finder.findRequiredViewAsType(source, R.id.activity_random_player_circle_imageView, "field 'mCircleBackgroundImageView'", ImageView.class);
      // The layout element must be a ResizeRelativeLayout, because the activity registers its
      // resize listener on this field.
      target.mRandomPlayView = finder.findRequiredViewAsType(source, R.id.activity_random_player_view, "field 'mRandomPlayView'", ResizeRelativeLayout.class);
      target.mActionView = finder.findRequiredView(source, R.id.activity_random_player_action_view, "field 'mActionView'");
      // IDanmakuView is an interface, so this check passes for any view class that implements it.
      target.mDanmakuView = finder.findRequiredViewAsType(source, R.id.activity_random_player_danmakuView, "field 'mDanmakuView'", IDanmakuView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Guards against a second unbind; without it the listener removal below would dereference
      // fields already set to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // After this block the activity holds no reference to any bound view.
      target.mCloseImageView = null;
      target.mTimeTextView = null;
      target.mPauseImageView = null;
      target.mLikeTextView = null;
      target.mLampImageView = null;
      target.mNextImageView = null;
      target.mNameTextView = null;
      target.mAuthorTextView = null;
      target.mSendActionView = null;
      target.mNameView = null;
      target.mChannelView = null;
      target.mFavoriteChannelView = null;
      target.mTingChannelView = null;
      target.mMusicChannelView = null;
      target.mOpenSendImageView = null;
      target.mSendTagTextView = null;
      target.mCommentView = null;
      target.mCommentEditView = null;
      target.mCommentSendTextView = null;
      target.mCircleBackgroundImageView = null;
      target.mRandomPlayView = null;
      target.mActionView = null;
      target.mDanmakuView = null;

      // Removing each listener drops the view's reference to an anonymous listener that captures
      // target, so a retained view cannot keep the activity reachable.
      closeView.setOnClickListener(null);
      closeView = null;
      pauseView.setOnClickListener(null);
      pauseView = null;
      likeView.setOnClickListener(null);
      likeView = null;
      nextView.setOnClickListener(null);
      nextView = null;
      favoriteChannelView.setOnClickListener(null);
      favoriteChannelView = null;
      tingChannelView.setOnClickListener(null);
      tingChannelView = null;
      musicChannelView.setOnClickListener(null);
      musicChannelView = null;
      openSendView.setOnClickListener(null);
      openSendView = null;
      sendTagView.setOnClickListener(null);
      sendTagView = null;
      commentEditView.setOnClickListener(null);
      commentEditView = null;
      commentSendView.setOnClickListener(null);
      commentSendView = null;

      // Cleared last so that the guard at the top of unbind rejects any later call.
      this.target = null;
    }
  }
}
