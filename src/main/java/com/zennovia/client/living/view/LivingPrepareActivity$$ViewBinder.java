/*
 * Binds the prepare activity's layout views to its fields and routes clicks to its onClick. bind
 * creates an unbinder whose constructor looks up each required view by id, casts it into the
 * matching target field, and for six clickable views keeps a private reference and installs a
 * debouncing listener. unbind reverses this: it nulls every target field, removes the six
 * listeners and drops the target, so a second call throws.
 */
package com.zennovia.client.living.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;
import com.zennovia.client.view.LoadMoreListView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * T is bounded by the activity, so the same binder also serves its subclasses.
 */
public class LivingPrepareActivity$$ViewBinder<T extends LivingPrepareActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return createUnbinder(finder, target, source);
    }

    /**
     * Kept apart from bind and overridable, so a subclass binder can supply its own unbinder.
     */
    public Unbinder createUnbinder(Finder finder, T target, Object source) {
        return new PrepareActivityUnbinder<>(target, finder, source);
    }

    /**
     * Holds the target and the six click-wired views so that unbind can detach their listeners
     * later. A null target marks an unbinder that has already been used.
     */
    protected static class PrepareActivityUnbinder<T extends LivingPrepareActivity> implements Unbinder {
        private View backView;
        private View gotoRoomView;
        private View headView;
        private View nameView;
        private View reloadView;
        private View shareView;
        protected T target;

        protected PrepareActivityUnbinder(final T target, Finder finder, Object source) {
            this.target = target;
            // findRequiredView throws if source has no view with this id, and the description
            // string names the field and method in that error. The listener is a
            // DebouncingOnClickListener, which drops clicks that follow too closely, and each one
            // forwards to target.onClick.
            View view = finder.findRequiredView(source, R.id.activity_prepare_living_share_imageView, "field 'mShareImageView' and method 'onClick'");
            // castView checks the view's type and names the field in the error if the cast fails.
            target.mShareImageView = (ImageView) finder.castView(view, R.id.activity_prepare_living_share_imageView, "field 'mShareImageView'");
            this.shareView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.activity_prepare_living_back_view, "field 'mBackView' and method 'onClick'");
            target.mBackView = (ImageView) finder.castView(view, R.id.activity_prepare_living_back_view, "field 'mBackView'");
            this.backView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            // Views without a click handler use findRequiredViewAsType, which finds and casts in
            // one step; the unbinder keeps no reference to them.
            target.mLightImageView = finder.findRequiredViewAsType(source, R.id.activity_prepare_living_light_imageView, "field 'mLightImageView'", ImageView.class);
            view = finder.findRequiredView(source, R.id.activity_prepare_living_head_imageView, "field 'mHeadImageView' and method 'onClick'");
            target.mHeadImageView = (CircleImageView) finder.castView(view, R.id.activity_prepare_living_head_imageView, "field 'mHeadImageView'");
            this.headView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.activity_prepare_living_name_textView, "field 'mNameTextView' and method 'onClick'");
            target.mNameTextView = (TextView) finder.castView(view, R.id.activity_prepare_living_name_textView, "field 'mNameTextView'");
            this.nameView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            target.mTimeTextView = finder.findRequiredViewAsType(source, R.id.activity_prepare_living_time_textView, "field 'mTimeTextView'", TextView.class);
            target.mTopView = finder.findRequiredViewAsType(source, R.id.activity_prepare_living_top_view, "field 'mTopView'", RelativeLayout.class);
            target.mDesTextView = finder.findRequiredViewAsType(source, R.id.activity_prepare_living_des_textView, "field 'mDesTextView'", TextView.class);
            target.mLoadMoreListView = finder.findRequiredViewAsType(source, R.id.activity_prepare_living_opus_load_more_listView, "field 'mLoadMoreListView'", LoadMoreListView.class);
            target.mShowPreviewView = finder.findRequiredViewAsType(source, R.id.activity_prepare_living_show_preview_view, "field 'mShowPreviewView'", LinearLayout.class);
            target.mAuthorHurryTextView = finder.findRequiredViewAsType(source, R.id.activity_prepare_living_author_hurry_textView, "field 'mAuthorHurryTextView'", TextView.class);
            // The reload id lacks the prefix the other ids share, but it is bound and click-wired
            // the same way.
            view = finder.findRequiredView(source, R.id.loading_reload_imageView, "field 'mReloadImageView' and method 'onClick'");
            target.mReloadImageView = (ImageView) finder.castView(view, R.id.loading_reload_imageView, "field 'mReloadImageView'");
            this.reloadView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            target.mBackgroundImageView = finder.findRequiredViewAsType(source, R.id.activity_prepare_living_background_imageView, "field 'mBackgroundImageView'", ImageView.class);
            target.mOnlineView = finder.findRequiredViewAsType(source, R.id.activity_living_prepare_online_view, "field 'mOnlineView'", LinearLayout.class);
            view = finder.findRequiredView(source, R.id.activity_prepare_living_ic_goto_living_room_ImageView, "field 'mGotoLivingRoomImageView' and method 'onClick'");
            target.mGotoLivingRoomImageView = (ImageView) finder.castView(view, R.id.activity_prepare_living_ic_goto_living_room_ImageView, "field 'mGotoLivingRoomImageView'");
            this.gotoRoomView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            target.mStateTextView = finder.findRequiredViewAsType(source, R.id.activity_living_prepare_state_textView, "field 'mStateTextView'", TextView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A null target means unbind has already run, so a second call throws instead of
            // touching released views.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            // Each field set in the constructor is nulled here. A field added there must also be
            // added here.
            target.mShareImageView = null;
            target.mBackView = null;
            target.mLightImageView = null;
            target.mHeadImageView = null;
            target.mNameTextView = null;
            target.mTimeTextView = null;
            target.mTopView = null;
            target.mDesTextView = null;
            target.mLoadMoreListView = null;
            target.mShowPreviewView = null;
            target.mAuthorHurryTextView = null;
            target.mReloadImageView = null;
            target.mBackgroundImageView = null;
            target.mOnlineView = null;
            target.mGotoLivingRoomImageView = null;
            target.mStateTextView = null;
            // Removing each listener drops the view's reference to the listener, which captures
            // target.
            this.shareView.setOnClickListener(null);
            this.shareView = null;
            this.backView.setOnClickListener(null);
            this.backView = null;
            this.headView.setOnClickListener(null);
            this.headView = null;
            this.nameView.setOnClickListener(null);
            this.nameView = null;
            this.reloadView.setOnClickListener(null);
            this.reloadView = null;
            this.gotoRoomView.setOnClickListener(null);
            this.gotoRoomView = null;
            // Nulling target last arms the already-cleared check at the top of this method.
            this.target = null;
        }
    }
}
