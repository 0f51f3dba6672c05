package com.yy.mobile.plugin.playtogether.core.coupon.usecoupon;

import com.garvato.core.IBaseCore;

public interface UseCouponCore extends IBaseCore {

    /**
     * Sends a use request for couponId on behalf of uid. The reply reaches UsableCouponClient
     * listeners later.
     */
    void useCoupon(long uid, long couponId);
}
