/*
 * Binds the secret-chat dialog's views. bind casts the target and delegates to createUnbinder. The
 * unbinder's constructor looks up nine required views in source and assigns them to the dialog's
 * fields. Four of them (cancel, confirm, voice-state image and waveform) get debouncing listeners
 * that forward to the dialog's onClick. The unbinder keeps those four views so unbind can detach
 * their listeners before it clears every field and the target.
 */
package com.zennovia.client.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;
import com.zennovia.client.view.WaveView.WaveformView;

public class SecretTimeLineDialog$$ViewBinder<T extends SecretTimeLineDialog> implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    // The unchecked cast holds only for a SecretTimeLineDialog or a subclass; anything else throws
    // ClassCastException here.
    return this.createUnbinder(finder, (T) target, source);
  }

    /**
     * Separate from bind so a subclass can supply its own unbinder.
     */
    public Unbinder createUnbinder(Finder finder, T target, Object source){
        return new SecretTimeLineDialogUnbinder<>(target, finder, source);
    }

  /**
   * 解绑类
   */
  protected static class SecretTimeLineDialogUnbinder<T extends SecretTimeLineDialog> implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; null marks the bindings as already cleared.
     */
    protected T target;

      /**
       * This field and the three below each hold a view whose click listener this unbinder
       * installed, so unbind can remove it.
       */
      private View cancelView;
      private View sureView;
      private View voiceStateView;
      private View voiceWaveView;
      /**
       * 构造方法
       */
    protected SecretTimeLineDialogUnbinder(final T dialog, Finder finder, Object source) {
      target = dialog;

      dialog.mTitleTextView = finder.findRequiredViewAsType(source, R.id.dialog_timeline_secret_title_textView, "field 'mTitleTextView'", TextView.class);

        // If the id is missing from source, the description string appears in the error and names
        // both the field and the click method.
        View cancelTex = finder.findRequiredView(source, R.id.dialog_confirm_cancel_tx, "field 'mCancelTx' and method 'onClick'");
      dialog.mCancelTx = finder.castView(cancelTex, R.id.dialog_confirm_cancel_tx, "field 'mCancelTx'");
        cancelView = cancelTex;
        cancelTex.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick( View p0) {
                dialog.onClick(p0);
            }
        });

        View sureTex = finder.findRequiredView(source, R.id.dialog_confirm_sure_tx, "field 'mSureTx' and method 'onClick'");
      dialog.mSureTx = finder.castView(sureTex, R.id.dialog_confirm_sure_tx, "field 'mSureTx'");
        sureView = sureTex;
        sureTex.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick( View p0) {
                dialog.onClick(p0);
            }
        });

        // A later setOnClickListener on this same view replaces this listener, because a view
        // holds only one click listener; the dialog's voiceClick does exactly that when the item
        // has a voice clip.
        View voiceImage = finder.findRequiredView(source, R.id.layout_voice_view_voice_state_img, "field 'mVoiceStateImageView' and method 'onClick'");
      dialog.mVoiceStateImageView = finder.castView(voiceImage, R.id.layout_voice_view_voice_state_img, "field 'mVoiceStateImageView'");
        voiceStateView = voiceImage;
        voiceImage.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick( View p0) {
                dialog.onClick(p0);
            }
        });

      dialog.mVoiceTimeTextView = finder.findRequiredViewAsType(source, R.id.layout_voice_view_voice_time_tx, "field 'mVoiceTimeTextView'", TextView.class);

        // Waveform taps are forwarded to the dialog's onClick, which has no case for this id, so
        // they have no effect there.
        View voiceWave = finder.findRequiredView(source, R.id.layout_voice_view_voice_wave_view, "field 'mVoiceWaveView' and method 'onClick'");
      dialog.mVoiceWaveView = finder.castView(voiceWave, R.id.layout_voice_view_voice_wave_view, "field 'mVoiceWaveView'");
        voiceWaveView = voiceWave;
        voiceWave.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick( View p0) {
                dialog.onClick(p0);
            }
        });

      dialog.mDescTextView = finder.findRequiredViewAsType(source, R.id.dialog_timeline_secret_content_textView, "field 'mDescTextView'", TextView.class);

      dialog.mVoiceView = finder.findRequiredViewAsType(source, R.id.layout_voice_view_voice_view, "field 'mVoiceView'", RelativeLayout.class);

      // Plain findRequiredView with no type check, since the field is declared as View.
      dialog.mVoiceLineView = finder.findRequiredView(source, R.id.layout_voice_view_voice_line_view, "field 'mVoiceLineView'");
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second call throws because the first one nulled target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mTitleTextView = null;

      target.mCancelTx = null;

      target.mSureTx = null;

      target.mVoiceStateImageView = null;

      target.mVoiceTimeTextView = null;

      target.mVoiceWaveView = null;

      target.mDescTextView = null;

      target.mVoiceView = null;

      target.mVoiceLineView = null;

              // Detaching the listeners before dropping the references keeps the views from
              // holding the dialog through the anonymous listeners.
              cancelView.setOnClickListener(null);
              cancelView = null;
              sureView.setOnClickListener(null);
              sureView = null;
              voiceStateView.setOnClickListener(null);
              voiceStateView = null;
              voiceWaveView.setOnClickListener(null);
              voiceWaveView = null;
      this.target = null;
    }
  }
}
