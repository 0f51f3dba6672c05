/*
 * Declares the core that delays a query of the logged-in user's coupons when no coupon tip has
 * been shown yet today.
 */
package com.yy.mobile.plugin.playtogether.core.coupon.querycoupon;

import com.garvato.core.IBaseCore;

public interface QueryCouponCore extends IBaseCore {

    /**
     * 今天未显示过优惠劵提示时，延时查询登录用户优惠劵
     */
    void scheduleCouponTips();

}
