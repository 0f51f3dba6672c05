/*
 * Lays out anchor cards in two columns, sizing each card from the screen width and spacing the
 * cards with an item decoration. When the adapter is attached to a RecyclerView, it computes the
 * sizes and adds the decoration. Newly added anchors go to the front of the list. Each card is
 * handed to AnchorViewHolder together with the computed item width. onAttachedToRecyclerView must
 * run before holders are created, because it fills the sizes that createAnchorViewHolder passes
 * on.
 */
package com.yy.mobile.plugin.playtogether.ui.adapter.orderstatus;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderDetailInfo;
import com.yy.mobile.plugin.playtogether.ui.adapter.orderstatus.select.AnchorViewHolder;
import com.yy.mobile.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectAnchorAdapter extends RecyclerView.Adapter<AnchorViewHolder> {

    private List<OrderDetailInfo> anchors;
    private int itemWidth = 0;
    private int edgeSpacing = 0;
    private int innerSpacing = 0;

    public SelectAnchorAdapter() {
        // The list starts empty rather than null, so getItemCount and addAnchor work before any
        // anchor arrives.
        anchors = new ArrayList<>();
    }

    @Override
    public AnchorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAnchorViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AnchorViewHolder holder, int position) {
        bindAnchorViewHolder(holder, position);
    }

    public void addAnchor(OrderDetailInfo anchor) {
        // Both branches place the new anchor at index 0, so the most recently added anchor is
        // shown first.
        if (ListUtils.size(anchors) == 0) {
            anchors.add(anchor);
        } else {
            anchors.add(0, anchor);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        computeSizes(recyclerView);
        // The decoration is built after computeSizes, so it receives the computed spacings rather
        // than the initial zeros.
        recyclerView.addItemDecoration(new SpacingItemDecoration(edgeSpacing, innerSpacing));
    }

    // Two columns: each item takes half the screen width minus its spacings
    private void computeSizes(@NonNull RecyclerView view) {
        int screenWidth = com.yy.mobile.plugin.playtogether.ui.screen.DensityUtil.getScreenWidth(view.getContext());
        int columnWidth = screenWidth / 2;
        edgeSpacing = com.yy.mobile.plugin.playtogether.ui.screen.DensityUtil.dpToPx(view.getContext(), 12.0F);
        innerSpacing = com.yy.mobile.plugin.playtogether.ui.screen.DensityUtil.dpToPx(view.getContext(), 6.0F);
        // The card width is half the screen minus the outer and inner spacing. For example, on a
        // 1080 px screen with spacings of 36 and 18 px, the column is 540 and itemWidth is 486.
        itemWidth = columnWidth - edgeSpacing - innerSpacing;
    }

    public AnchorViewHolder createAnchorViewHolder(ViewGroup parent, int viewType) {
        // itemWidth is read when each holder is created, so it reflects the sizes from the most
        // recent attach.
        return new AnchorViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_orderstatus_select_item, parent, false),
                itemWidth);
    }

    public void bindAnchorViewHolder(AnchorViewHolder holder, int position) {
        OrderDetailInfo anchor = anchors.get(position);
        holder.bind(anchor);
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(anchors);
    }

    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        public int edgeOffset;
        public int innerOffset;

        public SpacingItemDecoration(int edgeSpacing, int innerSpacing) {
            innerOffset = innerSpacing;
            edgeOffset = edgeSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int itemPosition = parent.getChildAdapterPosition(view);
            // Even positions form the left column, with edge spacing on the outer left and inner
            // spacing toward the middle. Odd positions mirror this, so two cards side by side are
            // separated by twice the inner offset.
            if (itemPosition % 2 == 0) {
                outRect.set(edgeOffset, 0, innerOffset, 0);
            } else {
                outRect.set(innerOffset, 0, edgeOffset, 0);
            }
        }
    }
}
