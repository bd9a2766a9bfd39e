/*
 * Finds each view of a chat-room row by resource id inside the source and stores it in the
 * matching field of the holder, then clears those fields again on unbind. bind hands the work to
 * ViewHolderUnbinder, whose constructor does every lookup at once, so the holder's fields are
 * usable as soon as bind returns. The returned unbinder is the only object that can clear them,
 * and it can do so a single time.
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

import pl.droidsonroids.gif.GifImageView;

public class HomeChatRoomListRecycleAdapter$ViewHolder$$ViewBinder<T extends HomeChatRoomListRecycleAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder keeps the target, so whoever wants to release the views later must retain it.
    return new ViewHolderUnbinder<>(target, finder, source);
  }

  protected static class ViewHolderUnbinder<T extends HomeChatRoomListRecycleAdapter.ViewHolder> implements Unbinder {
    protected T target;

    protected ViewHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup is a required one: the quoted field name is what the finder reports if the id
      // is missing from the row or the view has another type.
      target.avatarImageView = finder.findRequiredViewAsType(source, R.id.adapter_home_chat_room_avatar_imageView, "field 'avatarImageView'", CircleImageView.class);
      target.nameTextView = finder.findRequiredViewAsType(source, R.id.adapter_home_chat_room_name_textView, "field 'nameTextView'", TextView.class);
      target.contentTextView = finder.findRequiredViewAsType(source, R.id.adapter_home_chat_room_content_textView, "field 'contentTextView'", TextView.class);
      target.voiceStateImageView = finder.findRequiredViewAsType(source, R.id.layout_voice_view_voice_state_img, "field 'voiceStateImageView'", ImageView.class);
      target.voiceWaveView = finder.findRequiredViewAsType(source, R.id.layout_voice_view_voice_wave_view, "field 'voiceWaveView'", WaveformView.class);
      // voiceLineView and chatRoomView are plain View fields, so they are fetched without a type
      // check.
      target.voiceLineView = finder.findRequiredView(source, R.id.layout_voice_view_voice_line_view, "field 'voiceLineView'");
      target.voiceTimeTextView = finder.findRequiredViewAsType(source, R.id.layout_voice_view_voice_time_tx, "field 'voiceTimeTextView'", TextView.class);
      target.voiceView = finder.findRequiredViewAsType(source, R.id.layout_voice_view_voice_view, "field 'voiceView'", RelativeLayout.class);
      target.chatRoomView = finder.findRequiredView(source, R.id.adapter_home_chat_room_view, "field 'chatRoomView'");
      target.statusTextView = finder.findRequiredViewAsType(source, R.id.adapter_home_chat_room_status_textView, "field 'statusTextView'", TextView.class);
      target.statusImageView = finder.findRequiredViewAsType(source, R.id.adapter_home_chat_room_status_imageView, "field 'statusImageView'", ImageView.class);
      target.gifImageView = finder.findRequiredViewAsType(source, R.id.adapter_home_chat_room_avatar_gif, "field 'gifImageView'", GifImageView.class);
      target.plusImageView = finder.findRequiredViewAsType(source, R.id.adapter_home_feed_list_header_plus_imageView, "field 'plusImageView'", ImageView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A null target means unbind already ran, so a second call fails here instead of silently
      // doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.avatarImageView = null;
      target.nameTextView = null;
      target.contentTextView = null;
      target.voiceStateImageView = null;
      target.voiceWaveView = null;
      target.voiceLineView = null;
      target.voiceTimeTextView = null;
      target.voiceView = null;
      target.chatRoomView = null;
      target.statusTextView = null;
      target.statusImageView = null;
      target.gifImageView = null;
      target.plusImageView = null;

      // Dropping the target last arms the check above and releases the unbinder's reference to the
      // holder.
      this.target = null;
    }
  }
}
