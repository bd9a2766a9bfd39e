/*
 * Keeps at most one RadioButton checked among buttons found at any depth below the group, and
 * reports each change of the checked id to one listener. onFinishInflate walks the inflated tree
 * once. During that walk it records a button that is already checked and attaches the shared
 * mChildListener to every RadioButton it finds. Later taps arrive through that listener, while
 * check changes the state from code. Both paths uncheck the previous button through
 * setCheckedStateForView, which raises mProtectFromCheckedChange so the listener skips the change
 * it causes itself. Both paths end in setCheckedId, the one place that stores the id and notifies.
 */
package com.zennovia.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Radio group whose buttons may sit inside nested layouts (for example a tab button wrapped
 * with its badge), which android.widget.RadioGroup does not allow. Checking one button unchecks
 * the others and reports the new id.
 */
public class MyRadioGroup extends LinearLayout {
    /**
     * Holds -1 while no button is checked; -1 is also the id reported when check(-1) clears the
     * group.
     */
    private int mCheckedId = -1;
    /**
     * True only for the duration of one setChecked call made by setCheckedStateForView.
     */
    private boolean mProtectFromCheckedChange;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a button becoming checked matters here, and changes made by the group itself
            // are skipped through the flag.
            if (mProtectFromCheckedChange || !isChecked) {
                return;
            }
            // Tapping button B while A is recorded as checked unchecks A first. The id comparison
            // skips the case where the recorded button reports again.
            if (mCheckedId != -1 && mCheckedId != buttonView.getId()) {
                setCheckedStateForView(mCheckedId, false);
            }
            setCheckedId(buttonView.getId());
        }
    };

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hookRadioButtons(this);
    }

    /**
     * Depth-first walk, so buttons wrapped in nested layouts are found. If several buttons are
     * already checked at inflation, mCheckedId ends on the last one in walk order, and the others
     * stay checked.
     */
    private void hookRadioButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton button = (RadioButton) child;
                if (button.isChecked()) {
                    mCheckedId = button.getId();
                }
                button.setOnCheckedChangeListener(mChildListener);
            } else if (child instanceof ViewGroup) {
                hookRadioButtons((ViewGroup) child);
            }
        }
    }

    /**
     * Calling check with the id that is already checked does nothing and reports nothing.
     * check(-1) unchecks the current button and always reports -1, even when nothing was checked
     * before.
     */
    public void check(int id) {
        if (id != -1 && id == mCheckedId) {
            return;
        }
        if (mCheckedId != -1) {
            setCheckedStateForView(mCheckedId, false);
        }
        if (id != -1) {
            // The button is checked under the guard, so the child listener returns early and
            // setCheckedId below makes the single report.
            setCheckedStateForView(id, true);
        }
        setCheckedId(id);
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    /**
     * The id is stored before the listener runs, so getCheckedRadioButtonId called inside the
     * callback already returns the new id.
     */
    private void setCheckedId(int id) {
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches the whole subtree, so nested buttons are found. An id that is
        // missing or is not a RadioButton is ignored without error.
        View checkedView = findViewById(viewId);
        if (checkedView instanceof RadioButton) {
            mProtectFromCheckedChange = true;
            ((RadioButton) checkedView).setChecked(checked);
            mProtectFromCheckedChange = false;
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }
}
