package com.yy.mobile.plugin.playtogether.core.coupon.usecoupon;

import com.garvato.core.IBaseCore;

public interface UseCouponCore extends IBaseCore {

    /**
     * Asks for the coupons usable for an order of categoryId costing totalPrice. The reply reaches
     * UsableCouponClient listeners later.
     */
    void useCoupon(long categoryId, long totalPrice);
}
