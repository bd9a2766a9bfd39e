/*
 * Binds the ten view fields of a timeline row holder to views looked up by resource id, and clears
 * them again. `bind` hands off to `createBinding`, whose `Binding` constructor does every lookup
 * at once. Each lookup passes the field's name as a description string, and all but one also cast
 * the found view to the field's type. `unbind` nulls each field and then drops the holder
 * reference, so a `Binding` can be cleared only once.
 */
package com.zennovia.client.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;
import com.zennovia.client.view.WaveView.WaveformView;

import de.hdodenhof.circleimageview.CircleImageView;

public class NewTimeLineAdapter$ViewHolder$$ViewBinder<T extends NewTimeLineAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return createBinding(finder, target, source);
  }

  /**
   * Keeps the bound holder until `unbind` runs. A null `target` marks a binding that is already
   * cleared.
   */
  protected static class Binding<T extends NewTimeLineAdapter.ViewHolder> implements Unbinder {
    protected T target;

    protected Binding(T target, Finder finder, Object source) {
      this.target = target;

      target.adapterTimelineCoverImg = finder.findRequiredViewAsType(source, R.id.adapter_timeline_cover_img, "field 'adapterTimelineCoverImg'", ImageView.class);
      target.adapterTimelineVoiceStateImg = finder.findRequiredViewAsType(source, R.id.adapter_timeline_voice_state_img, "field 'adapterTimelineVoiceStateImg'", ImageView.class);
      target.adapterTimelineVoiceWaveView = finder.findRequiredViewAsType(source, R.id.adapter_timeline_voice_wave_view, "field 'adapterTimelineVoiceWaveView'", WaveformView.class);
      // The voice line field is declared as a plain `View`, so it is looked up without a type
      // cast.
      target.adapterTimelineVoiceLineView = finder.findRequiredView(source, R.id.adapter_timeline_voice_line_view, "field 'adapterTimelineVoiceLineView'");
      target.adapterTimelineVoiceTimeTx = finder.findRequiredViewAsType(source, R.id.adapter_timeline_voice_time_tx, "field 'adapterTimelineVoiceTimeTx'", TextView.class);
      target.adapterTimelineVoiceView = finder.findRequiredViewAsType(source, R.id.adapter_timeline_voice_view, "field 'adapterTimelineVoiceView'", RelativeLayout.class);
      target.adapterTimelineContentTx = finder.findRequiredViewAsType(source, R.id.adapter_timeline_content_tx, "field 'adapterTimelineContentTx'", TextView.class);
      target.adapterTimelineHeaderImg = finder.findRequiredViewAsType(source, R.id.adapter_timeline_header_img, "field 'adapterTimelineHeaderImg'", CircleImageView.class);
      target.adapterTimelineLikeImg = finder.findRequiredViewAsType(source, R.id.adapter_timeline_like_img, "field 'adapterTimelineLikeImg'", ImageView.class);
      target.adapterSecretTagImg = finder.findRequiredViewAsType(source, R.id.adapter_timeline_secret_tag_img, "field 'adapterSecretTagImg'", ImageView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A second `unbind` on the same `Binding` fails here, because the reference below has
      // already been set to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.adapterTimelineCoverImg = null;
      target.adapterTimelineVoiceStateImg = null;
      target.adapterTimelineVoiceWaveView = null;
      target.adapterTimelineVoiceLineView = null;
      target.adapterTimelineVoiceTimeTx = null;
      target.adapterTimelineVoiceView = null;
      target.adapterTimelineContentTx = null;
      target.adapterTimelineHeaderImg = null;
      target.adapterTimelineLikeImg = null;
      target.adapterSecretTagImg = null;

      // Dropping the reference lets the holder be collected and turns any later `unbind` call into
      // the exception above.
      this.target = null;
    }
  }

  /**
   * `bind` goes through this method, so every binding is a new `Binding` built for the given
   * target and source.
   */
  public Unbinder createBinding(Finder finder, T target, Object source) {
    return new Binding<T>(target, finder, source);
  }
}
