/*
 * Binds the three view fields of an opus list row holder to views found by resource id, each cast
 * to its field type, and nulls them again on `unbind`. `bind` builds a `Binding` through
 * `createBinding`, and the constructor does all the lookups at once. Clearing the holder reference
 * makes a second `unbind` throw.
 */
package com.zennovia.client.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class OpusListAdapter$ViewHolder$$ViewBinder<T extends OpusListAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return createBinding(finder, target, source);
  }

  protected static class Binding<T extends OpusListAdapter.ViewHolder> implements Unbinder {
    protected T target;

    protected Binding(T target, Finder finder, Object source) {
      this.target = target;

      target.mType = finder.findRequiredViewAsType(source, R.id.adapter_opus_list_type, "field 'mType'", ImageView.class);
      target.mName = finder.findRequiredViewAsType(source, R.id.adapter_opus_list_name, "field 'mName'", TextView.class);
      target.mClickView = finder.findRequiredViewAsType(source, R.id.adapter_opus_list_view, "field 'mClickView'", LinearLayout.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // Fails if this binding was already cleared, because `target` is nulled at the end of the
      // first `unbind`.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mType = null;
      target.mName = null;
      target.mClickView = null;

      this.target = null;
    }
  }

  public Unbinder createBinding(Finder finder, T target, Object source) {
    return new Binding<T>(target, finder, source);
  }
}
