/*
 * Shows the progress screens for a play-together order once a response to it exists, using one of
 * two flows picked by the "order_type" extra: a quick radar flow (radar, then choosing an anchor,
 * with a cancel step) or a conditional appointment flow (dispatching, then a switch-to-quick
 * screen, with a cancel step). Every screen is a fragment added once into the
 * R.id.createorder_status container and then shown or hidden by transactions, with the fragment
 * fields doubling as "already added" markers. Core events move the flow along and are ignored
 * unless their order id matches orderResponse.orderId. The countdowns live in AnchorImgsCore: the
 * static start methods start the receive-order countdown, and each exit path stops the countdowns
 * it owns before finishing.
 */
package com.yy.mobile.plugin.playtogether.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.yy.mobile.bizmodel.login.LoginStateType;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.OrderPopupUtils;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.GuestOrderProtocols.StateSyncResp;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.LiveGuestOrderCore;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.OrderCountdown;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderQuickProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderReqProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderRspProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderSubmitInfo;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderDetailInfo;
import com.yy.mobile.plugin.playtogether.core.data.LobbyApi;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorOrderEvents;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorImgsCore;
import com.yy.mobile.plugin.playtogether.ui.fragment.OrderStatusAppointFragment;
import com.yy.mobile.plugin.playtogether.ui.fragment.OrderStatusCancelFragment;
import com.yy.mobile.plugin.playtogether.ui.fragment.OrderStatusRadarFragment;
import com.yy.mobile.plugin.playtogether.ui.fragment.OrderStatusSelectAnchorFragment;
import com.yy.mobile.plugin.playtogether.ui.fragment.OrderStatusSwitchToQucikFragment;
import com.yy.mobile.plugin.playtogether.ui.widget.UserSexView;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.toast.CustomToast;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateClient;

/**
 * <p/> 订单流程页面
 * 有订单响应，需要展示流程图的都在这里。
 * 1. 一键雷达，雷达->选定主播->取消订单
 * 2. 按条件预约,正在派单...->取消订单->切换订单
 */
public class CreateOrderStatusActivity extends BaseActivity {

    /**
     * Fragment references; null means the fragment has not been added yet (radarFragment is set
     * back to null when it is removed), and onBackPressed reads their hidden state to decide which
     * screen is on top.
     */
    private OrderStatusRadarFragment radarFragment;//雷达图
    private OrderStatusAppointFragment appointFragment;//按条件预约，正在派单
    private OrderStatusSelectAnchorFragment selectAnchorFragment;//选择主播
    private OrderStatusSwitchToQucikFragment switchToQuickFragment;//切换订单

    private OrderStatusCancelFragment cancelFragment;//取消订单

    /**
     * Only one of quickRequest and orderRequest is filled, depending on orderType; both come from
     * the same "order_req" extra.
     */
    private OrderQuickProto quickRequest; //一键雷达请求信息
    private OrderReqProto orderRequest;//按条件预约请求信息
    private OrderRspProto orderResponse;//请求应答
    /**
     * parseIntent treats only 1 as the appointment flow; any other value, including the default 0
     * when the extra is missing, runs the quick radar flow.
     */
    private int orderType;//类型，0:一键雷达，1：按条件预约,

    /**
     * Set by notifyUserAnchorWantStart so the screen closes as soon as it is paused; every
     * explicit close path clears it first.
     */
    private boolean finishOnPause = false;

    /**
     * Posted 3 seconds after an anchor takes the order to open the channel; while non-null it also
     * stops onReceiveOrderTimerEnd from switching the appointment flow to a quick order.
     */
    private Runnable timeoutRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createorder_status);

        //隐藏头部标题
        navBar.setVisibility(View.GONE);
        // Runs after setContentView because every fragment is added into the createorder_status
        // container from the layout.
        parseIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (finishOnPause) {
            finish();
        }
    }

    public void noOp() {
    }

    private void parseIntent() {
        Intent intent = getIntent();
        orderType = intent.getIntExtra("order_type", 0);
        // May be null; the show methods then return early and no fragment is added.
        orderResponse = (OrderRspProto) intent.getSerializableExtra("order_resp");
        // The cast on the shared "order_req" extra follows orderType, so a request of the other
        // class under that key would raise a ClassCastException.
        if (1 == orderType) {
            orderRequest = (OrderReqProto) intent.getSerializableExtra("order_req");
            showAppointFlow();
        } else {
            quickRequest = (OrderQuickProto) intent.getSerializableExtra("order_req");
            showQuickOrderFlow();
        }
    }

    /**
     * 一键雷达流程
     */
    private void showQuickOrderFlow() {
        //加载选择主播fragment
        showSelectAnchor(true);
        //首先显示雷达图
        showRadarFragment();
    }

    /**
     * 预约流程
     */
    private void showAppointFlow() {
        showAppointFragment();
    }

    /**
     * 加载选择主播Fragment
     * @param hide true：隐藏  false:显示
     */
    private void showSelectAnchor(boolean hide) {
        // Creates and adds the fragment at most once; the transaction is committed only when hide
        // is true.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (selectAnchorFragment == null) {
            selectAnchorFragment = OrderStatusSelectAnchorFragment.newInstance();
            transaction.add(R.id.createorder_status, selectAnchorFragment);
        }

        if (hide) {
            // commitAllowingStateLoss lets the transaction run even after the activity state is
            // saved, where commit() would throw IllegalStateException.
            transaction.hide(selectAnchorFragment).commitAllowingStateLoss();
        }
    }

    /**
     * 按条件预约 正在派单
     */
    private void showAppointFragment() {
        // The appointment screen needs both the request and the response, otherwise nothing is
        // shown.
        if (orderRequest == null || orderResponse == null) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Hides the cancel screen when coming back to dispatching through status 1 of
        // onStatusBackClick.
        if (cancelFragment != null) {
            transaction.hide(cancelFragment);
        }

        if (appointFragment == null) {
            appointFragment = OrderStatusAppointFragment
                    .newInstance(orderResponse == null ? 0 : orderResponse.orderId);
            transaction.add(R.id.createorder_status, appointFragment);
        }
        transaction.show(appointFragment).commitAllowingStateLoss();
    }

    /**
     * 显示切换订单页面
     */
    private void showSwitchToQuick() {
        // Removes the cancel and appointment fragments instead of hiding them, shows the switch
        // screen, then asks LobbyApi for the category list of the original request's categoryId.
        if (orderRequest == null || orderResponse == null) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (cancelFragment != null) {
            transaction.remove(cancelFragment);
        }

        if (appointFragment != null) {
            transaction.remove(appointFragment);
        }

        if (switchToQuickFragment == null) {
            switchToQuickFragment = OrderStatusSwitchToQucikFragment
                    .newInstance();
            transaction.add(R.id.createorder_status, switchToQuickFragment);
        }
        transaction.show(switchToQuickFragment).commitAllowingStateLoss();
        //刷新品类
        ICoreManagerBase.getCore(LobbyApi.class).requestCategoryList(orderRequest.categoryId);
    }

    /**
     * 显示雷达图
     */
    private void showRadarFragment() {
        // The radar fragment is built from the response's number plus the quick request's name,
        // sex and number, so both must be present.
        if (quickRequest == null || orderResponse == null) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (cancelFragment != null) {
            transaction.hide(cancelFragment);
        }

        // Keeps the select-anchor fragment, added hidden by showQuickOrderFlow, out of sight while
        // the radar runs.
        if (selectAnchorFragment != null) {
            transaction.hide(selectAnchorFragment);
        }
        if (radarFragment == null) {
            radarFragment = OrderStatusRadarFragment
                    .newInstance(orderResponse.number, quickRequest.name, quickRequest.sex, quickRequest.number);
            transaction.add(R.id.createorder_status, radarFragment);

        }
        transaction.show(radarFragment).commitAllowingStateLoss();
    }

    private void showCancelFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Which screens are hidden behind the cancel screen depends on the flow: the dispatching
        // screen for appointments, and the radar and anchor list for quick orders.
        if (1 == orderType) {
            if (appointFragment != null) {
                transaction.hide(appointFragment);
            }
        } else {
            if (selectAnchorFragment != null) {
                transaction.hide(selectAnchorFragment);
            }

            if (radarFragment != null) {
                transaction.hide(radarFragment);
            }
        }

        if (cancelFragment == null) {
            cancelFragment = OrderStatusCancelFragment.newInstance();
            transaction.add(R.id.createorder_status, cancelFragment);
        }
        transaction.show(cancelFragment).commitAllowingStateLoss();
    }

    /**
     * Replaces the radar with the anchor list; nulling radarFragment makes a later back from the
     * cancel screen return to the anchor list instead of the radar.
     */
    private void showSelectAnchorFragment() {
        if (quickRequest == null || orderResponse == null) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (cancelFragment != null) {
            transaction.hide(cancelFragment);
        }

        if (radarFragment != null) {
            transaction.remove(radarFragment);
            radarFragment = null;
        }

        if (selectAnchorFragment == null) {
            showSelectAnchor(false);
        }

        transaction.show(selectAnchorFragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // The first visible fragment in this order decides the status code passed on: 0 radar, 1
        // cancel, 2 select anchor, 4 switch, 3 appointment; with none visible the default back
        // behaviour runs.
        if (radarFragment != null && !radarFragment.isHidden()) {
            onStatusBackClick(0);
        } else if (cancelFragment != null && !cancelFragment.isHidden()) {
            onStatusBackClick(1);
        } else if (selectAnchorFragment != null && !selectAnchorFragment.isHidden()) {
            onStatusBackClick(2);
        } else if (switchToQuickFragment != null && !switchToQuickFragment.isHidden()) {
            onStatusBackClick(4);
        } else if (appointFragment != null && !appointFragment.isHidden()) {
            onStatusBackClick(3);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the cancel confirmation screen for either flow.
     */
    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onCancelCreateOrderClick() {
        showCancelFragment();
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onConfirmCancelOrderClick(String reason) {
        //执行取消订单
        if (orderResponse != null) {
            // Type 1 is the value onOrderActionResult handles as a cancellation, and orderUid is
            // how that result is matched back to this order.
            OrderSubmitInfo submitInfo = new OrderSubmitInfo();
            submitInfo.type = 1;
            submitInfo.remark = reason;
            submitInfo.orderUid = orderResponse.orderId;
            ICoreManagerBase.getCore(LiveGuestOrderCore.class).sendOrderAction(submitInfo);
        }
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onStatusBackClick(int status) {
        // Status 0 or 3 stops the receive countdown, opens the order list and closes; 1 returns
        // from the cancel screen to the flow's current screen; 2 goes from the anchor list to the
        // cancel screen; 4 just closes; any other value is ignored.
        switch (status) {
            case 3:
            case 0:
                // Cleared so that the pause caused by starting MyOrderListActivity does not
                // trigger a second finish.
                finishOnPause = false;
                ICoreManagerBase.getCore(AnchorImgsCore.class).stopReceiveOrderTimer();
                MyOrderListActivity.start(this);
                finish();
                break;
            case 1:
                if (1 == orderType) {
                    showAppointFragment();
                } else {
                    if (radarFragment == null) {
                        showSelectAnchorFragment();
                    } else {
                        showRadarFragment();
                    }
                }
                break;
            case 2:
                showCancelFragment();
                break;
            case 4:
                finish();
                break;
        }
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onReceiveOrderTimerEnd(long orderId, int state) {
        // Events for other orders are ignored.
        if (orderResponse == null || orderResponse.orderId != orderId) {
            return;
        }
        stopReceiveOrderTimer();
        // The quick flow ends with a timeout dialog whose OK closes the screen; the appointment
        // flow instead starts the transition countdown with 20 and shows the switch screen, unless
        // an anchor has already taken the order.
        if (orderType == 0) {
            OrderPopupUtils.showOrderTimeoutDialog(new DialogLinkManager.OkDialogListener() {
                @Override
                public void onOk() {
                    finishOnPause = false;
                    finish();
                }
            });
        } else if (timeoutRunnable == null) {
            ICoreManagerBase.getCore(AnchorImgsCore.class).startOrderTransitionTimer(20L);
            showSwitchToQuick();
        }
    }

    /**
     * 选择主播最后一个阶段，结束时间
     */
    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onSelectAnchorTimerEnd() {
        //订单已结束，提示
        getDialogLinkManager().showOkDialog(getString(R.string.payone_order_select_timeout_msg),
                getString(R.string.payone_iknow), false, false, new DialogLinkManager.OkDialogListener() {
                    @Override
                    public void onOk() {
                        //关闭整个流程
                        finishOnPause = false;
                        finish();
                    }
                });
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void addRecievieOrderAnchor(OrderDetailInfo detailInfo) {
        // Only a detail with orderStatus 2 for this order adds an anchor.
        if (detailInfo == null || detailInfo.orderStatus != 2
                || orderResponse == null || orderResponse.orderId != detailInfo.orderId) {
            return;
        }

        stopReceiveOrderTimer();

        // On the first matching anchor the list is not yet visible, so the select-anchor countdown
        // starts with that anchor's duration and the list is shown; later anchors are only
        // appended.
        if (selectAnchorFragment == null || selectAnchorFragment.isHidden()) {
            ICoreManagerBase.getCore(AnchorImgsCore.class).startSelectAnchorTimer(detailInfo.duration);
            showSelectAnchorFragment();
        }
        //主播响应订单
        selectAnchorFragment.addAnchor(detailInfo);
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onAnchorReceiveOrder(OrderDetailInfo orderDetailInfo) {
        if (orderDetailInfo == null || orderResponse == null || orderResponse.orderId != orderDetailInfo.orderId) {
            return;
        }
        // The channel is opened 3000 ms after the acceptance, which leaves
        // notifyUserAnchorWantStart time to cancel it.
        getHandler().postDelayed(createTimeoutRunnable(orderDetailInfo), 3000);
    }

    private Runnable createTimeoutRunnable(final OrderDetailInfo orderDetail) {
        // Created only once and keeps the first detail it was given; a second acceptance posts the
        // same runnable again, still carrying the first detail's startTime and endTime.
        if (timeoutRunnable == null) {
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    stopReceiveOrderTimer();

                    YLog.info("CreateOrderStatusActivity", "sid:" + orderDetail.startTime + "  ssid:" + orderDetail.endTime);

                    // The detail's startTime and endTime are passed to navigateToChannel as its
                    // two channel arguments, as the log line above shows.
                    OrderPopupUtils.navigateToChannel(CreateOrderStatusActivity.this, orderDetail.startTime, orderDetail.endTime);
                    ICoreManagerBase.getCore(AnchorImgsCore.class).stopReceiveOrderTimer();
                    finish();
                }
            };
        }
        return timeoutRunnable;
    }

    /**
     * 通知派单完毕
     */
    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void notifyUserAnchorWantStart(OrderCountdown countdown) {
        // Marks the screen to close on its next pause and removes every queued copy of the pending
        // channel jump.
        if (countdown == null || orderResponse == null || orderResponse.orderId != countdown.orderId) {
            return;
        }
        finishOnPause = true;
        stopReceiveOrderTimer();
        if (timeoutRunnable != null) {
            getHandler().removeCallbacks(timeoutRunnable);
        }
    }

    /**
     * 订单操作返回
     */
    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void onOrderActionResult(StateSyncResp resp, OrderSubmitInfo submitInfo) {
        // Results without a response, without submit info, or for another order are dropped.
        if (resp == null || submitInfo == null
                || orderResponse == null || orderResponse.orderId != submitInfo.orderUid) {
            return;
        }

        finishOnPause = false;

        // Type 0 (anchor chosen) opens the channel from resp.timeMillis and resp.serverTime, stops
        // the select countdown and closes; type 1 (cancel) stops both countdowns and closes on
        // resultCode 0; type 3 just closes; failures show a toast and keep the screen.
        switch (submitInfo.type) {
            case 0:
                if (resp.resultCode == 0) {
                    //列表选择主播
                    YLog.info("CreateOrderStatusActivity", "choose anchor:sid:" + resp.timeMillis + "  ssid:" + resp.serverTime);

                    OrderPopupUtils.navigateToChannel(CreateOrderStatusActivity.this, resp.timeMillis, resp.serverTime);
                    ICoreManagerBase.getCore(AnchorImgsCore.class).stopSelectAnchorTimer();
                    finish();
                } else {
                    showToast("选择主播失败，请稍后再试~");
                }
                break;
            case 1:
                // The shared dialog manager's current dialog is dismissed before the cancel result
                // is handled, whether it succeeded or not.
                ICoreManagerBase.getCore(IDialogLinkManagerCore.class).getDialogLinkManager()
                        .dismissDialog();

                if (resp.resultCode == 0) {
                    //取消订单成功
                    stopReceiveOrderTimer();
                    stopSelectAnchorTimer();
                    finish();
                } else {
                    showToast("取消订单失败，请稍后再试~");
                }
                break;
            case 3:
                finish();
                break;
        }
    }

    /**
     * 切换订单
     */
    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onOrderTransitionClick() {
        // Builds a quick order from the appointment request so it can be re-dispatched; nothing
        // happens when either the request or the response is missing.
        if (orderRequest == null || orderResponse == null) {
            return;
        }

        ICoreManagerBase.getCore(IDialogLinkManagerCore.class).getDialogLinkManager()
                .showProgressDialog("正在派单...");

        OrderQuickProto quickProto = new OrderQuickProto();

        quickProto.categoryId = orderRequest.categoryId;
        // The quick order drops the sex filter by asking for every sex.
        quickProto.sex = UserSexView.UserSex.ALL.getSex();
        quickProto.name = orderRequest.name;
        quickProto.number = orderRequest.number;
        quickProto.duration = orderRequest.duration;
        quickProto.unit = orderRequest.unit;
        quickProto.price = orderRequest.price;
        quickProto.discount = orderRequest.discount;
        quickProto.request = orderRequest.request;
        quickProto.setIsSenior(orderRequest.getIsSenior());
        long couponId = orderRequest.getCouponId();
        // A coupon is set only for a positive id, so 0 or a negative id sends the quick order
        // without one.
        if (couponId > 0) {
            quickProto.setCoupon(couponId);
        }
        ICoreManagerBase.getCore(LiveGuestOrderCore.class).requestQuickOrder(quickProto);
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginStateChange(LoginStateType type) {
        // Closes when the login state becomes Logined; other states keep the screen.
        if (LoginStateType.Logined == type) {
            finish();
        }
    }

    /**
     * 被顶下线
     */
    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onKickOff(byte[] reason, int reasonCode) {
        // Stops the receive-order, select-anchor and order-transition countdowns.
        stopReceiveOrderTimer();
        stopSelectAnchorTimer();
        stopOrderTransitionTimer();
    }

    /**
     * Shows a short CustomToast attached to this activity.
     */
    private void showToast(String msg) {
        CustomToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stops the countdown for anchors to take the order.
     */
    private void stopReceiveOrderTimer() {
        ICoreManagerBase.getCore(AnchorImgsCore.class).stopReceiveOrderTimer();
    }

    /**
     * Stops the countdown for choosing an anchor.
     */
    private void stopSelectAnchorTimer() {
        ICoreManagerBase.getCore(AnchorImgsCore.class).stopSelectAnchorTimer();
    }

    /**
     * Stops the countdown of the switch to a quick order.
     */
    private void stopOrderTransitionTimer() {
        ICoreManagerBase.getCore(AnchorImgsCore.class).stopOrderTransitionTimer();
    }

    /**
     * 启动按条件预约流程
     */
    public static void startAppointStatus(Context from, OrderReqProto req, OrderRspProto rsp) {
        // Extra keys and the order_type value 1 must match what parseIntent reads.
        Intent intent = new Intent(from, CreateOrderStatusActivity.class);
        intent.putExtra("order_req", req);
        intent.putExtra("order_resp", rsp);
        intent.putExtra("order_type", 1);
        // The receive-order countdown starts after the activity is launched, and only when a response exists.
        from.startActivity(intent);
        if (rsp != null) {
            ICoreManagerBase.getCore(AnchorImgsCore.class).startReceiveOrderTimer(rsp.duration, rsp.orderId);
        }
    }

    /**
     * 启动一键雷达流程
     */
    public static void startQuickStatus(Context from, OrderQuickProto req, OrderRspProto rsp) {
        // Same extras as startAppointStatus, with order_type 0 so parseIntent runs the radar flow.
        Intent intent = new Intent(from, CreateOrderStatusActivity.class);
        intent.putExtra("order_req", req);
        intent.putExtra("order_resp", rsp);
        intent.putExtra("order_type", 0);
        from.startActivity(intent);
        // Starts the countdown for anchors to take the order.
        if (rsp != null) {
            ICoreManagerBase.getCore(AnchorImgsCore.class).startReceiveOrderTimer(rsp.duration, rsp.orderId);
        }
    }
}
