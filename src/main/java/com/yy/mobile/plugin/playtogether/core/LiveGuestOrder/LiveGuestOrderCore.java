/*
 * Declares the core for a guest's orders: sending full and quick order requests, querying an
 * anchor's categories, submitting order state actions, running waiting and per-order countdowns,
 * and exposing the shared LiveGuestOrderManager that tracks orders.
 */
package com.yy.mobile.plugin.playtogether.core.LiveGuestOrder;

import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderQuickProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderReqProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderSubmitInfo;
import com.garvato.core.IBaseCore;

/**
 * Order operations for a guest: request, quick order, the anchor's categories, state actions and
 * countdowns.
 */
public interface LiveGuestOrderCore extends IBaseCore {

    public void requestOrder(OrderReqProto data);

    void queryAnchorCategories(long anchorUid);
    void requestQuickOrder(OrderQuickProto data);

    public void sendOrderAction(OrderSubmitInfo orderSubmitInfo);

    void startWaitingCountdown(int seconds);
    void clearOrders();
    boolean hasAcceptedOrder();
    void startCountdown(OrderCountdown countdown);

    /**
     * LiveGuestOrderManager's static helpers reach the manager through this method and treat a
     * null return as having no orders.
     */
    LiveGuestOrderManager getOrderManager();

}
