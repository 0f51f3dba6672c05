package com.yy.mobile.plugin.playtogether.core.LiveGuestOrder;

import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.ent.v2.EntContextV2;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateClient;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderDetailInfo;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderQuickProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderReqProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderSubmitInfo;
import com.yy.mobile.util.ListUtils;
import com.yy.mobile.util.log.YLog;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Sends a guest's orders, quick orders, order actions and anchor-category queries, and turns their
 * replies, errors and time-outs, the order-detail pushes and the channel's state broadcasts into
 * the guest's order events. Its countdowns tick once a second on the main thread.
 */
public class LiveGuestOrderCoreImpl extends AbstractBaseCore implements LiveGuestOrderCore {

    static final int ORDER_REQ_TIMEOUT_SECONDS = 10;

    private final LiveGuestOrderManager orderManager = new LiveGuestOrderManager();
    private Disposable orderTimeout;
    private Disposable waitingTimer;
    private Disposable startTimer;

    public LiveGuestOrderCoreImpl() {
        ICoreManagerBase.addClient(this);
        GuestOrderProtocols.registerProtocols();
    }

    @Override
    public void requestOrder(OrderReqProto data) {
        GuestOrderProtocols.OrderReqProtocol request = new GuestOrderProtocols.OrderReqProtocol();
        request.orderReq = data;
        sendOrderRequest(request);
    }

    @Override
    public void requestQuickOrder(OrderQuickProto data) {
        GuestOrderProtocols.OrderQuickProtocol request = new GuestOrderProtocols.OrderQuickProtocol();
        request.quickOrder = data;
        sendOrderRequest(request);
    }

    private void sendOrderRequest(IEntProtocol request) {
        dispose(orderTimeout);
        sendEntRequest(request);
        // The server answers an order with OrderRspProtocol; without one in time the order times out.
        orderTimeout = Observable.timer(ORDER_REQ_TIMEOUT_SECONDS, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(tick -> notifyClients(LiveGuestOrderClient.class, "onOrderReqTimeOut"));
    }

    /**
     * The callers pass the current anchor's uid: the reply, OrderInfoProtocol, carries the
     * categories that anchor serves.
     */
    @Override
    public void queryAnchorCategories(long anchorUid) {
        GuestOrderProtocols.ExtendInfoReq request = new GuestOrderProtocols.ExtendInfoReq();
        request.uid = anchorUid;
        sendEntRequest(request);
    }

    @Override
    public void sendOrderAction(OrderSubmitInfo orderSubmitInfo) {
        GuestOrderProtocols.OrderSubmitReq request = new GuestOrderProtocols.OrderSubmitReq();
        request.submitInfo = orderSubmitInfo;
        sendEntRequest(request);
    }

    /**
     * Starts the wait for the anchor to accept, in seconds: the time left goes out every second,
     * and a wait that runs out ends with notifyUserActionTimeOut.
     */
    @Override
    public void startWaitingCountdown(int seconds) {
        dispose(waitingTimer);
        waitingTimer = Observable.intervalRange(1, seconds, 1, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(second -> {
                    int left = seconds - second.intValue();
                    notifyClients(LiveGuestPlayTogetherStateClient.class, "notifyWaitingLeftTimeChanged", left);
                    if (left == 0) {
                        notifyClients(LiveGuestPlayTogetherStateClient.class, "notifyUserActionTimeOut");
                    }
                });
    }

    /**
     * Stops the wait and start countdowns. The orders themselves stay with the order manager, which
     * follows them through their events: the interact popup needs the accepted one.
     */
    @Override
    public void clearOrders() {
        dispose(waitingTimer);
        dispose(startTimer);
    }

    @Override
    public boolean hasAcceptedOrder() {
        return orderManager.getAcceptedOrder() != null;
    }

    /**
     * Tells the guest the anchor wants to start, then counts the countdown down; when it runs out,
     * onStartServiceTimerEnd goes out with the countdown's order id.
     */
    @Override
    public void startCountdown(OrderCountdown countdown) {
        dispose(startTimer);
        notifyClients(LiveGuestPlayTogetherStateClient.class, "notifyUserAnchorWantStart", countdown);
        startTimer = Observable.interval(countdown.getStepSeconds(), TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    countdown.reduceRemaining(countdown.getStepSeconds());
                    if (countdown.getRemainingSeconds() <= 0) {
                        dispose(startTimer);
                        notifyClients(LiveGuestOrderClient.class, "onStartServiceTimerEnd", countdown.getOrderId());
                    }
                });
    }

    @Override
    public LiveGuestOrderManager getOrderManager() {
        return orderManager;
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol protocol) {
        if (!ListUtils.isEqual(protocol.getMaxType(), GuestOrderProtocols.ServiceIds.playTogetherUri)) {
            return;
        }
        if (protocol instanceof GuestOrderProtocols.OrderDetailProtocol) {
            handleOrderDetail(((GuestOrderProtocols.OrderDetailProtocol) protocol).orderDetail);
        } else if (protocol instanceof GuestOrderProtocols.PlayTogetherStateProtocol) {
            GuestOrderProtocols.PlayTogetherStateProtocol broadcast = (GuestOrderProtocols.PlayTogetherStateProtocol) protocol;
            if (broadcast.state.uid == LoginUtil.getUid()) {
                if (broadcast.state.state == 0) {
                    notifyClients(LiveGuestPlayTogetherStateClient.class, "notifyServiceStart");
                    // The anchor wants to start this boss's order: the boss has leftTime seconds to
                    // take it up (order action 2).
                    OrderCountdown countdown = new OrderCountdown();
                    countdown.orderId = broadcast.state.orderId;
                    countdown.remainingSeconds = broadcast.state.leftTime;
                    startCountdown(countdown);
                } else if (broadcast.state.state == 2) {
                    notifyClients(LiveGuestPlayTogetherStateClient.class, "notifyServiceStop", broadcast.state.orderId);
                }
            }
        }
    }

    /**
     * Status 1: the anchor accepted; it starts the order later (the channel's state 0 for this
     * boss). Status 0 or 3: nobody accepted.
     */
    private void handleOrderDetail(OrderDetailInfo detail) {
        YLog.info("LiveGuestOrderCoreImpl", "order detail, orderId:" + detail.orderId + ",status:" + detail.orderStatus);
        if (detail.orderStatus == 1) {
            dispose(waitingTimer);
            notifyClients(LiveGuestPlayTogetherStateClient.class, "notifyUserAnchorAcceptOrder", detail.orderId);
        } else if (detail.orderStatus == 0 || detail.orderStatus == 3) {
            dispose(waitingTimer);
            notifyClients(LiveGuestPlayTogetherStateClient.class, "notifyUserAnchorNotAcceptOrder", detail.orderId);
        }
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceiveWithContext(IEntProtocol protocol, EntContextV2 context) {
        IEntProtocol request = context.getRequest();
        if (protocol instanceof GuestOrderProtocols.OrderRspProtocol) {
            dispose(orderTimeout);
            notifyClients(LiveGuestOrderClient.class, "onOrderReqResult", ((GuestOrderProtocols.OrderRspProtocol) protocol).orderRsp, request);
        } else if (protocol instanceof GuestOrderProtocols.StateSyncResp && request instanceof GuestOrderProtocols.OrderSubmitReq) {
            notifyClients(LiveGuestPlayTogetherStateClient.class, "onOrderActionResult", protocol, ((GuestOrderProtocols.OrderSubmitReq) request).submitInfo);
        } else if (protocol instanceof GuestOrderProtocols.OrderInfoProtocol) {
            notifyClients(LiveGuestOrderClient.class, "onAnchorCategoryResult", ((GuestOrderProtocols.OrderInfoProtocol) protocol).orderInfo);
        }
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onError(IEntProtocol protocol, EntError error) {
        if (protocol instanceof GuestOrderProtocols.OrderReqProtocol || protocol instanceof GuestOrderProtocols.OrderQuickProtocol) {
            YLog.error("LiveGuestOrderCoreImpl", "order request failed:" + error.getMessage());
            dispose(orderTimeout);
            notifyClients(LiveGuestOrderClient.class, "onOrderReqTimeOut");
        }
    }

    private static void dispose(Disposable timer) {
        if (timer != null) {
            timer.dispose();
        }
    }
}
