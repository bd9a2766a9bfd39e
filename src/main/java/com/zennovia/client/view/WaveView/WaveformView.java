package com.zennovia.client.view.WaveView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Voice waveform: a few sine lines that move while a voice is recorded or played (start) and lie
 * flat once it stops (stop).
 */
public class WaveformView extends View {
    private static final int LINES = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean running;
    private float phase;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 1.5f);
        paint.setColor(0xff999999);
    }

    public void start() {
        running = true;
        invalidate();
    }

    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return;
        }
        float midY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float maxAmplitude = running ? (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - paint.getStrokeWidth() : 0;
        for (int line = 0; line < LINES; line++) {
            // Later lines are flatter, fainter and lag behind the first.
            float amplitude = maxAmplitude * (1f - line / (float) LINES);
            paint.setAlpha(255 * (LINES - line) / LINES);
            path.reset();
            for (int x = 0; x <= width; x += 2) {
                float t = x / (float) width;
                // The sine is damped towards both ends so the line meets the baseline there.
                float envelope = (float) Math.sin(Math.PI * t);
                float y = midY + amplitude * envelope * (float) Math.sin(2 * Math.PI * 2 * t + phase - line * 0.6f);
                if (x == 0) {
                    path.moveTo(getPaddingLeft() + x, y);
                } else {
                    path.lineTo(getPaddingLeft() + x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
        if (running) {
            phase -= 0.2f;
            postInvalidateOnAnimation();
        }
    }
}
