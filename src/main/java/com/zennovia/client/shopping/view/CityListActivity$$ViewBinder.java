/*
 * Binds CityListActivity's city list, back view and title text from the layout, and sends
 * back-view clicks to the activity's no-argument onClick. The unbinder does all lookups in its
 * constructor. It keeps the back view so unbind can remove that view's listener, and it throws if
 * unbind is called twice.
 */
package com.zennovia.client.shopping.view;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;

public class CityListActivity$$ViewBinder<T extends CityListActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        return createUnbinder(finder, target, source);
    }

    public Unbinder createUnbinder(Finder finder, T target, Object source) {
        return new CityListActivity$$ViewBinder.CityListActivityUnbinder<>(target, finder, source);
    }

    protected static class CityListActivityUnbinder<T extends CityListActivity> implements Unbinder {
        protected T target;
        private View viewBack;

        protected CityListActivityUnbinder(final T target, Finder finder, Object source) {
            this.target = target;
            target.mCityList = finder.findRequiredViewAsType(source, R.id.listView_city_list, "field 'mCityList'", ListView.class);
            // Fetched as a plain View, which matches the field's type. The same object receives
            // the debounced listener and is kept for unbind.
            View view = finder.findRequiredView(source, R.id.title_bar_back_view, "field 'mBackView' and method 'onClick'");
            target.mBackView = view;
            viewBack = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View doClickAction) {
                    target.onClick();
                }
            });
            target.mTitleTextView = finder.findRequiredViewAsType(source, R.id.title_bar_title_tx, "field 'mTitleTextView'", TextView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A null target means this unbinder was already used.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mCityList = null;
            target.mBackView = null;
            target.mTitleTextView = null;

            // Removing the listener drops its reference to the target.
            viewBack.setOnClickListener(null);
            viewBack = null;

            this.target = null;
        }
    }
}
