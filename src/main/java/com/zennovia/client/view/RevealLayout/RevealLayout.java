/*
 * Clips the drawing of the children to a circle whose centre and radius come from show or hide,
 * while a ValueAnimator changes the radius on each frame. dispatchDraw reads two pieces of state.
 * A negative mRadius means no clipping at all, and mContentShown false means the children are not
 * drawn. An animation first forces the content visible. When it ends, setContentShown stores the
 * final visibility and clears the radius, so a finished show draws unclipped and a finished hide
 * draws nothing.
 */
package com.zennovia.client.view.RevealLayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Layout whose content appears through a circle growing from a point (show) and disappears
 * through a circle shrinking back to a point (hide).
 */
public class RevealLayout extends FrameLayout {
    private final Path mClipPath = new Path();
    private float mCenterX;
    private float mCenterY;
    /**
     * -1 is the "no clip" marker tested in dispatchDraw. Any value of zero or more clips, and zero
     * shows nothing.
     */
    private float mRadius = -1;
    private boolean mContentShown = true;

    public RevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows or hides the content at once, without animation.
     */
    public void setContentShown(boolean shown) {
        mContentShown = shown;
        // Dropping the radius removes any clip left from an animation, so the content is either
        // fully drawn or not drawn at all.
        mRadius = -1;
        invalidate();
    }

    public void show(int x, int y, int duration) {
        animateRadius(x, y, 0, maxRadius(x, y), duration, true);
    }

    public void hide(int x, int y, int duration) {
        animateRadius(x, y, maxRadius(x, y), 0, duration, false);
    }

    /**
     * Example: in a 400x300 layout with centre (100, 50), dx = max(100, 300) = 300 and dy =
     * max(50, 250) = 250, giving a radius of sqrt(90000 + 62500), which is about 390.5.
     */
    private float maxRadius(int x, int y) {
        // The farthest corner from the centre, so the full circle covers the whole layout.
        float dx = Math.max(x, getWidth() - x);
        float dy = Math.max(y, getHeight() - y);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void animateRadius(int x, int y, float from, float to, int duration, final boolean shownAtEnd) {
        mCenterX = x;
        mCenterY = y;
        // Set even for hide, because the content has to be drawn while the circle shrinks. The end
        // listener then stores the real final state.
        mContentShown = true;
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRadius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator also calls onAnimationEnd after a cancel, so a cancelled animation
                // still settles on its final visibility.
                setContentShown(shownAtEnd);
            }
        });
        // Set before start, so a draw that happens before the first update already uses the start
        // radius. For show, that start is a zero-size circle rather than the full, unclipped
        // content.
        mRadius = from;
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!mContentShown) {
            return;
        }
        if (mRadius < 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // The save and restore pair keeps the circular clip from applying to anything drawn on
        // this canvas after the children.
        int save = canvas.save();
        mClipPath.reset();
        mClipPath.addCircle(mCenterX, mCenterY, mRadius, Path.Direction.CW);
        canvas.clipPath(mClipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
