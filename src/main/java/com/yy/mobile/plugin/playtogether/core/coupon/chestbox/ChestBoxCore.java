/*
 * Declares chest-box queries and coupon claims for the hall and the live room; the implementation
 * reports results through ChestBoxEvent notifications.
 */
package com.yy.mobile.plugin.playtogether.core.coupon.chestbox;

import com.garvato.core.IBaseCore;

public interface ChestBoxCore extends IBaseCore {

    /**
     * 查询宝箱
     */
    void queryChestBoxInLiveRoom();
    void queryChestBoxInHall();

    /**
     *  优惠券
     */
    void getCouponInHall(long couponId);
    void getCouponInLiveRoom(long couponId);
}
