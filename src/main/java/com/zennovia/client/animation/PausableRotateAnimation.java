package com.zennovia.client.animation;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

/**
 * RotateAnimation that can be paused at its current angle and resumed from there, for the
 * spinning record of the player.
 */
public class PausableRotateAnimation extends RotateAnimation {
    private long mElapsedAtPause = 0;
    private boolean mPaused = false;

    public PausableRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue,
                                   int pivotYType, float pivotYValue) {
        super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        if (mPaused) {
            // Hold the angle: move the start time along so the elapsed time stays where it was
            // when the pause began.
            if (mElapsedAtPause == 0) {
                mElapsedAtPause = currentTime - getStartTime();
            }
            setStartTime(currentTime - mElapsedAtPause);
        }
        return super.getTransformation(currentTime, outTransformation);
    }

    /**
     * View.setAnimation and startAnimation reset the animation, so a newly set one turns again.
     */
    @Override
    public void reset() {
        super.reset();
        mElapsedAtPause = 0;
        mPaused = false;
    }

    public void pause() {
        mElapsedAtPause = 0;
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }
}
