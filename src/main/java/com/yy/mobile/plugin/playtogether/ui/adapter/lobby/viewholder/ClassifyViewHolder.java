/*
 * Shows a horizontally scrolling strip of categories inside one lobby row. The outer holder owns
 * one inner RecyclerView and creates its CategoryAdapter on the first bind; later binds only swap
 * the list and refresh it. Each inner item holder keeps the category it was last bound to, so the
 * click listener set once in its constructor opens the catalog list for that category.
 * SpacingItemDecoration pads only the two ends of the strip.
 */
package com.yy.mobile.plugin.playtogether.ui.adapter.lobby.viewholder;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoaderUtil;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.entity.CategoryBean;
import com.yy.mobile.plugin.playtogether.core.analytics.PlayTogetherStat;
import com.yy.mobile.plugin.playtogether.ui.adapter.lobby.RefreshOnClickListener;
import com.yy.mobile.plugin.playtogether.ui.activity.CatalogListActivity;
import com.yy.mobile.plugin.playtogether.ui.screen.DensityUtil;
import com.yy.mobile.util.ListUtils;

import java.util.List;

/**
 * <p/>
 * 运营位分类
 */
public class ClassifyViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView classifyRecycler;
    private CategoryAdapter adapter;

    public ClassifyViewHolder(View itemView) {
        super(itemView);
        classifyRecycler = (RecyclerView) itemView.findViewById(R.id.lobby_item_classify_recycler);
        // The layout manager is set once here, so bind only has to deal with the adapter.
        LinearLayoutManager llm = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        classifyRecycler.setLayoutManager(llm);
    }

    /**
     * The first call creates and attaches the adapter and any later call reuses it, so the item
     * decoration added on attach is installed once for this holder.
     */
    public void bind(List<CategoryBean> categoryBeans) {
        if (adapter != null) {
            adapter.setCategories(categoryBeans);
        } else {
            adapter = new CategoryAdapter(categoryBeans);
            classifyRecycler.setAdapter(adapter);

        }
    }

    private class CategoryAdapter extends RecyclerView.Adapter<CategoryItemViewHolder> {
        private List<CategoryBean> categories;

        public CategoryAdapter(List<CategoryBean> categories) {
            this.categories = categories;
        }

        /**
         * Replaces the list reference without copying it and redraws every item through
         * notifyDataSetChanged.
         */
        public void setCategories(List<CategoryBean> categories){
            this.categories = categories;
            notifyDataSetChanged();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // Runs on each attach to a RecyclerView: converts 13dp to pixels with DensityUtil and
            // installs the end-padding decoration.
            int spacing = DensityUtil.dpToPx(recyclerView.getContext(), 13f);
            recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));
        }

        @Override
        public CategoryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lobby_classify_item, parent, false);
            return new CategoryItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryItemViewHolder holder, int position) {
            // Assumes position is within the current list, whose size getItemCount reports through
            // ListUtils.size.
            CategoryBean category = categories.get(position);
            holder.bind(category);
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(categories);
        }
    }

    private class CategoryItemViewHolder extends RecyclerView.ViewHolder {
        private RecycleImageView image;
        private TextView nameText;
        /**
         * Last bound category, read by the click listener; null means clicks do nothing.
         */
        private CategoryBean category;

        public CategoryItemViewHolder(final View itemView) {
            super(itemView);
            image = (RecycleImageView) itemView.findViewById(R.id.lobby_item_catagory_item_img);
            nameText = (TextView) itemView.findViewById(R.id.lobby_item_catagory_item_name);
            itemView.setOnClickListener(new RefreshOnClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    // A row bound to no category has nowhere to go.
                    if (category == null) {
                        return;
                    }
                    PlayTogetherStat.report("0001");
                    // 进入一级品类下列表
                    CatalogListActivity.start(itemView.getContext(), category.id, category.name);
                }
            });
        }

        /**
         * A null category is still stored, which stops clicks, but the image and name keep their
         * previous content. The loader gets ico_hall_sing as its fallback drawable.
         */
        public void bind(CategoryBean category) {
            this.category = category;
            if (category != null) {
                ImageLoaderUtil.loadImage(image, category.img, R.drawable.ico_hall_sing);
                nameText.setText(category.name);
            }
        }
    }

    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            // Example with 4 items: position 0 gets a left offset of spacing, position 3 gets a
            // right offset, and positions 1 and 2 keep zero offsets. With a single item only the
            // left offset applies, because the first branch is taken.
            if (position == 0) {
                outRect.set(spacing, 0, 0, 0);
            } else {
                RecyclerView.Adapter adapter = parent.getAdapter();
                if (adapter != null && position == adapter.getItemCount() - 1)
                    outRect.set(0, 0, spacing, 0);
            }
        }
    }
}
