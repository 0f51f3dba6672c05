/*
 * Shows cancellation reasons between two fixed tip rows and tracks which single reason is picked.
 * Position 0 is a header tip, positions 1 to n hold the n reasons, and position n + 1 holds a
 * trailing tip, so a reason row's list index is its position minus one. Tapping a reason row
 * stores that position and redraws every row, so only that row shows the select icon.
 * getSelectedTitle reads the stored position back, and setReasons moves the selection back to the
 * first reason.
 */
package com.yy.mobile.plugin.playtogether.ui.adapter.orderstatus;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.config.CancelReasonConfig.CancelReason;
import com.yy.mobile.util.ListUtils;

import java.util.List;

public class CancelReasonAdapter extends RecyclerView.Adapter {

    private List<CancelReason> reasons;
    // Adapter position of the selected reason; reasons start at position 1
    private int selectedIndex = 1;

    public void setReasons(List<CancelReason> reasons) {
        this.reasons = reasons;
        // Resetting to 1 selects the first reason of each new list, so a position left over from
        // an earlier list is not carried forward.
        this.selectedIndex = 1;
        notifyDataSetChanged();
    }

    public String getSelectedTitle() {
        int itemCount = ListUtils.size(reasons);
        // An empty or unset list has no title to return, so the empty string is returned.
        if (itemCount <= 0) {
            return "";
        }

        // A stored position past the last reason falls back to the first reason. Otherwise
        // position p maps to index p - 1; for example, position 3 gives reasons.get(2).
        if (selectedIndex > itemCount) {
            return reasons.get(0).title;
        } else {
            return reasons.get(selectedIndex - 1).title;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Type 2 rows inflate the reason layout. Types 0 and 1 share the tip layout, whose root is
        // cast to TextView and given its header or trailing text here, because tip rows are never
        // bound later.
        if (2 == viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View itemView = layoutInflater.inflate(R.layout.item_orderstatus_cancel_list, parent, false);
            viewHolder = new CancelReasonViewHolder(itemView);
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View itemView = layoutInflater.inflate(R.layout.item_orderstatus_cancel_tip, parent, false);
            if (0 == viewType) {
                TextView textView = (TextView) itemView;
                textView.setText(parent.getResources().getString(R.string.payone_orderstatus_cancel_reasontip));
                viewHolder = new TipViewHolder(itemView);
            } else if (1 == viewType) {
                TextView textView = (TextView) itemView;
                textView.setText(parent.getResources().getString(R.string.payone_orderstatus_cancel_tip));
                viewHolder = new TipViewHolder(itemView);
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CancelReasonViewHolder) {
            // Only reason rows are bound, since tip rows already got their text at creation.
            // Subtracting one skips the header row.
            String reason = reasons.get(position - 1).title;
            final CancelReasonViewHolder reasonHolder = (CancelReasonViewHolder) holder;
            reasonHolder.bind(reason, (position == selectedIndex));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time becomes the selection. A full refresh is
                    // needed so the previously selected row also hides its icon.
                    selectedIndex = position;
                    CancelReasonAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    // 0: leading tip, 2: reason item, 1: trailing tip (or the only item after the header when empty)
    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (position == 0) {
            viewType = 0;
        } else {
            int itemCount = ListUtils.size(reasons);
            // With n reasons the trailing tip is at position n + 1; for example, with 3 reasons it
            // is at position 4. With no reasons it is at position 1, straight after the header.
            if (itemCount == 0 || itemCount == position - 1) {
                viewType = 1;
            } else {
                viewType = 2;
            }
        }

        return viewType;
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the header and trailing tips, so an empty list still shows both
        // tips.
        return ListUtils.size(reasons) + 2;
    }

    private class TipViewHolder extends RecyclerView.ViewHolder {

        public TipViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class CancelReasonViewHolder extends RecyclerView.ViewHolder {
        private TextView reasonText;
        private ImageView selectIcon;

        public CancelReasonViewHolder(View itemView) {
            super(itemView);
            reasonText = (TextView) itemView.findViewById(R.id.item_orderstatus_cancel_reasontext);
            selectIcon = (ImageView) itemView.findViewById(R.id.item_orderstatus_cancel_selecticon);
        }

        public void bind(String reason, boolean selected) {
            reasonText.setText((reason));
            if (selected) {
                selectIcon.setVisibility(View.VISIBLE);
            } else {
                selectIcon.setVisibility(View.GONE);
            }
        }
    }
}
