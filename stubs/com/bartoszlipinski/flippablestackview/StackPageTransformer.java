// Stand-in for FlippableStackView (not served by any registry): only the members this app calls.
package com.bartoszlipinski.flippablestackview;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Lays all pages of a ViewPager on one spot as a stack: the current page in front at
 * currentPageScale, up to numberOfStacked earlier pages behind it, each smaller down to
 * topStackedScale and peeking out towards the gravity side by (1 - overlapFactor) of the page size.
 * Later pages slide out along the orientation as they are flipped away.
 */
public class StackPageTransformer implements ViewPager.PageTransformer {

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public enum Gravity {
        TOP, CENTER, BOTTOM
    }

    private final int mNumberOfStacked;
    private final Orientation mOrientation;
    private final float mCurrentPageScale;
    private final float mTopStackedScale;
    private final float mOverlapFactor;
    private final Gravity mGravity;

    public StackPageTransformer(int numberOfStacked, Orientation orientation, float currentPageScale,
                                float topStackedScale, float overlapFactor, Gravity gravity) {
        mNumberOfStacked = Math.max(1, numberOfStacked);
        mOrientation = orientation;
        mCurrentPageScale = currentPageScale;
        mTopStackedScale = topStackedScale;
        mOverlapFactor = overlapFactor;
        mGravity = gravity;
    }

    @Override
    public void transformPage(View page, float position) {
        boolean vertical = mOrientation == Orientation.VERTICAL;
        int size = vertical ? page.getHeight() : page.getWidth();
        // cancels the pager's side-by-side placement: every page sits where the current one is
        float baseX = -position * page.getWidth();
        float shift;
        float scale;
        if (position >= 0) {
            // the current page, or one being flipped away
            shift = position * size;
            scale = mCurrentPageScale;
            page.setAlpha(position >= 1 ? 0f : 1f);
        } else {
            float depth = Math.min(-position, mNumberOfStacked + 1);
            scale = mCurrentPageScale - (mCurrentPageScale - mTopStackedScale) * Math.min(depth, mNumberOfStacked) / mNumberOfStacked;
            int side = mGravity == Gravity.TOP ? -1 : mGravity == Gravity.BOTTOM ? 1 : 0;
            float peek = size * (1 - mOverlapFactor) / mNumberOfStacked;
            // the page's own shrinking moves its edge inwards; the peek is measured from the front page's edge
            shift = side * (Math.min(depth, mNumberOfStacked) * peek + size * (mCurrentPageScale - scale) / 2);
            page.setAlpha(depth > mNumberOfStacked ? 0f : 1f);
        }
        page.setTranslationX(vertical ? baseX : baseX + shift);
        page.setTranslationY(vertical ? shift : 0);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
