/*
 * ListView that installs one internal scroll listener and fans each scroll event out to three
 * optional hooks: a forwarded OnScrollListener, an up/down direction detector and a LoadMore
 * callback fired while the last row is visible. Calling setOnScrollListener from outside replaces
 * the internal listener and silences all three.
 */
package com.zennovia.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListView extends ListView {
    private LoadMore loadMoreListener;
    private OnScrollListener myScrollListener;
    private OnDetectScrollListener onDetectScrollListener;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The scrollListener field initializer has already run after super(), so a non-null
        // listener is installed here.
        setOnScrollListener(scrollListener);
    }

    public LoadMoreListView(Context context) {
        super(context);
        setOnScrollListener(scrollListener);
    }

    /*
     * 监听滑动事件的实现
     */
    private OnScrollListener scrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (myScrollListener!=null){
                myScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        // Both start at 0 and hold the previous call's first visible position and its top offset,
        // for direction detection.
        private int oldTop;
        private int oldFirstVisibleItem;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (myScrollListener!=null){
                myScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            if(onDetectScrollListener!=null){
                onDetectedListScroll(view, firstVisibleItem);
            }

            // This holds on every scroll callback while the last row is on screen, so loadMore can
            // fire repeatedly; with first 10, visible 5 and total 15 it fires, and an empty list
            // (0 + 0 == 0) fires too.
            if (firstVisibleItem + visibleItemCount == totalItemCount
                    && loadMoreListener!=null) {
                loadMoreListener.loadMore();
            }
        }

        private void onDetectedListScroll(AbsListView absListView, int firstVisibleItem) {
            View view = absListView.getChildAt(0);
            int top = (view == null) ? 0 : view.getTop();
            // When the same row stays first, a larger top means the content moved down, reported
            // as scrolling up, e.g. top going from -20 to -10; an equal top reports nothing.
            // Otherwise a smaller first index means up.
            if (firstVisibleItem == oldFirstVisibleItem) {
                if (top > oldTop) {
                    onDetectScrollListener.onUpScrolling();
                } else if (top < oldTop) {
                    onDetectScrollListener.onDownScrolling();
                }
            } else {
                if (firstVisibleItem < oldFirstVisibleItem) {
                    onDetectScrollListener.onUpScrolling();
                } else {
                    onDetectScrollListener.onDownScrolling();
                }
            }
            oldTop = top;
            oldFirstVisibleItem = firstVisibleItem;
        }
    };

    public void setMyScrollListener(OnScrollListener myScrollListener) {
        this.myScrollListener = myScrollListener;
    }

    public void setOnDetectScrollListener(OnDetectScrollListener onDetectScrollListener) {
        this.onDetectScrollListener = onDetectScrollListener;
    }

    public static interface OnDetectScrollListener{
        void onUpScrolling();
        void onDownScrolling();
    }

    public void setLoadMoreListener(LoadMore loadMop) {
        this.loadMoreListener = loadMop;
    }

}
