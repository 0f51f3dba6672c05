/*
 * Callback for an order's state changes, reported by order id and state code, and for the order
 * finishing.
 */
package com.yy.mobile.plugin.playtogether.core.LiveGuestOrder;

public interface OrderCallback {

    void onOrderStateChanged(long orderId, long orderState);

    void onOrderFinished();

}
