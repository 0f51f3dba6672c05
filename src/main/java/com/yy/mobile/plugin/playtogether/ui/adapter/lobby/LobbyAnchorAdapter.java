/*
 * Lists hall items and inserts one ordered-info row after every ten halls, as long as orderList
 * still has entries for it. All three position methods share a period of eleven. getItemViewType
 * marks every eleventh position, getItemCount adds one such row per full ten halls (capped by the
 * size of orderList), and getHallDataAt subtracts the ordered rows that come before a position.
 */
package com.yy.mobile.plugin.playtogether.ui.adapter.lobby;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.entity.HallData;
import com.yy.mobile.plugin.playtogether.ui.adapter.lobby.viewholder.OrderedInfoViewHolder;
import com.yy.mobile.plugin.playtogether.ui.adapter.lobby.viewholder.OrderPlanViewHolder;
import com.yy.mobile.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class LobbyAnchorAdapter extends RecyclerView.Adapter {
    private List<HallData> hallList;
    private List orderList;

    public void setHallList(List<HallData> data) {
        hallList = data;
        notifyDataSetChanged();
    }

    /**
     * Drops entries already present from the caller's list, appends the rest and refreshes all
     * rows; a null backing list starts as a new empty list.
     */
    public void appendHallList(List<HallData> list) {
        if (ListUtils.size(list) > 0) {
            if (hallList != null) {
                for (int i = ListUtils.size(list) - 1; i >= 0; i--) {
                    HallData data = list.get(i);
                    if (hallList.contains(data)) {
                        list.remove(data);
                    }
                }
            } else {
                hallList = new ArrayList<>();
            }
            hallList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 builds an ordered-info row and type 0 a hall row; any other type returns null.
        if (1 == viewType) {
            return new OrderedInfoViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_lobby_orderd, parent, false));
        } else if (viewType == 0) {
            return new OrderPlanViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_pt_anchor, parent, false), false);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OrderPlanViewHolder) {
            OrderPlanViewHolder orderPlanHolder = (OrderPlanViewHolder) holder;
            orderPlanHolder.bind(getHallDataAt(position));
        } else if (holder instanceof OrderedInfoViewHolder) {
            ((OrderedInfoViewHolder) holder).bind("mbg", "小主播", "唱歌");
        }
    }

    private HallData getHallDataAt(int position) {
        // Example: position 12 gives (12 + 1) / 11 = 1, so hall index 11; position 9 gives 0, so
        // hall index 9.
        int orderIndex = (position + 1) / 11;
        if (orderIndex > ListUtils.size(orderList)) {
            orderIndex = ListUtils.size(orderList);
        }
        return hallList.get(position - orderIndex);
    }

    @Override
    public int getItemCount() {
        int orderedCount = ListUtils.size(orderList);
        // Example: 25 halls and 5 orders give min(5, 25 / 10 = 2) = 2 ordered rows, so 27 items.
        orderedCount = ListUtils.size(hallList) / 10 > orderedCount ? orderedCount : ListUtils.size(hallList) / 10;
        return ListUtils.size(hallList) + orderedCount;
    }

    @Override
    public int getItemViewType(int position) {

        // Position 10 is an ordered-info row if orderList has at least one entry; position 21
        // needs at least two.
        return ((position + 1) % 11) == 0 && (position + 1) / 11 <= ListUtils.size(orderList) ? 1 : 0;
    }
}
