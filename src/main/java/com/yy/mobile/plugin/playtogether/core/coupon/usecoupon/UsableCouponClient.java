package com.yy.mobile.plugin.playtogether.core.coupon.usecoupon;

import com.yy.mobile.plugin.playtogether.core.coupon.usecoupon.proto.UseCouponProto;

/**
 * Event of UseCouponCore: the coupons usable for an order.
 */
public interface UsableCouponClient {

    void onGetUsableCoupon(UseCouponProto result);
}
