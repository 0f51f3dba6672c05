/*
 * Base RecyclerView adapter that holds a list of items and adds one leading row when headerView is
 * set and one trailing row when footerView is set. getItemCount and getItemViewType use the same
 * layout, and getItem shifts positions back by one when a header is present. Binding here only
 * attaches the item click and long-click listeners, which report the adapter position.
 */
package com.yy.mobile.plugin.playtogether.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<HeaderFooterAdapter<T>.ItemViewHolder> {

    protected View headerView;
    protected View footerView;
    protected List<T> data = new ArrayList<>();

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindClickListeners(holder, position);
    }

    /**
     * Each listener keeps the position given at bind time, so a row that moves without being
     * rebound reports its old position. When a listener is null nothing is attached, so a listener
     * set earlier on a recycled view stays on it.
     */
    public void bindClickListeners(ItemViewHolder holder, final int position) {
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position);
                }
            });
        }
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemLongClickListener.onItemLongClick(position);
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // View types are 99 for the header row, 97 for the footer row and 98 for every data row.
        // With three items and both extras the count is 5: position 0 gives 99, position 4 gives
        // 97 and positions 1 to 3 give 98.
        if (hasHeader() && position == 0) {
            return 99;
        } else if (hasFooter() && position == getItemCount() - 1) {
            return 97;
        } else {
            return 98;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header and one for the footer, and a null list counts as empty. For
        // example, three items with both extras gives 5.
        if (hasHeader()) {
            if (hasFooter()) {
                return data == null ? 2 : data.size() + 2;
            } else {
                return data == null ? 1 : data.size() + 1;
            }
        } else if (hasFooter()) {
            return data == null ? 1 : data.size() + 1;
        } else {
            return data == null ? 0 : data.size();
        }
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        // Null or empty input clears the held list in place. Any other input is copied, so later
        // changes to the caller's list don't show. Both paths refresh every row.
        if (data == null || data.isEmpty()) this.data.clear();
        else this.data = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public boolean hasHeader() {
        return headerView != null;
    }

    public boolean hasFooter() {
        return footerView != null;
    }

    /**
     * With a header, positions 1 to size map to data[position - 1] and position 0 gives null. Any
     * position out of range gives null instead of throwing.
     */
    public T getItem(int position) {
        if (headerView != null) {
            return position <= 0 || position > data.size() ? null : data.get(position - 1);
        } else {
            if (position < 0 || position >= data.size()) {
                return null;
            } else {
                return data.get(position);
            }
        }
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }


    protected OnItemClickListener itemClickListener;
    protected OnItemLongClickListener itemLongClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener{
        void onItemLongClick(int position);
    }

    /**
     * Inner holder tied to the adapter's T. Concrete holders supply how an item or a placeholder
     * is bound.
     */
    public abstract class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bindItem(T data);

        public abstract void bindPlaceholder(T p);
    }

    /**
     * Holder whose bind methods do nothing, for rows that have no item content.
     */
    protected class EmptyViewHolder extends ItemViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindPlaceholder(T p) {
        }

        @Override
        public void bindItem(T p) {
        }
    }

}
