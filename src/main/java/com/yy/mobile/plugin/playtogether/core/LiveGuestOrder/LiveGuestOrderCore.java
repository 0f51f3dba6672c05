package com.yy.mobile.plugin.playtogether.core.LiveGuestOrder;

import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderQuickProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderReqProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderSubmitInfo;
import com.garvato.core.IBaseCore;

/**
 * Order operations for a guest: request, quick order, cancel, state actions and countdowns.
 */
public interface LiveGuestOrderCore extends IBaseCore {

    public void requestOrder(OrderReqProto data);

    void cancelOrder(long orderId);
    void requestQuickOrder(OrderQuickProto data);

    public void sendOrderAction(OrderSubmitInfo orderSubmitInfo);

    void setOrderMode(int remotePlayMode);
    void clearOrders();
    boolean hasAcceptedOrder();
    void startCountdown(OrderCountdown countdown);

    /**
     * May return null; LiveGuestOrderManager's static helpers check for that.
     */
    LiveGuestOrderManager getOrderManager();

}
