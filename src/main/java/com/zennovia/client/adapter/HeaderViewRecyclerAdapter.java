/*
 * Adds footer views after the items of a wrapped RecyclerView adapter. Positions below the wrapped
 * count go to the wrapped adapter. Each later position is a footer with its own view type, counted
 * down from FOOTER_TYPE_BASE, and onCreateViewHolder maps that type back to the footer's index.
 * The observer registered in the constructor repeats the wrapped adapter's notifications on this
 * adapter unchanged; the positions still match because all footers come after all wrapped items.
 */
package com.zennovia.client.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a RecyclerView adapter and shows the added footer views after its items. Changes of the
 * wrapped adapter are passed on.
 */
public class HeaderViewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // View types at or below this one are footers, one type per footer view.
    private static final int FOOTER_TYPE_BASE = Integer.MIN_VALUE / 2;
    private final RecyclerView.Adapter mWrapped;
    private final List<View> mFooterViews = new ArrayList<>();

    public HeaderViewRecyclerAdapter(RecyclerView.Adapter adapter) {
        mWrapped = adapter;
        mWrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is passed on as a full change, not as a move.
                notifyDataSetChanged();
            }
        });
    }

    public void addFooterView(View view) {
        mFooterViews.add(view);
        // After the add, getItemCount() - 1 is the position of the new footer, the last one.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        return mWrapped.getItemCount() + mFooterViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int wrappedCount = mWrapped.getItemCount();
        if (position >= wrappedCount) {
            // Example: with 5 wrapped items, position 6 is footer 1 and gets type FOOTER_TYPE_BASE
            // - 1.
            return FOOTER_TYPE_BASE - (position - wrappedCount);
        }
        return mWrapped.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Continuing the example, type FOOTER_TYPE_BASE - 1 passes both bounds and maps back to
        // index 1. Wrapped view types must stay above this range, or they would be taken for
        // footers.
        if (viewType <= FOOTER_TYPE_BASE && viewType > FOOTER_TYPE_BASE - mFooterViews.size()) {
            return new RecyclerView.ViewHolder(mFooterViews.get(FOOTER_TYPE_BASE - viewType)) {
            };
        }
        return mWrapped.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders already hold their view, so they need no binding.
        if (position < mWrapped.getItemCount()) {
            mWrapped.onBindViewHolder(holder, position);
        }
    }
}
