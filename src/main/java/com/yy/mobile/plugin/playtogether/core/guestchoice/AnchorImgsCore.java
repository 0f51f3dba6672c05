package com.yy.mobile.plugin.playtogether.core.guestchoice;

import com.garvato.core.IBaseCore;

/**
 * The order module: order records, statistics, refunds, order detail, anchor photos and
 * evaluations, and the countdowns of the order-status screens (start, then stop).
 */
public interface AnchorImgsCore extends IBaseCore {

    void stopSelectAnchorTimer();

    void queryOrderDetail(long orderId);
    void startOrderTransitionTimer(long orderTransitionTime);
    void queryAnchorImgs(long aid);

    void stopOrderTransitionTimer();
    void stopReceiveOrderTimer();
    void startSelectAnchorTimer(long selectAnchorTime);

    void queryAnchorOrderStatic(long uid, String period);
    void queryAnchorOrderList(long uid, int page);
    void queryLastAnchorOrderList(long uid, int page);
    void startReceiveOrderTimer(long receivedTime, long orderId);
    void queryUserOrderList(long uid, int page);
    void applyRefund(long orderId, String reason);

    void confirmRefund(long orderId, int status);

    /** Sends an order's evaluation; the reply comes as OrderEvaluateCallback events. */
    void evaluateOrder(long orderId, int star, String content);
}
