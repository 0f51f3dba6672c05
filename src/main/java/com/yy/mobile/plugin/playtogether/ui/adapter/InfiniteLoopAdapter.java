/*
 * Makes a RecyclerView list of more than one item scroll in an endless loop. getItemCount adds one
 * extra position before the data and one after it, and toDataPosition maps them to the last and
 * first data item, so subclasses only deal with real data indices through getDataCount and
 * bindDataItem. While the adapter is attached, a scroll listener jumps from either extra position
 * to its real twin when a drag starts, and a data observer moves the list to position 1 after a
 * full refresh. Both listeners are created in onAttachedToRecyclerView and removed in
 * onDetachedFromRecyclerView.
 */
package com.yy.mobile.plugin.playtogether.ui.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.yy.mobile.util.ListUtils;

public abstract class InfiniteLoopAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T>{

    /**
     * 滑动状态的change事件监听
     */
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * recyclerView数据变化的change事件监听
     */
    private RecyclerView.AdapterDataObserver dataObserver;

    /**
     * 记录上次滑动的位置
     */
    private int lastScrolledPosition = 0;

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        //注册在recyclerView滑动状态改变的时候的事件监听，并实现切换到最后一个和第一个元素的逻辑
        scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only the start of a user drag triggers a jump, so settling and idle states never
                // move the list.
                if (RecyclerView.SCROLL_STATE_DRAGGING != newState) {
                    return;
                }

                //通过数据count，判断是否是循环滑动模式
                int count = getDataCount();
                // With zero or one item there are no extra positions to jump from, and the reset
                // lets the data observer scroll to position 1 once the list grows past one item.
                if (count <= 1) {
                    lastScrolledPosition = 0;
                    return;
                }

                //获取当前的滑动位置，原理是adapter真正的count是count+2，现在要找到那两个点
                int[] positions = findFirstAndLastVisiblePositions(recyclerView);
                if (ListUtils.length(positions) < 2) {
                    return;
                }
                //positions为0的位置，滑动到原始adapter的count
                if (positions[0] == 0) {
                    // Position 0 shows the last item, so jumping to position count shows the same
                    // item in its real place; with 3 items, positions 0 and 3 both bind data index
                    // 2.
                    recyclerView.scrollToPosition(count);
                    lastScrolledPosition = positions[0];
                }
                //positions为fakeCount的位置，滑动到1
                else if (positions[1] == getDataCount() + 1) {
                    recyclerView.scrollToPosition(1);
                    lastScrolledPosition = positions[1];
                }
            }
        };
        //注册监听
        recyclerView.addOnScrollListener(scrollListener);

        //注册监听通过notifyDateSetChanged() 刷新数据滚动到position 1的位置
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // lastScrolledPosition is 0 at first and after a jump from the leading edge, so a
                // refresh in those cases lands on position 1, the first real item, instead of the
                // leading copy; after a jump from the trailing edge the list stays where it is.
                if(getDataCount() > 1){
                    //关键，如果在产生变化的时候，当前数据还处于最前面，就滑到第一个position在
                    if (lastScrolledPosition <= 0 ) {
                        recyclerView.scrollToPosition(1);
                    }
                }
            }
        };
        registerAdapterDataObserver(dataObserver);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        //注销监听
        if(scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        if(dataObserver != null) {
            unregisterAdapterDataObserver(dataObserver);
        }
    }

    /**
     * Final so subclasses cannot skip the position mapping; they receive the data index through
     * bindDataItem.
     */
    @Override
    public final void onBindViewHolder(T holder, int position) {
        //position的处理
        bindDataItem(toDataPosition(position), holder) ;
    }

    @Override
    public final int getItemCount() {
        //获取数据的总个数
        int count = getDataCount();
        //如果为循环模式，则总个数为数据总个数+2
        if (count > 1) {
            // With 3 items this returns 5; with 0 or 1 item no copies are added and the count
            // equals the data count.
            count += 2;
        }
        return count;
    }

    /**
     * 子类实现，用来获取数据总个数
     * @return 子类返回数据总个数
     */
    public abstract int getDataCount();

    /**
     * 数据进行绑定，子类实现，position已经经过处理变为数据相对的position
     * @param position 子类直接调用container.get(position)即可获取到item数据
     * @param holder 子类直接bind data
     */
    public abstract void bindDataItem(int position, T holder);

    /**
     * 将adapter的position转换为数据的position，循环模式下首尾两个额外的position分别对应最后一个和第一个数据
     */
    public int toDataPosition(int position) {
        int dataCount = getDataCount();
        // A negative position is clamped to 0, so in loop mode it maps to the last item.
        int mapPosition = position < 0? 0 : position;

        // With 3 items, positions 0 to 4 map to 2, 0, 1, 2, 0; with one item or none, every
        // position maps to 0.
        mapPosition = dataCount <= 1? 0
                : mapPosition == 0? dataCount-1
                : mapPosition == dataCount + 1? 0
                : mapPosition-1;
        return mapPosition;
    }

    /**
     * Returns NO_POSITION for a null view, and 0 when there is no layout manager or it is neither
     * a LinearLayoutManager nor a GridLayoutManager.
     */
    public static int findFirstCompletelyVisiblePosition(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return RecyclerView.NO_POSITION;
        }

        int position = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return position;
        }
        if (layoutManager instanceof LinearLayoutManager) {
            position = ( (LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            position = ( (GridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        }
        return position;
    }

    public static int findFirstVisiblePosition(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return RecyclerView.NO_POSITION;
        }

        int position = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return position;
        }
        if (layoutManager instanceof LinearLayoutManager) {
            position = ( (LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            position = ( (GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return position;
    }

    /**
     * Returns the first and last visible adapter positions, left as {0, 0} when the view or a
     * supported layout manager is missing.
     */
    public static int[] findFirstAndLastVisiblePositions(RecyclerView recyclerView) {
        int[] positions = new int[] {0, 0};
        if (recyclerView == null) {
            return positions;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return positions;
        }
        if (layoutManager instanceof LinearLayoutManager) {
            positions[0] = ( (LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            positions[1] = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            positions[0] = ( (GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
            positions[1] = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return positions;
    }
}
