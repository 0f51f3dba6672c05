/*
 * Holds the history header row of the order list; it carries no state and no binding.
 */
package com.yy.mobile.plugin.playtogether.ui.adapter.order.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HistoryHeaderViewHolder extends RecyclerView.ViewHolder {
    public HistoryHeaderViewHolder(View itemView) {
        super(itemView);
    }
}
