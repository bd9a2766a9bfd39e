/*
 * Draws a pale full ring, then a darker arc starting at twelve o'clock and running clockwise over
 * the progress share of the ring, with the number and a percent sign centred inside. setProgress
 * clamps the value to 0..100 and uses postInvalidate, which may be called from a non-UI thread.
 * onDraw sizes everything from the view's current width and height.
 */
package com.zennovia.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring-shaped progress indicator with the percentage in its centre; progress runs from 0 to 100.
 * setProgress may be called from a loading thread.
 */
public class RoundProgressBar extends View {
    private static final int MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float ringWidth;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp expressed in pixels; at a density of 2 the ring is 6 px wide.
        ringWidth = getResources().getDisplayMetrics().density * 3;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        // The stroke is centred on the radius, so half the ring width is subtracted to keep the
        // ring inside the view. Example: a 100x80 view at density 2 has its centre at (50, 40) and
        // radius 40 - 3 = 37.
        float radius = Math.min(centreX, centreY) - ringWidth / 2;
        // A view too small to fit the ring draws nothing.
        if (radius <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(0x33888888);
        canvas.drawCircle(centreX, centreY, radius, paint);

        paint.setColor(0xff888888);
        oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
        // Angle -90 is the top of the circle. Progress 25 sweeps 360 * 25 / 100 = 90 degrees,
        // ending at three o'clock.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(radius * 0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        String text = progress + "%";
        // The ascent is negative, so shifting the baseline by half of (descent + ascent) places
        // the text's vertical middle on centreY.
        canvas.drawText(text, centreX, centreY - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
