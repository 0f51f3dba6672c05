package com.yy.mobile.plugin.playtogether.core.coupon.order;

import com.garvato.core.IBaseCore;

public interface CouponApi extends IBaseCore {

    void querySharePacks(long oid, long aid);
    void acceptCoupon(long couponId);
    void acceptCouponLegacy(long couponId);

    /**
     * CouponCore sends these as uid, orderId and packId, in that order.
     */
    void grabFirstOrderCoupon(long oid, long aid, long packId);
}
