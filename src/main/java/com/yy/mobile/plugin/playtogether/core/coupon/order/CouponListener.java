package com.yy.mobile.plugin.playtogether.core.coupon.order;

/**
 * Events of CouponCore: the red bag's first-order coupon grabbed or not, a coupon accepted or not.
 */
public interface CouponListener {

    void onGrabFirstOrderCouponSuccess(CouponProtocol.GrabFirstOrderCouponResp resp);

    void onGrabFirstOrderCouponFail(long packId);

    void onAcceptCouponResult(long couponId, boolean success);
}
