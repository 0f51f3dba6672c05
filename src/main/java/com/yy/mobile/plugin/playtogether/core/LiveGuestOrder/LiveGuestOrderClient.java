package com.yy.mobile.plugin.playtogether.core.LiveGuestOrder;

/**
 * Events of a guest's order requests: onOrderReqResult(OrderRspProto, IEntProtocol sentRequest),
 * onOrderReqTimeOut(), onAnchorCategoryResult(GuestOrderInfo), onGetServiceMessage(String) and
 * onStartServiceTimerEnd(long orderId).
 */
public interface LiveGuestOrderClient {
}
