package com.zennovia.client.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.baoyz.widget.PullRefreshLayout;
import com.baoyz.widget.RefreshDrawable;

/**
 * Refresh indicator of the cafe pages: an arc that grows with the pull and spins while
 * refreshing. The pull percentage is also handed to a listener, which lets the page move its
 * header along with the finger.
 */
public class CustomDrawable extends RefreshDrawable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private PullPercentListener mPullPercentListener;
    private boolean mRunning;
    private float mPercent;
    private int mTop;
    private int mDegrees;

    public CustomDrawable(Context context, PullRefreshLayout layout) {
        super(context, layout);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2);
        mPaint.setColor(0xff999999);
    }

    public void setPullPercentListener(PullPercentListener listener) {
        this.mPullPercentListener = listener;
    }

    @Override
    public void setPercent(float percent) {
        mPercent = percent;
        if (mPullPercentListener != null) {
            mPullPercentListener.onPercent(percent);
        }
        invalidateSelf();
    }

    @Override
    public void offsetTopAndBottom(int offset) {
        mTop += offset;
        invalidateSelf();
    }

    @Override
    public void start() {
        mRunning = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        mRunning = false;
        mDegrees = 0;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Drawn in the middle of the band the pull has opened above the content.
        float size = Math.min(bounds.width(), bounds.height()) / 4f;
        float centreX = bounds.exactCenterX();
        float centreY = bounds.top + mTop / 2f;
        mOval.set(centreX - size, centreY - size, centreX + size, centreY + size);
        if (mRunning) {
            canvas.drawArc(mOval, mDegrees, 270, false, mPaint);
            mDegrees = (mDegrees + 10) % 360;
            invalidateSelf();
        } else {
            canvas.drawArc(mOval, -90, 360 * Math.min(mPercent, 1f), false, mPaint);
        }
    }

    public interface PullPercentListener {
        void onPercent(float percent);
    }
}
