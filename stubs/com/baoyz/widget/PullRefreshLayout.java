// Stand-in for baoyz PullRefreshLayout (not served by any registry): only the members this app calls.
package com.baoyz.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh container around one scrolling child declared in XML. Pulling the child down
 * while it is at its top moves it by half the finger distance and reveals the RefreshDrawable
 * behind it; letting go past the trigger distance starts a refresh and tells the listener.
 */
public class PullRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float DRAG_RATE = 0.5f;
    private static final int ANIMATION_MS = 200;

    private RefreshDrawable mRefreshDrawable;
    private OnRefreshListener mListener;
    private boolean mRefreshing;

    private final int mTouchSlop;
    private final int mTriggerDistance;
    private float mDownY;
    private boolean mDragging;
    private int mOffset;
    private ValueAnimator mAnimator;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void setRefreshDrawable(RefreshDrawable drawable) {
        if (mRefreshDrawable != null) {
            mRefreshDrawable.setCallback(null);
        }
        mRefreshDrawable = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
            drawable.setBounds(0, 0, getWidth(), mTriggerDistance);
        }
        invalidate();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** true shows the drawable running; false stops it and moves the content back up. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing == mRefreshing) {
            return;
        }
        mRefreshing = refreshing;
        if (refreshing) {
            if (mRefreshDrawable != null) {
                mRefreshDrawable.setPercent(1f);
                mRefreshDrawable.start();
            }
            animateOffsetTo(mTriggerDistance);
        } else {
            if (mRefreshDrawable != null) {
                mRefreshDrawable.stop();
            }
            animateOffsetTo(0);
        }
    }

    private View getTargetView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mRefreshDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View target = getTargetView();
        if (target != null) {
            target.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = getTargetView();
        if (target != null) {
            int top = getPaddingTop() + mOffset;
            target.layout(getPaddingLeft(), top, getPaddingLeft() + target.getMeasuredWidth(), top + target.getMeasuredHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mRefreshDrawable != null) {
            mRefreshDrawable.setBounds(0, 0, w, mTriggerDistance);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mRefreshDrawable != null && mOffset > 0) {
            mRefreshDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev);
                if (mDragging) {
                    int offset = (int) Math.max(0, (ev.getY() - mDownY) * DRAG_RATE);
                    setOffset(offset);
                    if (mRefreshDrawable != null) {
                        mRefreshDrawable.setPercent(Math.min(1f, offset / (float) mTriggerDistance));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mOffset >= mTriggerDistance) {
                        setRefreshing(true);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        animateOffsetTo(0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startDragIfPulled(MotionEvent ev) {
        View target = getTargetView();
        if (!mDragging && !mRefreshing && ev.getY() - mDownY > mTouchSlop
                && target != null && !target.canScrollVertically(-1)) {
            mDragging = true;
            mDownY += mTouchSlop;
        }
    }

    private void setOffset(int offset) {
        if (mRefreshDrawable != null) {
            mRefreshDrawable.offsetTopAndBottom(offset - mOffset);
        }
        mOffset = offset;
        requestLayout();
        invalidate();
    }

    private void animateOffsetTo(int offset) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mOffset, offset);
        mAnimator.setDuration(ANIMATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }
}
