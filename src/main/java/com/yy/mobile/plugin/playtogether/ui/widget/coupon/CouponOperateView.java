/*
 * Stacks a close icon, a text with the coupon's name, description and expiry on three lines, and a
 * use button, centered horizontally and all built in code. The owner wires both buttons through
 * the setters and can disable the use button.
 */
package com.yy.mobile.plugin.playtogether.ui.widget.coupon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.coupon.CouponBean;

/**
 * The coupon grabbed from a red bag, with a button to take and use it; the sibling of
 * GrabRedBagView in the red bag dialog.
 */
public class CouponOperateView extends LinearLayout {
    private final ImageView closeButton;
    private final TextView couponView;
    private final Button confirmButton;

    public CouponOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Creating the children in the constructor means the setters work as soon as the view is
        // inflated; they are added in the order close, text, button.
        closeButton = new ImageView(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        couponView = new TextView(context);
        confirmButton = new Button(context);
        confirmButton.setText(R.string.payone_coupon_use);
        addView(closeButton);
        addView(couponView);
        addView(confirmButton);
    }

    public void setCouponBean(CouponBean coupon) {
        // coupon must not be null; a null name or descr shows as the word null on its line.
        couponView.setText(coupon.name + "\n" + coupon.descr + "\n" + coupon.getExpirationTime());
    }

    public void setBackRes(int resId) {
        setBackgroundResource(resId);
    }

    public void setCloseClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setConfirmClickListener(OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setConfirmClickEnable(boolean enable) {
        confirmButton.setEnabled(enable);
    }
}
