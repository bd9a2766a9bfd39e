/*
 * Binds the chat room activity's views. The unbinder's constructor looks up sixteen views by
 * resource id in the source, casts each to the type of its field and stores it on the target. It
 * also attaches a debouncing click listener to ten of those views, and each listener passes the
 * clicked view to the target's onClick(View). The ten views are kept in private fields so that
 * unbind can detach their listeners; unbind then clears the target's fields and its own reference
 * to the target. Binding has to happen before the activity reads any of these fields, and
 * unbinding can happen only once.
 */
package com.zennovia.client.ui.activity;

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
import com.zennovia.client.view.ResizeRelativeLayout;

/**
 * bind only delegates to createUnbinder, so a subclass can override createUnbinder to supply its
 * own unbinder; the type parameter lets the same binder serve subclasses of the activity.
 */
public class TimelineChatRoomActivity$$ViewBinder<T extends TimelineChatRoomActivity>
        implements ViewBinder<T> {
    public Unbinder bind( Finder finder, T target, Object source ) {
        return createUnbinder( finder, target, source ) ;
    }

    /**
     * Returns the live binding; all lookups and listener wiring happen inside the unbinder's
     * constructor, so a missing or mistyped view fails here rather than later.
     */
    public Unbinder createUnbinder( Finder finder, T target, Object source ) {
        return new TimelineChatRoomUnbinder( target, finder, source ) ;
    }

    /**
     * The target reference doubles as the binding's state: non-null while bound, and null once
     * unbind has run, which unbind checks before clearing anything.
     */
    protected static class TimelineChatRoomUnbinder<T extends TimelineChatRoomActivity> implements Unbinder {
        protected T target ;

        /**
         * Each of these ten fields holds a view that received a click listener in the constructor,
         * so that unbind can reset the listener to null; views bound without a listener are not
         * kept here.
         */
        private View backView ;

        private View recyclerView ;

        private View commentOpenView ;

        private View sendView ;

        private View tipsView ;

        private View secretContentView ;

        private View chatView ;

        private View commentImageView ;

        private View nextView ;

        private View seeContentView ;

        /**
         * Lookups run eagerly in this order. findRequiredView throws if the id is absent from the
         * source, and castView throws if the view is not of the field's declared type; both use
         * the quoted description in their message. The target is captured as final so every
         * listener can call target.onClick with the clicked view, and the activity tells the views
         * apart by id.
         */
        protected TimelineChatRoomUnbinder( final T target, Finder finder, Object source ) {
            this.target = target ;

            View view ;
            // The single local variable is reused for every lookup, so the target field, the
            // private field and the listener must all be set before the next findRequiredView
            // overwrites it.
            view = finder.findRequiredView( source, R.id.activity_timeline_chat_back_view, "field 'mCloseImageView' and method 'onClick'" ) ;
            target.mCloseImageView = finder.castView( view, R.id.activity_timeline_chat_back_view, "field 'mCloseImageView'" ) ;
            backView = view ;
            // ButterKnife's DebouncingOnClickListener ignores clicks on any debounced view until a
            // re-enable it has posted to the main thread has run, so a fast double tap reaches
            // onClick once.
            view.setOnClickListener( new DebouncingOnClickListener() {
                @Override
                public void doClick( View view ) {
                    target.onClick( view ) ;
                }
            } ) ;
            view = finder.findRequiredView( source, R.id.activity_timeline_chat_im_recylerView, "field 'mImRecyclerView' and method 'onClick'" ) ;
            target.mImRecyclerView = finder.castView( view, R.id.activity_timeline_chat_im_recylerView, "field 'mImRecyclerView'" ) ;
            recyclerView = view ;
            view.setOnClickListener( new DebouncingOnClickListener() {
                @Override
                public void doClick( View view ) {
                    target.onClick( view ) ;
                }
            } ) ;
            view = finder.findRequiredView( source, R.id.activity_timeline_chat_comment_open_view, "field 'mCommentOpenView' and method 'onClick'" ) ;
            // mCommentOpenView is declared as a plain View, so the found view is stored without a
            // cast; contentView below is handled the same way.
            target.mCommentOpenView = view ;
            commentOpenView = view ;
            view.setOnClickListener( new DebouncingOnClickListener() {
                @Override
                public void doClick( View view ) {
                    target.onClick( view ) ;
                }
            } ) ;
            // findRequiredViewAsType combines lookup and cast in one call; views bound this way
            // get no listener and so need no private field for unbind.
            target.mCommentEditText = finder.findRequiredViewAsType( source, R.id.activity_timeline_chat_comment_editText, "field 'mCommentEditText'", EditText.class ) ;
            target.mCommentView = finder.findRequiredViewAsType( source, R.id.activity_timeline_chat_comment_view, "field 'mCommentView'", RelativeLayout.class ) ;
            view = finder.findRequiredView( source, R.id.activity_timeline_chat_send_textView, "field 'mSendTextView' and method 'onClick'" ) ;
            target.mSendTextView = finder.castView( view, R.id.activity_timeline_chat_send_textView, "field 'mSendTextView'" ) ;
            sendView = view ;
            view.setOnClickListener( new DebouncingOnClickListener() {
                @Override
                public void doClick( View view ) {
                    target.onClick( view ) ;
                }
            } ) ;
            view = finder.findRequiredView( source, R.id.activity_new_message_tips_tx, "field 'activityNewMessageTipsTx' and method 'onClick'" ) ;
            target.activityNewMessageTipsTx = finder.castView( view, R.id.activity_new_message_tips_tx, "field 'activityNewMessageTipsTx'" ) ;
            tipsView = view ;
            view.setOnClickListener( new DebouncingOnClickListener() {
                @Override
                public void doClick( View view ) {
                    target.onClick( view ) ;
                }
            } ) ;
            view = finder.findRequiredView( source, R.id.header_timeline_secret_to_chat_room_view, "field 'contentView' and method 'onClick'" ) ;
            target.contentView = view ;
            secretContentView = view ;
            view.setOnClickListener( new DebouncingOnClickListener() {
                @Override
                public void doClick( View view ) {
                    target.onClick( view ) ;
                }
            } ) ;
            view = finder.findRequiredView( source, R.id.activity_timeline_chat_view, "field 'timelineChatView' and method 'onClick'" ) ;
            target.timelineChatView = finder.castView( view, R.id.activity_timeline_chat_view, "field 'timelineChatView'" ) ;
            chatView = view ;
            view.setOnClickListener( new DebouncingOnClickListener() {
                @Override
                public void doClick( View view ) {
                    target.onClick( view ) ;
                }
            } ) ;
            target.mTimeLineTextView = finder.findRequiredViewAsType( source, R.id.header_timeline_secret_chat_close_time_TextView, "field 'mTimeLineTextView'", TextView.class ) ;
            target.commentTextView = finder.findRequiredViewAsType( source, R.id.activity_timeline_chat_comment_textView, "field 'commentTextView'", TextView.class ) ;
            view = finder.findRequiredView( source, R.id.activity_timeline_chat_comment_imageView, "field 'commentImageView' and method 'onClick'" ) ;
            target.commentImageView = finder.castView( view, R.id.activity_timeline_chat_comment_imageView, "field 'commentImageView'" ) ;
            commentImageView = view ;
            view.setOnClickListener( new DebouncingOnClickListener() {
                @Override
                public void doClick( View view ) {
                    target.onClick( view ) ;
                }
            } ) ;
            target.mGreenDotImageView = finder.findRequiredViewAsType( source, R.id.header_timeline_secret_chat_green_dot_imageView, "field 'mGreenDotImageView'", ImageView.class ) ;
            view = finder.findRequiredView( source, R.id.header_timeline_secret_chat_next_TextView, "field 'mNextTextView' and method 'onClick'" ) ;
            target.mNextTextView = finder.castView( view, R.id.header_timeline_secret_chat_next_TextView, "field 'mNextTextView'" ) ;
            nextView = view ;
            view.setOnClickListener( new DebouncingOnClickListener() {
                @Override
                public void doClick( View view ) {
                    target.onClick( view ) ;
                }
            } ) ;
            view = finder.findRequiredView( source, R.id.header_timeline_secret_to_see_content_textView, "field 'mToContentTextView' and method 'onClick'" ) ;
            target.mToContentTextView = finder.castView( view, R.id.header_timeline_secret_to_see_content_textView, "field 'mToContentTextView'" ) ;
            seeContentView = view ;
            view.setOnClickListener( new DebouncingOnClickListener() {
                @Override
                public void doClick( View view ) {
                    target.onClick( view ) ;
                }
            } ) ;
            target.mOnlineSumTextView = finder.findRequiredViewAsType( source, R.id.timeline_secret_online_sum_textView, "field 'mOnlineSumTextView'", TextView.class ) ;
        }

        /**
         * Clears in three stages: the target's sixteen view fields, then each listener together
         * with its private reference, and last the target itself, after which any further call
         * fails the null check.
         */
        public void unbind() {
            T target = this.target ;
            if ( target == null )
                throw new IllegalStateException( "Bindings already cleared." ) ;
            target.mCloseImageView = null ;
            target.mImRecyclerView = null ;
            target.mCommentOpenView = null ;
            target.mCommentEditText = null ;
            target.mCommentView = null ;
            target.mSendTextView = null ;
            target.activityNewMessageTipsTx = null ;
            target.contentView = null ;
            target.timelineChatView = null ;
            target.mTimeLineTextView = null ;
            target.commentTextView = null ;
            target.commentImageView = null ;
            target.mGreenDotImageView = null ;
            target.mNextTextView = null ;
            target.mToContentTextView = null ;
            target.mOnlineSumTextView = null ;

            // The listeners are removed, not just the references dropped, because each anonymous
            // listener holds the target; a view that outlived the binding would otherwise keep the
            // activity reachable.
            backView.setOnClickListener( null ) ;
            backView = null ;
            recyclerView.setOnClickListener( null ) ;
            recyclerView = null ;
            commentOpenView.setOnClickListener( null ) ;
            commentOpenView = null ;
            sendView.setOnClickListener( null ) ;
            sendView = null ;
            tipsView.setOnClickListener( null ) ;
            tipsView = null ;
            secretContentView.setOnClickListener( null ) ;
            secretContentView = null ;
            chatView.setOnClickListener( null ) ;
            chatView = null ;
            commentImageView.setOnClickListener( null ) ;
            commentImageView = null ;
            nextView.setOnClickListener( null ) ;
            nextView = null ;
            seeContentView.setOnClickListener( null ) ;
            seeContentView = null ;
            this.target = null ;
        }
    }
}
