/*
 * Adapter for choosing a category. Each ListItem pairs a CategoryBean with a selected flag, and
 * the holder shows the name, a price line only when built for a quick order, and a check icon. The
 * senior-charge switch is written into each category's isUseSeniorCharge when data is set and when
 * the switch changes. The price binding reads that flag on the CategoryBean objects themselves.
 */
package com.yy.mobile.plugin.playtogether.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.entity.CategoryBean;
import com.yy.mobile.plugin.playtogether.ui.widget.HeaderFooterAdapter;

import java.util.List;

/**
 * The categories to choose from, one row each with its name (and, for a quick order, its unit
 * price), the selected one marked. The senior switch makes senior categories use the senior
 * charge.
 */
public class ChooseAnchorTypeListAdapter extends HeaderFooterAdapter<ChooseAnchorTypeListAdapter.ListItem> {

    private final boolean fromFast;
    private boolean seniorChargeChecked;

    public ChooseAnchorTypeListAdapter(boolean fromFast) {
        this.fromFast = fromFast;
    }

    /**
     * Rewrites the flag on every item, then redraws all rows so the prices follow.
     */
    public void setSeniorChargeChecked(boolean checked) {
        seniorChargeChecked = checked;
        applySeniorCharge();
        notifyDataSetChanged();
    }

    @Override
    public void setData(List<ListItem> data) {
        super.setData(data);
        // Runs after super.setData so the loop covers the new items, which then get the current
        // switch state even when the switch was set before the data.
        applySeniorCharge();
    }

    private void applySeniorCharge() {
        for (ListItem item : data) {
            // A category uses the senior charge only when the switch is on and it is a senior
            // category; turning the switch off resets the flag on every item.
            item.category.isUseSeniorCharge = seniorChargeChecked && item.category.isSeniorsCategory();
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_anchor_type, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bindItem(getItem(position));
    }

    public static class ListItem {
        public CategoryBean category;
        public boolean selected;

        public ListItem(CategoryBean category, boolean selected) {
            this.category = category;
            this.selected = selected;
        }
    }

    private class TypeViewHolder extends ItemViewHolder {
        private final TextView nameText;
        private final TextView priceText;
        private final ImageView selectedIcon;

        TypeViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_type_name);
            priceText = itemView.findViewById(R.id.tv_type_price);
            selectedIcon = itemView.findViewById(R.id.iv_type_selected);
        }

        @Override
        public void bindItem(ListItem item) {
            CategoryBean category = item.category;
            nameText.setText(category.name);
            // Prices are in hundredths and are divided by 100.0 to keep the fraction. A
            // discountPrice of 1250 shows as 12.5, then the unit string, then the category's uint.
            long price = category.isUseSeniorCharge ? category.getSeniorsCharge() : category.discountPrice;
            priceText.setText(price / 100.0 + itemView.getContext().getString(R.string.create_order_charge_unit) + category.uint);
            // The text is set even when the line is hidden, so switching fromFast would need no
            // rebind of the price.
            priceText.setVisibility(fromFast ? View.VISIBLE : View.GONE);
            // INVISIBLE keeps the icon's space, so rows keep the same width whether selected or
            // not.
            selectedIcon.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void bindPlaceholder(ListItem p) {
        }
    }
}
