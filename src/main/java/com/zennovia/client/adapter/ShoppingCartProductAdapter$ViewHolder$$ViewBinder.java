/*
 * Binds the seven view fields of a cart product row holder from a layout source, and clears them
 * again later. bind passes straight to createUnbinder. The unbinder's constructor finds each view
 * by resource id through the Finder, casting to ImageView or TextView where a field needs it. The
 * unbinder keeps the target so that unbind can null every field it set. Each binding can be
 * unbound once, because unbind clears the stored target.
 */
package com.zennovia.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class ShoppingCartProductAdapter$ViewHolder$$ViewBinder<T extends ShoppingCartProductAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  /**
   * All lookups happen in the unbinder's constructor, so the returned object already holds a fully
   * bound target.
   */
  public Unbinder createUnbinder(Finder finder,  T target, Object source) {
    return new ProductViewHolderUnbinder<>(target, finder, source);
  }

  protected static class ProductViewHolderUnbinder<T extends ShoppingCartProductAdapter.ViewHolder> implements Unbinder {
    protected T target;

    protected ProductViewHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // These are ButterKnife's required lookups: they throw when the id is absent, and the quoted
      // field name goes into the message.
      target.mProductView = finder.findRequiredView(source, R.id.adapter_shopping_cart_product, "field 'mProductView'");
      target.mSelectImageView = finder.findRequiredViewAsType(source, R.id.adapter_shopping_cart_product_select, "field 'mSelectImageView'", ImageView.class);
      target.mProductImageView = finder.findRequiredViewAsType(source, R.id.adapter_shopping_cart_product_imageView, "field 'mProductImageView'", ImageView.class);
      target.mProductNameTextView = finder.findRequiredViewAsType(source, R.id.adapter_shopping_cart_product_name_textView, "field 'mProductNameTextView'", TextView.class);
      target.mProductStyleTextView = finder.findRequiredViewAsType(source, R.id.adapter_shopping_cart_product_style_textView, "field 'mProductStyleTextView'", TextView.class);
      target.mProductPriceTextView = finder.findRequiredViewAsType(source, R.id.adapter_shopping_cart_product_price_textView, "field 'mProductPriceTextView'", TextView.class);
      target.mProductCountTextView = finder.findRequiredViewAsType(source, R.id.adapter_shopping_cart_product_count_textView, "field 'mProductCountTextView'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind on the same binding throws here rather than passing silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mProductView = null;
      target.mSelectImageView = null;
      target.mProductImageView = null;
      target.mProductNameTextView = null;
      target.mProductStyleTextView = null;
      target.mProductPriceTextView = null;
      target.mProductCountTextView = null;

      // Dropping the reference marks this binding as spent and releases the holder.
      this.target = null;
    }
  }
}
