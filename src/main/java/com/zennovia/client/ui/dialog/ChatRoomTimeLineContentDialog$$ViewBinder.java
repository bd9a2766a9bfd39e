/*
 * ButterKnife binder for ChatRoomTimeLineContentDialog. bind finds eleven views in source and
 * assigns them to the dialog's fields. Four of them, the voice state image, wave view, close icon
 * and report icon, also get click listeners that forward to the dialog's onClick. The unbinder
 * keeps its own references to those four views so unbind can clear their listeners after nulling
 * the dialog's fields. Every lookup is required, so a layout missing any of these ids fails during
 * bind.
 */
package com.zennovia.client.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class ChatRoomTimeLineContentDialog$$ViewBinder<T extends ChatRoomTimeLineContentDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new ChatRoomUnbinder<T>(target, finder, source);
  }

  protected static class ChatRoomUnbinder<T extends ChatRoomTimeLineContentDialog> implements Unbinder {
    protected T target;

    private View voiceStateView;

    private View voiceWaveView;

    private View closeView;

    private View reportView;

    protected ChatRoomUnbinder(final T target, final Finder finder, Object source) {
      this.target = target;

      View view;
      // Views with a click binding use findRequiredView and then castView, because the untyped
      // View is also kept for unbind. The type check happens in castView.
      view = finder.findRequiredView(source, R.id.layout_voice_view_voice_state_img, "field 'mVoiceStateImageView' and method 'onClick'");
      target.mVoiceStateImageView = finder.castView(view, R.id.layout_voice_view_voice_state_img, "field 'mVoiceStateImageView'");
      voiceStateView = view;
      // Debounced, so rapid repeat taps on the voice state image reach onClick once.
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      // Views with no click binding are found and type-checked in a single call, and nothing is
      // kept for unbind.
      target.mVoiceTimeTextView = finder.findRequiredViewAsType(source, R.id.layout_voice_view_voice_time_tx, "field 'mVoiceTimeTextView'", TextView.class);
      view = finder.findRequiredView(source, R.id.layout_voice_view_voice_wave_view, "field 'mVoiceWaveView' and method 'onClick'");
      target.mVoiceWaveView = finder.castView(view, R.id.layout_voice_view_voice_wave_view, "field 'mVoiceWaveView'");
      voiceWaveView = view;
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.mDescTextView = finder.findRequiredViewAsType(source, R.id.dialog_timeline_chat_content_textView, "field 'mDescTextView'", TextView.class);
      target.mVoiceView = finder.findRequiredViewAsType(source, R.id.layout_voice_view_voice_view, "field 'mVoiceView'", RelativeLayout.class);
      // The field is a plain View, so no cast is needed.
      target.mVoiceLineView = finder.findRequiredView(source, R.id.layout_voice_view_voice_line_view, "field 'mVoiceLineView'");
      target.mCoverImageView = finder.findRequiredViewAsType(source, R.id.dialog_timeline_chat_image_imageView, "field 'mCoverImageView'", ImageView.class);
      view = finder.findRequiredView(source, R.id.dialog_timeline_chat_content_close_imageView, "field 'mCloseImageView' and method 'onClick'");
      target.mCloseImageView = finder.castView(view, R.id.dialog_timeline_chat_content_close_imageView, "field 'mCloseImageView'");
      closeView = view;
      // The close and report icons forward to the same onClick, which tells them apart by view id.
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.dialog_timeline_chat_content_report_imageView, "field 'mReportImageView' and method 'onClick'");
      target.mReportImageView = finder.castView(view, R.id.dialog_timeline_chat_content_report_imageView, "field 'mReportImageView'");
      reportView = view;
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.mContentTextScrollView = finder.findRequiredViewAsType(source, R.id.dialog_timeline_chat_content_text_scrollView, "field 'mContentTextScrollView'", ScrollView.class);
      target.mContentImageScrollView = finder.findRequiredViewAsType(source, R.id.dialog_timeline_chat_content_image_scrollView, "field 'mContentImageScrollView'", ScrollView.class);
    }

    @Override
    public void unbind() {
      // target doubles as the bound flag. It is nulled last, so a second unbind throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // All eleven fields set in the constructor are cleared, including those without listeners.
      target.mVoiceStateImageView = null;
      target.mVoiceTimeTextView = null;
      target.mVoiceWaveView = null;
      target.mDescTextView = null;
      target.mVoiceView = null;
      target.mVoiceLineView = null;
      target.mCoverImageView = null;
      target.mCloseImageView = null;
      target.mReportImageView = null;
      target.mContentTextScrollView = null;
      target.mContentImageScrollView = null;

      // Listener removal uses the unbinder's own view references, because the dialog's fields are
      // already null at this point.
      voiceStateView.setOnClickListener(null);
      voiceStateView = null;
      voiceWaveView.setOnClickListener(null);
      voiceWaveView = null;
      closeView.setOnClickListener(null);
      closeView = null;
      reportView.setOnClickListener(null);
      reportView = null;

      target = null;
    }
  }
}
