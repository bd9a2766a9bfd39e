/*
 * RecyclerView that registers one internal scroll listener from every constructor. onScrolled
 * records the last visible adapter position for linear, grid or staggered layouts, and
 * onScrollStateChanged compares it with the item count to call LoadMore when within m items of the
 * end. In normal mode that happens only once scrolling comes to rest; in fast mode any state
 * change counts and setFastLoad widens m to 5. Both events are first forwarded to an optional
 * MyScrollListener.
 */
package com.zennovia.client.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

public class LoadMoreRecyclerView extends RecyclerView {
    private int currentScrollState = 0;
    private LoadMore loadMoreListener;
    /**
     * Setting this field directly, unlike setFastLoad, leaves m unchanged.
     */
    public boolean isFastLoad=false;
    /**
     * Updated only in onScrolled, so it stays 0 until the first scroll.
     */
    private int lastVisibleItemPosition;
    public MyScrollListener myScrollListener;
    /**
     * Detected on the first onScrolled and then cached, so a layout manager swapped in later keeps
     * the old type.
     */
    protected LAYOUT_MANAGER_TYPE layoutManagerType;

    /**
     * Sized once to the span count, since findLastVisibleItemPositions fills one entry per span.
     */
    private int[] lastPositions;
    // 距离列表末尾多少项时触发加载更多
    public int m=1;

    public LoadMoreRecyclerView(Context context) {
        super(context);
        // scrollListener is a field initializer that has already run after super(), so it is
        // non-null here.
        addOnScrollListener(scrollListener);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(scrollListener);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(scrollListener);
    }

    private OnScrollListener scrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (myScrollListener != null) {
                myScrollListener.onScrollStateChanged(recyclerView, newState);
            }
            currentScrollState = newState;
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // This counts attached child views, so neither branch below fires while nothing is
            // laid out.
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            if (!isFastLoad) {
                // With 20 items and m 1 this fires once scrolling is idle and the last visible
                // position is at least 19; in fast mode m is 5, so position 15 suffices on
                // dragging, settling or idle.
                if (visibleItemCount > 0
                        && currentScrollState == RecyclerView.SCROLL_STATE_IDLE
                        && (lastVisibleItemPosition) >= totalItemCount - m) {
                    if (loadMoreListener != null) {
                        loadMoreListener.loadMore();
                    }
                }
            } else {
                if (visibleItemCount > 0
                        && (lastVisibleItemPosition) >= totalItemCount - m) {
                    if (loadMoreListener != null) {
                        loadMoreListener.loadMore();
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (myScrollListener != null) {
                myScrollListener.onScrolled(recyclerView, dx, dy);
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            // 在第一次更新(滑动)的时候,判断布局管理器的类型
            if (layoutManagerType == null) {
                if (layoutManager instanceof LinearLayoutManager) {
                    layoutManagerType = LAYOUT_MANAGER_TYPE.LINEAR;
                } else if (layoutManager instanceof GridLayoutManager) {
                    layoutManagerType = LAYOUT_MANAGER_TYPE.GRID;
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    layoutManagerType = LAYOUT_MANAGER_TYPE.STAGGERED_GRID;
                } else {
                    // Thrown on the first scroll when any other layout manager is in use.
                    throw new RuntimeException(
                            "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
                }
            }

            switch (layoutManagerType) {
                case LINEAR:
                    lastVisibleItemPosition = ((LinearLayoutManager) layoutManager)
                            .findLastVisibleItemPosition();
                    break;
                case GRID:
                    lastVisibleItemPosition = ((GridLayoutManager) layoutManager)
                            .findLastVisibleItemPosition();
                    break;
                case STAGGERED_GRID:
                    StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                    if (lastPositions == null) {
                        lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                    }
                    staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                    // Staggered spans can end on different items, so the largest wins; spans
                    // ending at 17 and 19 give 19.
                    lastVisibleItemPosition = findMax(lastPositions);
                    break;
            }
        }
    };

    /**
     * Fast mode triggers on any scroll state five items early; normal mode waits for idle with the
     * last item visible.
     */
    public void setFastLoad(boolean isFastLoad) {
        this.isFastLoad = isFastLoad;
        if (this.isFastLoad) {
            m = 5;
        } else {
            m = 1;
        }
    }

    public void setLoadMoreListener(LoadMore loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setMyScrollListener(MyScrollListener myScrollListener) {
        this.myScrollListener = myScrollListener;
    }

    /**
     * Expects a non-empty array, since the first element seeds the maximum.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public static enum LAYOUT_MANAGER_TYPE {
        LINEAR,
        GRID,
        STAGGERED_GRID
    }

    /**
     * Receives every scroll event before the load-more logic runs.
     */
    public static interface MyScrollListener{
        void onScrolled(RecyclerView recyclerView, int dx, int dy);
        void onScrollStateChanged(RecyclerView recyclerView, int newState);
    }
}
