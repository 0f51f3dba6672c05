package com.yy.mobile.plugin.playtogether.ui.dialog;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.coupon.CouponBean;

/**
 * The new user's coupon, with the prompt to bind a phone to use it.
 */
public class CouponPhoneBindDialog extends CouponBagDialog {

    public static void show(CouponBean coupon) {
        showCoupon(new CouponPhoneBindDialog(), coupon);
    }

    @Override
    protected String getText(CouponBean coupon) {
        return getString(R.string.payone_coupon_bind_phone) + "\n" + super.getText(coupon);
    }
}
