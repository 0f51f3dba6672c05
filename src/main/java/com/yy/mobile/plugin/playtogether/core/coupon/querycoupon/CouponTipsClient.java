package com.yy.mobile.plugin.playtogether.core.coupon.querycoupon;

/**
 * Event of QueryCouponCore: show the coupon tip for five seconds.
 */
public interface CouponTipsClient {

    void showCouponTipsFiveSeconds();
}
