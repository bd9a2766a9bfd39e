/*
 * Draws an inline image centered vertically in its line of text. getSize reshapes the line's font
 * metrics from the image and font heights, and draw places the image midway between the line's top
 * and bottom.
 */
package com.zennovia.client.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalCenterImageSpan extends ImageSpan {

    public VerticalCenterImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt p = paint.getFontMetricsInt();
            int fontHeight = p.bottom - p.top;
            int drHeight = rect.bottom - rect.top;

            // With image height 60 and font height 40, top is 20 and bottom is 40, so ascent -40
            // and descent 20 make the line as tall as the image.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // A line from 0 to 80 with an image 60 tall gives transY 10; save and restore keep this
        // translation from moving later drawing.
        int transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

}
