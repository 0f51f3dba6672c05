/*
 * Adapter for picking a coupon. Each CouponListItem holds a CouponBean plus selected and
 * unavailable flags that the caller decides, and the holder only renders them. The constructor's
 * Context is used both for inflating rows and for the currency string.
 */
package com.yy.mobile.plugin.playtogether.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.coupon.CouponBean;
import com.yy.mobile.plugin.playtogether.ui.widget.HeaderFooterAdapter;

/**
 * The coupons of an order, one row each with name, value and expiry; the selected one marked,
 * unavailable or expired ones dimmed.
 */
public class ChooseCouponListAdapter extends HeaderFooterAdapter<ChooseCouponListAdapter.CouponListItem> {

    private final Context context;

    public ChooseCouponListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's context rather than the parent's, so rows take that
        // context's theme.
        return new CouponViewHolder(LayoutInflater.from(context).inflate(R.layout.item_choose_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bindItem(getItem(position));
    }

    /**
     * The flags are the caller's choice; the adapter never changes them and sets no click
     * handling, so selecting a coupon is up to its owner.
     */
    public static class CouponListItem {
        public CouponBean coupon;
        public boolean selected;
        public boolean unavailable;

        public CouponListItem(CouponBean coupon, boolean selected, boolean unavailable) {
            this.coupon = coupon;
            this.selected = selected;
            this.unavailable = unavailable;
        }
    }

    private class CouponViewHolder extends ItemViewHolder {
        private final TextView nameText;
        private final TextView priceText;
        private final TextView expireText;
        private final ImageView selectedIcon;

        CouponViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_coupon_name);
            priceText = itemView.findViewById(R.id.tv_coupon_price);
            expireText = itemView.findViewById(R.id.tv_coupon_expire);
            selectedIcon = itemView.findViewById(R.id.iv_coupon_selected);
        }

        @Override
        public void bindItem(CouponListItem item) {
            nameText.setText(item.coupon.name);
            // The stored value is divided by 100 before the currency string is appended.
            priceText.setText(item.coupon.prices / 100 + context.getString(R.string.create_order_y_bi));
            expireText.setText(item.coupon.getExpirationTime());
            // INVISIBLE rather than GONE keeps the row layout steady as the selection moves.
            selectedIcon.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
            // A row is dimmed to half opacity when the caller marked it unavailable or the coupon
            // reports itself expired. The dimming does not block a pick.
            itemView.setAlpha(item.unavailable || item.coupon.isExpired() ? 0.5f : 1f);
        }

        @Override
        public void bindPlaceholder(CouponListItem p) {
        }
    }
}
