package com.yy.mobile.plugin.playtogether.core.coupon.order;

import com.garvato.core.IBaseCore;

public interface CouponApi extends IBaseCore {

    void querySharePacks(long orderId, long aid);
    void acceptCoupon(long couponId);
    void acceptCouponLegacy(long couponId);

    /**
     * Grabs the first-order coupon of the red bag (orderId, packId, actId) pushed in the room.
     */
    void grabFirstOrderCoupon(long orderId, long packId, long actId);
}
