/*
 * Delegates counts, items, ids, view types and enabled flags to the wrapped adapter and forwards
 * its change notifications. Its own behaviour is added only in getView. There each row's hidden
 * part is reset to match lastOpenPosition, and the row's toggle button gets a click listener that
 * slides that part open or shut by animating its layout height. lastOpenPosition and lastOpen are
 * the shared state: at most one position is recorded as open. Opening another row first collapses
 * the recorded one and reports the collapse before the expand.
 */
package com.zennovia.client.view.SlideExpandable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a list adapter so that each row has a hidden part which slides open when the row's
 * toggle button is tapped. Only one row is open at a time: opening a row closes the open one.
 * Subclasses say where the toggle button and the hidden part are in a row.
 */
public abstract class AbstractSlideExpandableListAdapter extends BaseAdapter {
    /**
     * Length of each slide, in milliseconds.
     */
    private static final int ANIMATION_DURATION = 330;
    private final ListAdapter wrapped;
    /**
     * -1 means no row is open. The open state is kept by position, so it survives views being
     * recycled while scrolling.
     */
    private int lastOpenPosition = -1;
    /**
     * The hidden-part view currently showing the open row, or null once that view has been
     * recycled for another position.
     */
    private View lastOpen;
    private OnItemExpandCollapseListener expandCollapseListener;

    public AbstractSlideExpandableListAdapter(ListAdapter wrapped) {
        this.wrapped = wrapped;
        // Without this observer, a change in the wrapped data would never reach the list that
        // observes this wrapper.
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Both lookups must return a view for every row, because enableFor dereferences the results
     * without a null check.
     */
    public abstract View getExpandToggleButton(View parent);

    public abstract View getExpandableView(View parent);

    public void setItemExpandCollapseListener(OnItemExpandCollapseListener listener) {
        expandCollapseListener = listener;
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is passed straight through, so recycling works as the wrapped adapter
        // defines it for its view types.
        View view = wrapped.getView(position, convertView, parent);
        enableFor(view, position);
        return view;
    }

    private void enableFor(View parent, final int position) {
        final View button = getExpandToggleButton(parent);
        final View target = getExpandableView(parent);
        // A recycled row may have been another row's open one, or stopped mid-animation.
        target.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The open or closed state comes from the position, not from the view, so a recycled view
        // shows whatever its new row should show.
        if (position == lastOpenPosition) {
            target.setVisibility(View.VISIBLE);
            lastOpen = target;
        } else {
            target.setVisibility(View.GONE);
            // This view was the open one but now shows another row. Clearing lastOpen stops a
            // later tap elsewhere from collapsing a view that no longer holds the open row.
            if (lastOpen == target) {
                lastOpen = null;
            }
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility decides the action: a visible hidden part collapses and anything else
                // expands.
                if (target.getVisibility() == View.VISIBLE) {
                    collapse(target);
                    lastOpenPosition = -1;
                    lastOpen = null;
                    notifyCollapse(target, position);
                } else {
                    // If the open row has scrolled away and its view was recycled, lastOpen is
                    // null and only the new row expands. The old row's view is still drawn closed
                    // later, because lastOpenPosition moves here.
                    if (lastOpen != null && lastOpenPosition != -1) {
                        collapse(lastOpen);
                        notifyCollapse(lastOpen, lastOpenPosition);
                    }
                    // The target's parent supplies the width to measure against.
                    expand(target, (View) target.getParent());
                    lastOpenPosition = position;
                    lastOpen = target;
                    if (expandCollapseListener != null) {
                        expandCollapseListener.onExpand(target, position);
                    }
                }
            }
        });
    }

    private void notifyCollapse(View target, int position) {
        if (expandCollapseListener != null) {
            expandCollapseListener.onCollapse(target, position);
        }
    }

    private void expand(final View target, View container) {
        // The container width serves as an upper bound, so wrapping text measures to its real
        // height. A width of 0 means the container is not laid out yet, and measuring then falls
        // back to unconstrained.
        int width = container != null ? container.getWidth() : 0;
        target.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // animateHeight sets the height to 0 before the view becomes visible on the next line, so
        // the first frame does not flash at full height.
        animateHeight(target, 0, target.getMeasuredHeight(), false);
        target.setVisibility(View.VISIBLE);
    }

    private void collapse(View target) {
        // Starts from the height currently laid out, which may be a partial height left by an
        // expand still running.
        animateHeight(target, target.getHeight(), 0, true);
    }

    private void animateHeight(final View target, int from, int to, final boolean hideAtEnd) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(ANIMATION_DURATION);
        // The starting height is applied at once instead of waiting for the first animation
        // update.
        target.getLayoutParams().height = from;
        target.requestLayout();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                target.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                target.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (hideAtEnd) {
                    target.setVisibility(View.GONE);
                }
                // Returning to WRAP_CONTENT at the end lets later content changes resize the row
                // naturally. This is the same reset that enableFor applies to recycled rows.
                target.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                target.requestLayout();
            }
        });
        animator.start();
    }

    public interface OnItemExpandCollapseListener {
        void onExpand(View itemView, int position);

        void onCollapse(View itemView, int position);
    }
}
