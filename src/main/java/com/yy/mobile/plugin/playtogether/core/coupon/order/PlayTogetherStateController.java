/*
 * Declares a controller that can be started and stopped, reports whether it is active, and accepts
 * a StateCallback for state changes.
 */
package com.yy.mobile.plugin.playtogether.core.coupon.order;

public interface PlayTogetherStateController {

    void start();

    void stop();

    boolean isActive();

    void setStateCallback(StateCallback callback);
}
