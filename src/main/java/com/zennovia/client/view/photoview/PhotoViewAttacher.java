/*
 * Draws the image through mDrawMatrix, the product of mBaseMatrix, which fits the drawable centred
 * into the view, and mSuppMatrix, which holds the user's zoom and pan. Touches go to a
 * ScaleGestureDetector for pinches and to a GestureDetector for drags, double taps and single
 * taps. Each handler edits mSuppMatrix and then calls checkAndDisplayMatrix, which shifts the
 * matrix so the picture keeps to the view and pushes the product to the ImageView. update rebuilds
 * the fit and drops the user's changes; it runs on construction, on a size change and when a
 * gesture ends zoomed below the fit.
 */
package com.zennovia.client.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: pinch to zoom, drag to pan, double tap to zoom in or back out. A
 * single tap on the picture is reported with the tap's position relative to the picture (0..1).
 * While the picture is zoomed, drags stay with it until it reaches an edge, then the parent (for
 * example a ViewPager) may take over.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    /**
     * The three scales are relative to the fitted size, because getScale reads only mSuppMatrix,
     * where 1 means "fitted".
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    /**
     * A scratch array reused by getScale so that no array is allocated on every call.
     */
    private final float[] mValues = new float[9];
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private OnPhotoTapListener mPhotoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mImageView.setOnTouchListener(this);
        mImageView.addOnLayoutChangeListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Zoom-in steps stop once the scale reaches 3 and zoom-out steps stop at 0.5,
                // while a step in the other direction is always allowed. A single step can
                // overshoot: at 2.9 a factor of 1.2 gives 3.48.
                if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE / 2 || factor > 1f)) {
                    mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    checkAndDisplayMatrix();
                }
                return true;
            }
        });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Finger movement during a pinch is left to the scale detector, so it does not
                // also pan.
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // The distances are the previous position minus the current one, so they are
                // negated to make the picture follow the finger.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                // At a horizontal edge (or unzoomed) the parent may take the drag, to page on.
                RectF rect = getDisplayRect();
                // distanceX < 0 means the finger moves right. If the picture's left edge is
                // already at 0 or beyond, it cannot pan further that way, so the parent may take
                // the drag. The right edge is checked the same way for moves to the left.
                boolean atEdge = rect == null || getScale() <= MIN_SCALE
                        || (distanceX < 0 && rect.left >= 0)
                        || (distanceX > 0 && rect.right <= mImageView.getWidth());
                disallowParentIntercept(!atEdge);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2 the target is 2; otherwise it is 1. At 1.5 the factor is 2 / 1.5 = 1.33
                // around the tap point, and at 3 the factor is 1/3, which returns to the fit.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                float factor = target / getScale();
                mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
                checkAndDisplayMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                // The position is reported as a fraction of the picture. With the picture's left
                // edge at 100 and a width of 400, a tap at x = 300 gives (300 - 100) / 400 = 0.5.
                // Taps outside the picture are not reported and return false.
                if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                    return true;
                }
                return false;
            }
        });
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /**
     * Fits the current drawable into the view again and drops any zoom; call after the drawable
     * changes.
     */
    public void update() {
        // setImageMatrix takes effect only with the MATRIX scale type.
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        Drawable drawable = mImageView.getDrawable();
        int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        // With no drawable, a view that is not laid out yet, or no intrinsic size, the base matrix
        // stays at identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // CENTER keeps the aspect ratio. A 1000x500 drawable in a 400x400 view scales by 0.4
            // to 400x200 and is moved down 100 px.
            mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        mImageView.setImageMatrix(getDrawMatrix());
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of size refits the picture; a view that merely moves keeps its zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false with no drawable leaves the touch to the view's own handling.
        if (mImageView.getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // At the start of a gesture, a zoomed picture claims the touches, while a fitted one
            // lets the parent, such as a pager, intercept them.
            disallowParentIntercept(getScale() > MIN_SCALE);
        }
        // The scale detector runs first, so onScroll's isInProgress check already reflects this
        // event.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // update resets all zoom and pan to the fit. It runs only when the gesture ended below the
        // fitted size.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < MIN_SCALE) {
            // Zoomed out below the fitted size: spring back to it.
            update();
        }
        return true;
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = mImageView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * MSCALE_X holds the zoom because every scaling in this class uses the same factor on both
     * axes and nothing rotates.
     */
    private float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private Matrix getDrawMatrix() {
        // postConcat applies mSuppMatrix after mBaseMatrix, in view coordinates, so touch focus
        // points can be passed to postScale as they are.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    /**
     * Returns the same RectF instance each time and overwrites it on the next call, so callers use
     * it at once. Returns null without a drawable.
     */
    private RectF getDisplayRect() {
        Drawable drawable = mImageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /**
     * Keeps the picture inside the view: centred along an axis where it is smaller than the view,
     * otherwise with no gap at either edge.
     */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = mImageView.getWidth();
            int viewHeight = mImageView.getHeight();
            float dx = 0;
            float dy = 0;
            // Example: in a 400 px wide view, a picture 200 px wide with its left edge at 50 gets
            // dx = 100 - 50 = 50 and is centred. A picture 800 px wide with its left edge at 30
            // gets dx = -30, closing the gap.
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            mSuppMatrix.postTranslate(dx, dy);
        }
        // The matrix is pushed even when there is no drawable, so the view always shows the
        // current product.
        mImageView.setImageMatrix(getDrawMatrix());
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
