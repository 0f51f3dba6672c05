package com.yy.mobile.plugin.playtogether.core.protocol;

/**
 * Events of an order's evaluation (stars and comment): the order module's reply to it.
 */
public interface OrderEvaluateCallback {

    void onOrderEvaluateRspSuccess(long orderId, int stars);

    void onOrderEvaluateRspFail(long orderId, String msg);
}
