// Stand-in for SwipeToLoadLayout (not served by any registry): only the members this app calls.
package com.aspsine.swipetoloadlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh container. The scrolling content is the child declared in XML; the header set
 * with setRefreshHeaderView sits above it. Pulling down the content while it is at its top drags
 * both by the finger distance times the drag ratio; letting go past the header's height starts a
 * refresh, which keeps the header shown until setRefreshing(false).
 */
public class SwipeToLoadLayout extends ViewGroup {

    private static final int ANIMATION_MS = 200;

    private View mHeaderView;
    private OnRefreshListener mRefreshListener;
    private float mDragRatio = 0.5f;
    private boolean mLoadMoreEnabled;
    private boolean mRefreshing;

    private final int mTouchSlop;
    private float mDownY;
    private boolean mDragging;
    private int mOffset;
    private ValueAnimator mAnimator;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Any view is accepted here, and the stub never tells the header how far it is pulled or when
     * a refresh starts or ends. The library's own setRefreshHeaderView accepts only a
     * SwipeRefreshTrigger and calls its trigger methods during the pull and the refresh.
     */
    public void setRefreshHeaderView(View view) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = view;
        if (view != null) {
            addView(view);
        }
    }

    public void setDragRatio(float dragRatio) {
        mDragRatio = dragRatio;
    }

    /** Stored only: this app loads further pages through its own list footers. */
    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** true shows the header and tells the listener; false hides the header again. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing == mRefreshing) {
            return;
        }
        mRefreshing = refreshing;
        animateOffsetTo(refreshing ? triggerOffset() : 0);
        if (refreshing && mRefreshListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mRefreshing && mRefreshListener != null) {
                        mRefreshListener.onRefresh();
                    }
                }
            });
        }
    }

    /**
     * The scrolling content is the first child that is not the header. The library instead picks
     * its children by the ids swipe_target, swipe_refresh_header and swipe_load_more_footer.
     */
    private View getTargetView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView) {
                return child;
            }
        }
        return null;
    }

    private int triggerOffset() {
        int height = mHeaderView != null ? mHeaderView.getMeasuredHeight() : 0;
        return height > 0 ? height : (int) (64 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        View target = getTargetView();
        if (target != null) {
            target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (mHeaderView != null) {
            measureChild(mHeaderView, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + mOffset;
        View target = getTargetView();
        if (target != null) {
            target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
        }
        if (mHeaderView != null) {
            mHeaderView.layout(left, top - mHeaderView.getMeasuredHeight(),
                    left + mHeaderView.getMeasuredWidth(), top);
        }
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
                    setOffset((int) Math.max(0, (ev.getY() - mDownY) * mDragRatio));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mOffset >= triggerOffset()) {
                        setRefreshing(true);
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
        mOffset = offset;
        requestLayout();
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
