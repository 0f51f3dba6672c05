/*
 * Counts drag gestures on a bound RecyclerView. At the fifth counted drag it reports exposure
 * disabled to its ExposureListener and stops listening. Binding resets the count and reports
 * exposure enabled, and isUnderLimit tells callers whether the limit has been reached.
 */
package com.yy.mobile.plugin.playtogether.ui.adapter.snap;

import android.support.v7.widget.RecyclerView;

import com.yy.mobile.plugin.playtogether.ui.adapter.InfiniteLoopAdapter;

/**
 * 统计用户的拖动次数，达到上限后通知监听者并移除滑动监听
 */
public class ScrollExposureTracker {
    public interface ExposureListener {
        void onExposureChanged(boolean enabled);
    }

    private final int MAX = 5;
    private ExposureListener listener;
    private int pendingIndex = -1;
    private int scrollCount = 0;
    private RecyclerView.OnScrollListener scrollListener;
    private RecyclerView boundView;

    public ScrollExposureTracker() {
    }

    public ScrollExposureTracker(ExposureListener listener) {
        this.listener = listener;
    }

    /**
     * 绑定滑动监听并重新计数
     */
    public void bindToRecyclerView(final RecyclerView recyclerView) {
        // Binding drops the listener of the last bind, resets the count and reports exposure as
        // enabled before it starts listening.
        if (boundView != null) {
            boundView.removeOnScrollListener(scrollListener);
        }
        boundView = recyclerView;
        scrollCount = 0;
        if (listener != null) {
            listener.onExposureChanged(true);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    // A drag that begins while position 0 is first visible is decremented and then
                    // incremented, so it leaves the count unchanged.
                    if (InfiniteLoopAdapter.findFirstVisiblePosition(recyclerView) == 0) {
                        scrollCount--;
                    }
                    scrollCount++;
                    // After the fifth counted drag, scrollCount stays at 5, so isUnderLimit
                    // returns false until the next bind resets it.
                    if (scrollCount >= MAX) {
                        if (listener != null) {
                            listener.onExposureChanged(false);
                        }
                        // The listener removes itself from the view passed to the callback, so no
                        // further drags are counted.
                        recyclerView.removeOnScrollListener(scrollListener);
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    public boolean isUnderLimit() {
        return scrollCount < MAX;
    }
}
