/*
 * A self-rescheduling Runnable shows the time. Attaching starts it and runs it at once, and each
 * run posts the next one for the start of the next minute. Detaching sets the stop flag and
 * removes the pending run.
 */
package com.zennovia.client.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Text clock showing the 12-hour time (hh:mm), updated at each new minute while attached. Each update
 * also reports the half of the day to the listener: 0 before noon (AM), 1 after (PM).
 */
public class DigitalClock extends TextView {
    private final Calendar mCalendar = Calendar.getInstance();
    private OnTimeChangeListener mTimeChangeListener;
    /**
     * Starts true, so nothing ticks before the view is attached.
     */
    private boolean mTickerStopped = true;

    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            if (mTickerStopped) {
                return;
            }
            long now = System.currentTimeMillis();
            mCalendar.setTimeInMillis(now);
            // "hh" gives the 12-hour hour with a leading zero, e.g. 13:05 shows as "01:05".
            setText(DateFormat.format("hh:mm", mCalendar));
            if (mTimeChangeListener != null) {
                mTimeChangeListener.onAPM(mCalendar.get(Calendar.AM_PM));
            }
            // The delay lands on the next minute boundary; example: now % 60000 = 45000 gives a
            // 15000 ms wait.
            postDelayed(mTicker, 60000 - now % 60000);
        }
    };

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimeChangeListener(OnTimeChangeListener listener) {
        this.mTimeChangeListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mTickerStopped = false;
        // Run directly so the time shows at once instead of after the first delay.
        mTicker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mTickerStopped = true;
        // The flag alone would still let one posted run fire; removing it also ends the chain.
        removeCallbacks(mTicker);
    }

    public interface OnTimeChangeListener {
        void onAPM(int apm);
    }
}
