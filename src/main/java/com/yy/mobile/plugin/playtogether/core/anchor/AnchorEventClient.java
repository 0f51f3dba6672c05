/*
 * Callbacks that the anchor's play-together service raises to its listeners: tips, the outcome of
 * order actions (some with order id and category name), service state and availability, the order
 * list, a guest's choice and answer, and order offers with their elapsed-time info.
 */
package com.yy.mobile.plugin.playtogether.core.anchor;

import com.yy.mobile.plugin.playtogether.core.anchor.protocol.TimeElapseProtocols.TimeElapseInfo;
import com.yy.mobile.plugin.playtogether.core.entity.OrderDetail;

import java.util.List;

/**
 * Events of the anchor's play-together service.
 */
public interface AnchorEventClient {

    void showTip(String tip);

    void onOrderActionComplete(int action);

    void onOrderActionCompleteWithOrderInfo(int action, long orderId, String categoryName);

    void onPlayTogetherServiceStateAck(boolean opened);

    void onPlayTogetherServiceAvailable(boolean available);

    void onOrderListAck(String notice, String servingCategories, List<OrderDetail> orders);

    void onGuestUserChoose();

    void onGuestUserChooseWithOrderInfo(long orderId, String categoryName);

    void onPlayTogetherGuestRejectStart();

    /**
     * Only an agreeing guest's nickname is passed; the reject callback carries no data.
     */
    void onPlayTogetherGuestAgreeStart(String nickName);

    /** An order offer the anchor accepts (action 1), grabs (action 2) or rejects (action 0). */
    void onAcceptOrder(TimeElapseInfo offer);

    void onRobOrder(TimeElapseInfo offer);

    void onRejectOrder(TimeElapseInfo offer);
}
