// Stand-in for FlippableStackView (not served by any registry): only the members this app calls.
package com.bartoszlipinski.flippablestackview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager showing its pages as a stack (see StackPageTransformer). The last page of the
 * adapter is on top when an adapter is set; flipping goes towards the first. In the vertical
 * orientation the pages are flipped with up and down swipes.
 */
public class FlippableStackView extends ViewPager {

    private StackPageTransformer.Orientation mOrientation = StackPageTransformer.Orientation.HORIZONTAL;

    public FlippableStackView(Context context) {
        super(context);
    }

    public FlippableStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initStack(int numberOfStacked, StackPageTransformer.Orientation orientation,
                          float currentPageScale, float topStackedScale, float overlapFactor,
                          StackPageTransformer.Gravity gravity) {
        mOrientation = orientation;
        setOffscreenPageLimit(numberOfStacked + 1);
        setPageTransformer(false, new StackPageTransformer(numberOfStacked, orientation,
                currentPageScale, topStackedScale, overlapFactor, gravity));
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null && adapter.getCount() > 0) {
            setCurrentItem(adapter.getCount() - 1, false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mOrientation != StackPageTransformer.Orientation.VERTICAL) {
            return super.onInterceptTouchEvent(ev);
        }
        float x = ev.getX();
        float y = ev.getY();
        swapXY(ev);
        boolean intercepted = super.onInterceptTouchEvent(ev);
        // children get the touch as it was
        ev.setLocation(x, y);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mOrientation == StackPageTransformer.Orientation.VERTICAL) {
            swapXY(ev);
        }
        return super.onTouchEvent(ev);
    }

    /** Turns a vertical move into the horizontal one the pager understands. */
    private void swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        }
    }
}
