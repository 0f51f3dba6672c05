/*
 * Coupon dialog shown over the top activity. The coupon travels as a Serializable argument under
 * the "coupon" key, the view is one padded TextView filled from getText, and a tap dismisses it.
 * Subclasses reuse showCoupon and override getText to add their own lines.
 */
package com.yy.mobile.plugin.playtogether.ui.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.mobile.plugin.playtogether.common.ActivityHelper;
import com.yy.mobile.plugin.playtogether.core.coupon.CouponBean;

/**
 * The new user's coupon bag: the coupon given at login.
 */
public class CouponBagDialog extends BaseDialog {

    public static void show(CouponBean coupon) {
        showCoupon(new CouponBagDialog(), coupon);
    }

    static void showCoupon(BaseDialog dialog, CouponBean coupon) {
        FragmentActivity activity = ActivityHelper.getTopActivity();
        // With no top activity the dialog is not shown and the coupon is dropped.
        if (activity != null) {
            Bundle bundle = new Bundle();
            // The coupon goes in the arguments rather than a field, so it is still there if the
            // fragment is recreated.
            bundle.putSerializable("coupon", coupon);
            dialog.setArguments(bundle);
            dialog.showInActivity(activity);
        }
    }

    protected String getText(CouponBean coupon) {
        return coupon.name + "\n" + coupon.descr + "\n" + coupon.getExpirationTime();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        // Padding is in raw pixels, not dp.
        view.setPadding(48, 48, 48, 48);
        view.setTextColor(Color.WHITE); // the dialog theme's window is dark
        view.setText(getText((CouponBean) getArguments().getSerializable("coupon")));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
