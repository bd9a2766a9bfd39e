/*
 * ScrollView that intercepts a touch only when its own intercept logic wants to and the gesture
 * detector judges the motion a scroll more vertical than horizontal; otherwise the event stays
 * with the child views.
 */
package com.zennovia.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView{
    public CustomScrollView(Context context, AttributeSet attrs){
        super(context,attrs);
        mGestureDetector = new GestureDetector(context, new VerticalScrollListener());
        setFadingEdgeLength(0);
    }

    private GestureDetector mGestureDetector;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        // The detector is fed only when the superclass returns true, because && skips the second
        // call otherwise.
        return super.onInterceptTouchEvent(ev)&&mGestureDetector.onTouchEvent(ev);
    }

    class VerticalScrollListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
            return (Math.abs(distanceY)>Math.abs(distanceX));
        }
    }
}
