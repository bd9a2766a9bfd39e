/*
 * Binds the address screen's views into the fields of an AddressActivity and sends clicks on three
 * of them to its onClick, and later undoes all of it. bind casts the target and passes it to
 * createUnbinder, which builds an AddressBinding. The AddressBinding constructor looks up each
 * view by id in source and writes it into the activity's package-visible fields. It also keeps the
 * three clickable views so that unbind can detach their listeners. unbind clears everything and
 * then nulls its own target, so a second call throws.
 */
package com.zennovia.client.shopping.view;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class AddressActivity$$ViewBinder<T extends com.zennovia.client.shopping.view.AddressActivity> implements ViewBinder {
  @Override
  @SuppressWarnings("unchecked")
  public Unbinder bind(final Finder finder, final Object target, Object source) {
    return createUnbinder(finder, (T) target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new AddressBinding<>(target, finder, source);
  }

  protected static class AddressBinding<T extends com.zennovia.client.shopping.view.AddressActivity> implements Unbinder {
    protected T target;

    /**
     * These three views are held only so that unbind can remove the click listeners that the
     * constructor attached.
     */
    private View backView;

    private View rightView;

    private View selectView;

    protected AddressBinding(final T target, Finder finder, Object source) {
      this.target = target;

      target.addressNameEt = finder.findRequiredViewAsType(source, R.id.address_name_et, "field 'addressNameEt'", EditText.class);
      target.addressPhoneEt = finder.findRequiredViewAsType(source, R.id.address_phone_et, "field 'addressPhoneEt'", EditText.class);
      // findRequiredView followed by castView is used instead of findRequiredViewAsType because
      // the raw View is also needed here to attach a listener. The description string names both
      // the field and the method so that a missing-view error says which binding failed.
      View view = finder.findRequiredView(source, R.id.address_info_select, "field 'addressSelect' and method 'onClick'");
      target.addressSelect = finder.castView(view, R.id.address_info_select, "field 'addressSelect'");
      this.selectView = view;
      // ButterKnife's DebouncingOnClickListener ignores further taps until the main thread has
      // handled the current one, so a quick double tap does not reach onClick twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.addressInfoEt = finder.findRequiredViewAsType(source, R.id.address_info_et, "field 'addressInfoEt'", EditText.class);
      view = finder.findRequiredView(source, R.id.title_bar_back_view, "field 'titleBarBackView' and method 'onClick'");
      // titleBarBackView is declared as a plain View, so it is assigned without a cast.
      target.titleBarBackView = view;
      this.backView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.titleBarTitleTx = finder.findRequiredViewAsType(source, R.id.title_bar_title_tx, "field 'titleBarTitleTx'", TextView.class);
      view = finder.findRequiredView(source, R.id.title_bar_right_tx, "field 'titleBarRightTx' and method 'onClick'");
      target.titleBarRightTx = finder.castView(view, R.id.title_bar_right_tx, "field 'titleBarRightTx'");
      this.rightView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.titleBarLayout = finder.findRequiredViewAsType(source, R.id.title_bar_layout, "field 'titleBarLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target marks bindings that were already released, so calling unbind twice fails
      // here instead of touching cleared fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.addressNameEt = null;
      target.addressPhoneEt = null;
      target.addressSelect = null;
      target.addressInfoEt = null;
      target.titleBarBackView = null;
      target.titleBarTitleTx = null;
      target.titleBarRightTx = null;
      target.titleBarLayout = null;

      // Removing the listeners drops the references that the anonymous listeners hold back to the
      // activity.
      this.selectView.setOnClickListener(null);
      this.selectView = null;
      this.backView.setOnClickListener(null);
      this.backView = null;
      this.rightView.setOnClickListener(null);
      this.rightView = null;

      // Nulling target last also arms the already-cleared check at the top of unbind.
      this.target = null;
    }
  }
}
