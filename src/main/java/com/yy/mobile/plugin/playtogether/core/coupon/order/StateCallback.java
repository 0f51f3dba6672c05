/*
 * Single-method callback that receives the new active flag whenever a state change is reported to
 * it.
 */
package com.yy.mobile.plugin.playtogether.core.coupon.order;

public interface StateCallback {

    void onStateChanged(boolean isActive);
}
