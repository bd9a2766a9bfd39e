/*
 * Wires the views of LivingBeginActivity's layout into the activity's fields, routes clicks on
 * eight of them to the activity's onClick, and can undo all of it later. bind hands the work to
 * createUnbinder. The unbinder's constructor then does every lookup through the Finder against the
 * given source. If a required view is missing or has the wrong type, the Finder fails and uses the
 * quoted field description in its message. The unbinder keeps its own references to the clickable
 * views, so unbind can detach their listeners after it clears the activity's fields. unbind may
 * succeed only once per binding.
 */
package com.zennovia.client.living.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennovia.client.R;
import com.zennovia.client.view.MyAnimLayout;
import com.zennovia.client.view.ResizeRelativeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Holds no state of its own: each bind call builds a fresh unbinder, so one binder instance can
 * serve any number of activities.
 */
public class LivingBeginActivity$$ViewBinder<T extends LivingBeginActivity> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return createUnbinder(finder, target, source);
    }

    /**
     * Public and overridable, so a subclass can return a different Unbinder; bind always goes
     * through this method.
     */
    public Unbinder createUnbinder(Finder finder, T target, Object source) {
        return new LivingBeginUnbinder<>(target, finder, source);
    }

    /**
     * Keeps the bound target until unbind, plus the eight views that carry click listeners.
     */
    protected static class LivingBeginUnbinder<T extends LivingBeginActivity> implements Unbinder {
        protected T target;

        /**
         * Kept only so unbind can clear the click listeners set in the constructor; each is the
         * same object stored in the matching activity field.
         */
        private View closeView;
        private View topicLabelView;
        private View headView;
        private View nameView;
        private View shareView;
        private View commentImageView;
        private View sendView;
        private View tipsView;

        /**
         * Runs all lookups eagerly. The first missing or mistyped view aborts the constructor, and
         * the fields assigned before it stay set on the target. The description strings serve only
         * the Finder's error messages.
         */
        protected LivingBeginUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            // Reused for each clickable view: it is found as a plain View first, so the same
            // object can be cast into the typed field, stored for unbind and given a listener.
            View view;
            // Display-only views use findRequiredViewAsType, which finds and casts in one call;
            // they get no listener.
            target.mBackgroundImageView = finder.findRequiredViewAsType(source, R.id.activity_living_begin_background_imageView, "field 'mBackgroundImageView'", ImageView.class);
            target.mLightImageView = finder.findRequiredViewAsType(source, R.id.activity_living_begin_light_imageView, "field 'mLightImageView'", ImageView.class);
            target.mOnlineImageView = finder.findRequiredViewAsType(source, R.id.activity_living_begin_online_imageView, "field 'mOnlineImageView'", ImageView.class);
            target.mStateTextView = finder.findRequiredViewAsType(source, R.id.activity_living_begin_state_textView, "field 'mStateTextView'", TextView.class);
            target.mTimeTextView = finder.findRequiredViewAsType(source, R.id.activity_living_begin_time_textView, "field 'mTimeTextView'", TextView.class);
            view = finder.findRequiredView(source, R.id.activity_living_begin_back_view, "field 'mCloseImageView' and method 'onClick'");
            // castView fails with the field description if the layout's view for this id does not
            // match the field's type.
            target.mCloseImageView = (ImageView) finder.castView(view, R.id.activity_living_begin_back_view, "field 'mCloseImageView'");
            closeView = view;
            // DebouncingOnClickListener drops further clicks until the current one has been
            // handled, then forwards to the activity's single onClick, which dispatches on the
            // view id.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });


            // Clicks on the topic label also go to onClick, where they open the topic dialog once
            // broadcast info has loaded.
            view = finder.findRequiredView(source, R.id.activity_living_begin_topic_label_textView, "field 'mTopicLabelTextView' and method 'onClick'");
            target.mTopicLabelTextView = (TextView) finder.castView(view, R.id.activity_living_begin_topic_label_textView, "field 'mTopicLabelTextView'");
            topicLabelView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });

            // The head image and the name text below share one onClick case, so both open the same
            // user page.
            view = finder.findRequiredView(source, R.id.activity_prepare_living_head_imageView, "field 'mHeadImageView' and method 'onClick'");
            target.mHeadImageView = (CircleImageView) finder.castView(view, R.id.activity_prepare_living_head_imageView, "field 'mHeadImageView'");
            headView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });

            view = finder.findRequiredView(source, R.id.activity_prepare_living_name_textView, "field 'mNameTextView' and method 'onClick'");
            target.mNameTextView = (TextView) finder.castView(view, R.id.activity_prepare_living_name_textView, "field 'mNameTextView'");
            nameView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });

            target.mOnlineCountTextView = finder.findRequiredViewAsType(source, R.id.activity_prepare_living_online_count_textView, "field 'mOnlineCountTextView'", TextView.class);
            target.mOnlineSumTextView = finder.findRequiredViewAsType(source, R.id.activity_prepare_living_online_sum_textView, "field 'mOnlineSumTextView'", TextView.class);
            target.mImRecyclerView = finder.findRequiredViewAsType(source, R.id.activity_prepare_living_im_recylerView, "field 'mImRecyclerView'", RecyclerView.class);

            view = finder.findRequiredView(source, R.id.activity_prepare_living_share_imageView, "field 'mShareImageView' and method 'onClick'");
            target.mShareImageView = (ImageView) finder.castView(view, R.id.activity_prepare_living_share_imageView, "field 'mShareImageView'");
            shareView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });

            view = finder.findRequiredView(source, R.id.activity_prepare_living_comment_imageView, "field 'mCommentImageView' and method 'onClick'");
            target.mCommentImageView = (ImageView) finder.castView(view, R.id.activity_prepare_living_comment_imageView, "field 'mCommentImageView'");
            commentImageView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });

            target.mCommentEditText = finder.findRequiredViewAsType(source, R.id.activity_prepare_living_comment_editText, "field 'mCommentEditText'", EditText.class);
            target.mCommentView = finder.findRequiredViewAsType(source, R.id.activity_prepare_living_comment_view, "field 'mCommentView'", RelativeLayout.class);

            view = finder.findRequiredView(source, R.id.activity_prepare_living_send_textView, "field 'mSendTextView' and method 'onClick'");
            target.mSendTextView = (TextView) finder.castView(view, R.id.activity_prepare_living_send_textView, "field 'mSendTextView'");
            sendView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });

            // The root layout is bound here; the activity registers itself as its resize listener
            // to track the keyboard.
            target.mLivingBeginView = finder.findRequiredViewAsType(source, R.id.activity_living_begin_view, "field 'mLivingBeginView'", ResizeRelativeLayout.class);
            // The new-message tip is clickable too; onClick scrolls the chat list to its newest
            // row.
            view = finder.findRequiredView(source, R.id.activity_new_message_tips_tx, "field 'activityNewMessageTipsTx' and method 'onClick'");
            target.activityNewMessageTipsTx = (TextView) finder.castView(view, R.id.activity_new_message_tips_tx, "field 'activityNewMessageTipsTx'");
            tipsView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            target.activityPrepareLivingAuthorView = finder.findRequiredViewAsType(source, R.id.activity_prepare_living_author_view, "field 'activityPrepareLivingAuthorView'", RelativeLayout.class);
            target.activityLivingStatusLayout = finder.findRequiredViewAsType(source, R.id.activity_living_status_layout, "field 'activityLivingStatusLayout'", MyAnimLayout.class);
            target.waveImageView = finder.findRequiredViewAsType(source, R.id.activity_prepare_living_wave_imageView, "field 'waveImageView'", ImageView.class);
        }

        @Override
        public void unbind() {
            // Copies the field into a local and uses null as the already-unbound marker, so a
            // second call throws instead of touching released views.
            T target = this.target;
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            // Clearing the activity's fields lets the views be released with the activity; code
            // that runs after unbind must not use these fields.
            target.mBackgroundImageView = null;
            target.mLightImageView = null;
            target.mOnlineImageView = null;
            target.mStateTextView = null;
            target.mTimeTextView = null;
            target.mCloseImageView = null;
            target.mTopicLabelTextView = null;
            target.mHeadImageView = null;
            target.mNameTextView = null;
            target.mOnlineCountTextView = null;
            target.mOnlineSumTextView = null;
            target.mImRecyclerView = null;
            target.mShareImageView = null;
            target.mCommentImageView = null;
            target.mCommentEditText = null;
            target.mCommentView = null;
            target.mSendTextView = null;
            target.mLivingBeginView = null;
            target.activityNewMessageTipsTx = null;
            target.activityPrepareLivingAuthorView = null;
            target.activityLivingStatusLayout = null;
            target.waveImageView = null;
            // Listeners are detached before the references are dropped. Otherwise the views would
            // keep calling onClick on the target through the anonymous listeners, which capture
            // it.
            closeView.setOnClickListener(null);
            closeView = null;
            topicLabelView.setOnClickListener(null);
            topicLabelView = null;
            headView.setOnClickListener(null);
            headView = null;
            nameView.setOnClickListener(null);
            nameView = null;
            shareView.setOnClickListener(null);
            shareView = null;
            commentImageView.setOnClickListener(null);
            commentImageView = null;
            sendView.setOnClickListener(null);
            sendView = null;
            tipsView.setOnClickListener(null);
            tipsView = null;
            // Cleared last, so the null check at the top marks this unbinder as spent.
            this.target = null;
        }
    }
}
