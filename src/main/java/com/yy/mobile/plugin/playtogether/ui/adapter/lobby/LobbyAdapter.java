/*
 * Feeds a RecyclerView with the lobby list. Row 0 is a fixed order-entry row, followed by an
 * optional category row, then an optional new-user banner row, then the hall rows. The setters and
 * the prepend, append and insert methods change the category, guide and hall data and send
 * matching change notifications. getItemViewType, getItemCount, getHallDataAt and
 * getFirstHallPosition all derive positions from that same run of optional rows. While attached,
 * the scroll listener pauses LobbyApi timers during movement; once the list rests, it enables auto
 * insertion only near the top and restarts the insert timer.
 */
package com.yy.mobile.plugin.playtogether.ui.adapter.lobby;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.data.LobbyApi;
import com.yy.mobile.plugin.playtogether.core.entity.CategoryBean;
import com.yy.mobile.plugin.playtogether.core.entity.HallData;
import com.yy.mobile.plugin.playtogether.core.entity.LinkInfo;
import com.yy.mobile.plugin.playtogether.ui.adapter.lobby.viewholder.BannerViewHolder;
import com.yy.mobile.plugin.playtogether.ui.adapter.lobby.viewholder.ClassifyViewHolder;
import com.yy.mobile.plugin.playtogether.ui.adapter.lobby.viewholder.OrderEntryViewHolder;
import com.yy.mobile.plugin.playtogether.ui.adapter.lobby.viewholder.OrderPlanViewHolder;
import com.yy.mobile.plugin.playtogether.ui.adapter.lobby.decorators.LobbyItemAnimator;
import com.yy.mobile.plugin.playtogether.ui.widget.HeaderFooterAdapter;
import com.yy.mobile.util.ListUtils;
import com.garvato.core.ICoreManagerBase;

import java.util.ArrayList;
import java.util.List;

public class LobbyAdapter extends HeaderFooterAdapter {
    public interface ScrollStateListener {
        /**
         * Receives true once the first visible position is above 0, and false while position 0 is
         * first or no position is found.
         */
        void onTopStateChanged(boolean off);
    }

    private ClassifyViewHolder categoryHolder;
    private List<CategoryBean> categories;
    private BannerViewHolder newUserHolder;
    private LinkInfo newUserGuide;
    private List<HallData> hallList;
    /**
     * Its size is added to getItemCount after the fixed rows, alongside the hall list.
     */
    private List orderList;
    /**
     * Set only between attach and detach; while it is null, findFirstVisiblePosition gives 0 and
     * smoothScrollTo does nothing.
     */
    private RecyclerView recyclerView;
    private ScrollStateListener scrollListener;
    /**
     * Kept so that onDetachedFromRecyclerView removes exactly the listener that was added at
     * attach.
     */
    private RecyclerView.OnScrollListener onScroll;

    public void setScrollListener(ScrollStateListener listener) {
        scrollListener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Replaces whatever item animator the RecyclerView had with a LobbyItemAnimator.
        this.recyclerView.setItemAnimator(new LobbyItemAnimator());
        this.recyclerView.addOnScrollListener(onScroll = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollListener != null) {
                    int pos = findFirstVisiblePosition(recyclerView);
                    // pos <= 0 covers both the first row being at the top and NO_POSITION (-1)
                    // reported for an empty list.
                    scrollListener.onTopStateChanged(!(pos <= 0));
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging and settling both dispose LobbyApi timers; the insert timer is started
                // again only once the list becomes idle.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    ICoreManagerBase.getCore(LobbyApi.class).disposeTimers(true, false);
                } else {
                    int firstVisiblePosition = findFirstVisiblePosition(recyclerView);
                    int firstHallPosition = getFirstHallPosition();
                    // Auto insertion stays on only while the first visible row is at or above the
                    // first hall row; for example, with categories and a guide the first hall is
                    // at 3, so resting with row 4 first turns it off.
                    ICoreManagerBase.getCore(LobbyApi.class).setAutoInsertEnabled(!(firstVisiblePosition > firstHallPosition));
                    ICoreManagerBase.getCore(LobbyApi.class).startInsertTimer();
                }
            }
        });
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Removes the listener before the reference is cleared, so the same instance added at
        // attach is detached.
        recyclerView.removeOnScrollListener(onScroll);
        this.recyclerView = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case Type.orderEntry:
                holder = new OrderEntryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pt_deal_order, parent, false));
                break;
            case Type.classify:
                // The category and banner rows each reuse a single cached holder, created on first
                // request, because the layout has at most one row of each kind.
                if (categoryHolder == null) {
                    categoryHolder = new ClassifyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lobby_classify, parent, false));
                }
                holder = categoryHolder;
                break;
            case Type.orderHall:
                holder = new OrderPlanViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_pt_anchor, parent, false), true);
                break;
            case Type.banner:
                if (newUserHolder == null) {
                    newUserHolder = new BannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lobby_newuser_guide, parent, false));
                }
                holder = newUserHolder;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OrderEntryViewHolder) {
            // no bind
        } else if (holder instanceof ClassifyViewHolder) {
            ClassifyViewHolder classifyHolder = (ClassifyViewHolder) holder;
            classifyHolder.bind(categories);
        } else if (holder instanceof OrderPlanViewHolder) {
            OrderPlanViewHolder orderPlanHolder = (OrderPlanViewHolder) holder;
            // Hall rows look up their data from the adapter position.
            orderPlanHolder.bind(getHallDataAt(position));
        } else if (holder instanceof BannerViewHolder) {
            BannerViewHolder bannerHolder = (BannerViewHolder) holder;
            bannerHolder.bind(newUserGuide);
        }
    }

    /**
     * Maps an adapter position to a hall index by subtracting the entry row, the guide row if
     * shown and the category row if categories exist; e.g. with both shown, position 3 gives 3 - 1
     * - 1 - 1 = 0, the first hall.
     */
    private HallData getHallDataAt(int position) {
        int offset = 0;
        if (ListUtils.size(categories) > 0) offset += 1;
        return hallList.get(position - getGuideCount() - offset - 1);
    }

    @Override
    public int getItemCount() {
        int items = 0;
        if (ListUtils.size(categories) > 0) items += 1;
        // The order-entry row is always counted.
        items += 1;
        items += getGuideCount();
        return items + ListUtils.size(orderList) + ListUtils.size(hallList);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the optional rows all fall through to orderHall.
        if (position == 0) return Type.orderEntry;
        if (ListUtils.size(categories) > 0) {
            if (1 == position) return Type.classify;
            // Without a guide, position 2 falls through to orderHall even when the category row is
            // shown.
            if (2 == position && getGuideCount() > 0) return Type.banner;
        } else {
            if (1 == position && getGuideCount() > 0) return Type.banner;
        }
        return Type.orderHall;
    }

    /**
     * The order matters: setNewUserGuide picks its row index from the categories already set, and
     * setHallList computes its insertion start from both the categories and the guide.
     */
    public void setData(List<CategoryBean> cats, LinkInfo guide, List<HallData> hallData) {
        setCategories(cats);
        setNewUserGuide(guide);
        setHallList(hallData);
    }

    public void setCategories(List<CategoryBean> cats) {
        int oldCount = ListUtils.size(categories);
        int newCount = ListUtils.size(cats);
        categories = cats;
        // A change at row 1 is signalled only if the old or the new list is non-empty; e.g. 0 → 3
        // categories inserts row 1, 3 → 0 removes it, and 3 → 5 changes it.
        if (oldCount > 0 || newCount > 0) {
            if (oldCount <= 0 && newCount > 0) {
                notifyItemInserted(1);
            } else if (oldCount > 0 && newCount <= 0) {
                notifyItemRemoved(1);
            } else {
                notifyItemChanged(1);
            }
        }
    }

    public void setNewUserGuide(LinkInfo guide) {
        int index = 1;
        // The banner row sits at 1, or at 2 when the category row takes 1.
        if (ListUtils.size(categories) > 0) index = 2;
        // The row follows getGuideCount: a blank guide has none, so when both the old and the new
        // guide are blank, nothing is notified.
        int count = getGuideCount();
        newUserGuide = guide;
        if (count == 0 && getGuideCount() > 0) {
            notifyItemInserted(index);
        } else if (count > 0 && getGuideCount() == 0) {
            notifyItemRemoved(index);
        } else if (count > 0) {
            notifyItemChanged(index);
        }
    }

    public void setHallList(List<HallData> data) {
        int count = ListUtils.size(data);
        // Null or empty input empties the existing list instance, if any, and refreshes every row.
        if (count <= 0) {
            if (hallList != null) hallList.clear();
            notifyDataSetChanged();
        } else if (ListUtils.size(hallList) <= 0) {
            hallList = new ArrayList<>();
            // 只给前6项加入场动画
            if (count <= 6) {
                for (HallData item : data) {
                    item.runAnimWhenAdd = true;
                }
            } else {
                for (int i = 0; i < 6; i++) {
                    data.get(i).runAnimWhenAdd = true;
                }
            }
            hallList.addAll(data);
            // start equals getFirstHallPosition; e.g. with no categories and a guide shown, start
            // is 2, so 10 halls are inserted at 2 through 11.
            int start = 1;
            if (ListUtils.size(categories) > 0) start += 1;
            start += getGuideCount();
            notifyItemRangeInserted(start, count);
        } else {
            // Otherwise the caller's list itself becomes the backing list, no item is flagged for
            // animation, and all rows refresh.
            hallList = data;
            notifyDataSetChanged();
        }
    }

    public void prependHallList(List<HallData> list) {
        if (ListUtils.size(list) > 0) {
            // A first batch into an empty list goes through setHallList, so it gets the range
            // insert and the entry animation.
            if (ListUtils.size(hallList) <= 0) {
                setHallList(list);
            } else {
                // 记录插入前的可见位置
                int firstVisibleItem = findFirstVisiblePosition(recyclerView);
                // Both positions are read before the list grows, so they describe where the user
                // was looking before the new halls arrive.
                int firstHallPos = getFirstHallPosition();
                // 检测并删除重复
                for (int i = list.size() - 1; i >= 0; i--) {
                    // Duplicates are removed from the caller's own list, so the caller sees the
                    // filtered list afterwards; walking from the end keeps the indices still to be
                    // visited valid.
                    HallData data = list.get(i);
                    if (hallList.contains(data)) {
                        list.remove(data);
                    }
                }
                if (ListUtils.size(list) > 0) {
                    // 插入头部
                    hallList.addAll(0, list);
                    notifyDataSetChanged();
                    // If a ScrollStateListener is set and the user was already at or past the
                    // first hall, LobbyApi gets the number of new halls; e.g. 3 new halls call
                    // setMarqueeIndex(3).
                    if (scrollListener != null && firstVisibleItem >= firstHallPos) {
                        ICoreManagerBase.getCore(LobbyApi.class).setMarqueeIndex(list.size());
                    }
                }
            }
        }
    }

    public void appendHallList(List<HallData> list) {
        int count = ListUtils.size(list);
        if (count > 0) {
            if (ListUtils.size(hallList) <= 0) {
                setHallList(list);
            } else {
                // As in prependHallList, entries already present are dropped from the caller's
                // list before the rest is appended.
                for (int i = count - 1; i >= 0; i--) {
                    HallData data = list.get(i);
                    if (hallList.contains(data)) {
                        list.remove(data);
                    }
                }
                hallList.addAll(list);
                notifyDataSetChanged();
            }
        }
    }

    public void insertHall(@NonNull HallData hall) {
        // pos equals getFirstHallPosition, where the new hall becomes the first hall.
        int pos = ListUtils.size(categories) > 0 ? getGuideCount() + 2 : getGuideCount() + 1;
        // The flag is set before the duplicate check, so it is set on the passed object even when
        // that hall is already listed.
        hall.runAnimWhenAdd = true;
        if (hallList == null) {
            hallList = new ArrayList<>();
            hallList.add(hall);
        } else if (hallList.size() == 0) {
            hallList.add(hall);
        } else if (!hallList.contains(hall)) {
            hallList.add(0, hall);
        } else {
            // A hall already in the list causes no change, no scroll and no notification.
            return;
        }
        // 如果不在最顶部就不需要滚动
        int firstVisibleItem = findFirstVisiblePosition(recyclerView);
        int firstHallPos = getFirstHallPosition();
        // Scrolls only when the first visible row is exactly the first hall row.
        if (firstVisibleItem == firstHallPos) {
            smoothScrollTo(firstVisibleItem);
        }
        notifyItemInserted(pos);
    }

    private int getGuideCount() {
        // The guide takes a row unless LinkInfo.isBlank reports it blank.
        return LinkInfo.isBlank(newUserGuide) ? 0 : 1;
    }

    public boolean hasGuideAnchor() {
        // Checks identity only, independently of the blank test that getGuideCount uses.
        return newUserGuide != null && newUserGuide.identity != null;
    }

    public int getFirstHallPosition() {
        // Example: no categories and no guide gives 1; categories plus a guide give 3.
        return ListUtils.size(categories) <= 0 ? getGuideCount() + 1 : getGuideCount() + 2;
    }

    private void smoothScrollTo(int position) {
        if (recyclerView != null) recyclerView.smoothScrollToPosition(position);
    }

    public int findFirstVisiblePosition(RecyclerView recyclerView) {
        int pos = 0;
        // Gives 0 with no RecyclerView or with a layout manager that is not a LinearLayoutManager;
        // a LinearLayoutManager can report RecyclerView.NO_POSITION when nothing is visible.
        if (recyclerView == null) return pos;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            pos = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        }
        return pos;
    }

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    static class Type {
        static final int orderEntry = 0;
        static final int classify = 1;
        static final int orderHall = 2;
        static final int banner = 4;
    }
}
