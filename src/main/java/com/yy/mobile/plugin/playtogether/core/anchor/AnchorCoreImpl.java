/*
 * Keeps the anchor-side state of the play-together service and drives it through server protocol
 * messages. The constructor registers the protocol classes. The three IEntClient handlers then
 * sort anchor-major messages by minor type into fields such as serviceOpened, isServing,
 * categoryList, autoDispatch and pendingOrderId, and notify AnchorEventClient listeners. Outgoing
 * requests come from the public methods and the AnchorEventClient handlers, all through
 * sendEntRequest. A start runs onStartLive, then requestServiceState, then
 * SERVICE_AVAILABLE_RESPONSE, which requests categories; CATEGORY_LIST_RESPONSE fills categoryList
 * and autoDispatch, which updateCategories and the PLAY_STATE_RESPONSE branch later read. Several
 * branches end with queryServiceState, whose order-list reply refreshes listeners.
 */
package com.yy.mobile.plugin.playtogether.core.anchor;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.GuestOrderProtocols;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.AnchorCmd;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.OrderActionProtocols;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.OrderActionProtocols.AcceptRefundProtocol;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.OrderActionProtocols.OrderActionProtocol;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.OrderListProtocols;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.OrderListProtocols.OrderListRequest;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.OrderListProtocols.OrderListResponse;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.AnchorActionProtocols;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.AnchorActionProtocols.AnchorActionNotify;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.TimeElapseProtocols;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.TimeElapseProtocols.TimeElapseInfo;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.CategoryProtocols;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.CategoryProtocols.CategoryListRequest;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.CategoryProtocols.CategoryListResponse;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.CategoryDiscountProtocols;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.CategoryDiscountProtocols.CategoryDiscountRequest;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.CategoryDiscountProtocols.PlayStateResponse;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.ServiceAvailableProtocols;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.ServiceAvailableProtocols.ServiceAvailableRequest;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.ServiceAvailableProtocols.ServiceAvailableResponse;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.ServiceStartProtocols;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.ServiceStartProtocols.ServiceStartRequest;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.ServiceStartProtocols.ServiceStartResponse;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.ServiceStatusProtocols;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.ServiceStatusProtocols.ServiceStatusRequest;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.ServiceStatusProtocols.ServiceStatusResponse;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorImgsCore;
import com.yy.mobile.plugin.playtogether.core.entity.CategoryBean;
import com.yy.mobile.plugin.playtogether.core.entity.OrderDetail;
import com.yy.mobile.plugin.playtogether.core.analytics.PlayTogetherStat;
import com.yy.mobile.util.ListUtils;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.util.pref.PreferenceManager;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint64;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.ent.v2.EntContextV2;
import com.garvato.core.mobilelive.IMobileLiveLinkClient;
import com.garvato.core.playtogether.anchor.ILiveAnchorStateCore;
import com.garvato.core.playtogether.anchor.timeelapse.TimeElapseMessageManager;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateCore;

import java.util.ArrayList;
import java.util.List;

public class AnchorCoreImpl extends AbstractBaseCore implements AnchorCore {

    /**
     * Whether the anchor's service is on. Set by SERVICE_AVAILABLE_RESPONSE, by
     * SERVICE_START_RESPONSE on result 0, by SERVICE_STATE_RESPONSE, and cleared by
     * SERVICE_STOP_RESPONSE on result 0 and by resetServiceState; listeners get it as
     * onPlayTogetherServiceStateAck.
     */
    private boolean serviceOpened = false;

    /**
     * Copied from resultCode of the last category list reply and passed back as the type argument
     * of sendCategoryList when not in auto-dispatch.
     */
    private int serviceType;

    /**
     * One list instance that is cleared and refilled in place and never reassigned, so the
     * reference handed out by getCategoryList sees later replies; updateCategories relies on this
     * identity.
     */
    private List<CategoryBean> categoryList = new ArrayList<>();

    /**
     * -1 means no order is pending. Set from the request when an action-4 reply succeeds, and
     * reset to -1 by a guest notify with action 3 or 4, or by an action-4 error.
     */
    private long pendingOrderId = -1L;

    /**
     * Lets startServingOrder drop a second action-4 send for the same order id; only the error
     * path resets it to -1.
     */
    private long lastSentOrderId = -1L;

    /**
     * Taken from firstPlay in the category list reply and forced false after a successful service
     * start; updateCategories uses it to choose between sending one category and sending the whole
     * list.
     */
    private boolean autoDispatch = false;

    /**
     * Wall-clock millis at which an action-4 reply succeeded; getRobCountdown counts 60 seconds
     * from here. An action-4 error sets it to -1.
     */
    private long robStartTime = 0;

    /**
     * Set when a guest notify carries action 4; getServiceTimeLeft measures elapsed seconds from
     * it.
     */
    private long serveStartTime = 0;

    private AnchorWarnServiceManager serviceHelper;

    /**
     * Turned on by a guest notify with action 4 or by a broadcast whose state is not 2; turned off
     * by any other guest notify, a state-2 broadcast or resetServiceState. While true, incoming
     * time-elapse orders are not queued.
     */
    private boolean isServing = false;

    /**
     * Each protocol class is registered so incoming messages can be read as the typed responses
     * that the handlers below cast to.
     */
    public AnchorCoreImpl() {
        YLog.debug("LiveAnchorCoreImpl", "LiveAnchorCoreImpl init" );
        ICoreManagerBase.addClient(this);
        AnchorActionProtocols.registerProtocols();
        OrderActionProtocols.registerProtocols();
        OrderListProtocols.registerProtocols();
        OrderListProtocols.registerProtocols();
        ServiceAvailableProtocols.registerProtocols();
        ServiceStartProtocols.registerProtocols();
        ServiceStatusProtocols.registerProtocols();
        CategoryDiscountProtocols.registerProtocols();
        TimeElapseProtocols.registerProtocols();
        CategoryProtocols.registerProtocols();

        // The state broadcast comes from the guest-order protocols and is registered directly with
        // ProtosMapper so the broadcast branch in onReceive can cast to it.
        ProtosMapper.register(GuestOrderProtocols.PlayTogetherStateProtocol.class);

        serviceHelper = new AnchorWarnServiceManager();
    }

    /**
     * Handles replies that arrive with their originating request in the context, so an
     * order-action reply can read the action and order it answered. Messages that are not
     * anchor-major are ignored.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceiveWithContext(IEntProtocol aEntProtocol, EntContextV2 aEntContext) {
        Uint32 maxType = aEntProtocol.getMaxType();
        Uint32 minType = aEntProtocol.getMinType();

        if(AnchorCmd.MajorType.ANCHOR_MAJOR.equals(maxType)){
            YLog.info("LiveAnchorCoreImpl","onReceiveWithContext server data: " + aEntProtocol.getMaxType() + "," + aEntProtocol.getMinType() + "," + aEntProtocol.toString());
            if(AnchorCmd.MinorType.ORDER_ACTION_RESPONSE.equals(minType)){
                AcceptRefundProtocol response = (AcceptRefundProtocol) aEntProtocol;
                // A non-zero result changes no state and notifies nobody.
                if(0 == response.getResult()) {
                    // The action code and order id come from the request kept in the context, not
                    // from the response.
                    OrderActionProtocol action = (OrderActionProtocol) aEntContext.getRequest();
                    YLog.info("LiveAnchorCoreImpl","anchor_action:" + action.toString());
                    // Action 4 is what startServingOrder sends; success starts the rob countdown
                    // and records the order awaiting the guest.
                    if(action.getAction() == 4){//开始服务
                        robStartTime = System.currentTimeMillis();
                        pendingOrderId = action.getOrderId();
                    } else if(action.getAction() == 2){//抢单
                        ICoreManagerBase.notifyClients(AnchorEventClient.class, "showTip", "抢单成功，等待用户确认");
                    }
                    // Both notifications go out for every successful action, including the codes 0
                    // and 1 sent by the reject and accept handlers.
                    ICoreManagerBase.notifyClients(AnchorEventClient.class, "onOrderActionComplete", action.getAction());
                    // The category name was copied from the time-elapse game name by the handler
                    // that sent the action; for action 4 it comes from the OrderDetail given to
                    // startServingOrder.
                    ICoreManagerBase.notifyClients(AnchorEventClient.class, "onOrderActionCompleteWithOrderInfo", action.getAction(), action.getOrderId(), action.orderDetail.categoryBean.name);
                }
            } else if(AnchorCmd.MinorType.SERVICE_START_RESPONSE.equals(minType)){
                ServiceStartResponse response = (ServiceStartResponse) aEntProtocol;
                // On success the service is on and auto-dispatch is switched off. On failure
                // serviceOpened keeps its prior value, and listeners still receive that value.
                if(0 == response.result) {
                    serviceOpened = true;
                    autoDispatch = false;
                }
                YLog.info("LiveAnchorCoreImpl","service state:" + serviceOpened + ",method:onReceiveWithContext");
                // The order list is refreshed whether or not the start succeeded.
                queryServiceState(LoginUtil.getUid());
                ICoreManagerBase.notifyClients(AnchorEventClient.class, "onPlayTogetherServiceStateAck", serviceOpened);
            }

        }
    }

    /**
     * Handles pushes and replies that carry no request context, sorted by minor type for
     * anchor-major messages. Unknown minor types and the ORDER_STATE_NOTIFY and SERVICE_STATE_ACK
     * branches do nothing.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol aEntProtocol) {
        Uint32 maxType = aEntProtocol.getMaxType();
        Uint32 minType = aEntProtocol.getMinType();
        if(AnchorCmd.MajorType.ANCHOR_MAJOR.equals(maxType)){
            YLog.info("LiveAnchorCoreImpl","onReceive server data: " + aEntProtocol.getMaxType() + "," + aEntProtocol.getMinType() + "," + aEntProtocol.toString());
            YLog.info("LiveAnchorCoreImpl","anchor_core, maxType:" + maxType + ",minType:" + minType);
            if (AnchorCmd.MinorType.SERVICE_AVAILABLE_RESPONSE.equals(minType)) {
                ServiceAvailableResponse aResp = (ServiceAvailableResponse) aEntProtocol;
                boolean hasAuthority = aResp.serviceAvailable;
                //拿分类列表
                if(hasAuthority) requestCategoryList();
                // serviceOpened is taken from isServiceOn separately from availability, and
                // listeners get the state ack before the availability flag.
                serviceOpened = aResp != null && aResp.isServiceOn();
                ICoreManagerBase.notifyClients(AnchorEventClient.class, "onPlayTogetherServiceStateAck", serviceOpened);
                ICoreManagerBase.notifyClients(AnchorEventClient.class, "onPlayTogetherServiceAvailable", hasAuthority);
            } else if (AnchorCmd.MinorType.CATEGORY_LIST_RESPONSE.equals(minType)) {
                // Clearing first makes each reply replace the list rather than add to it.
                categoryList.clear();
                CategoryListResponse aResp = (CategoryListResponse) aEntProtocol;
                autoDispatch = aResp.firstPlay;
                serviceType = aResp.resultCode;
                categoryList.addAll(aResp.categories);
                YLog.info("LiveAnchorCoreImpl","category list:" + categoryList);
            } else if (AnchorCmd.MinorType.PLAY_STATE_RESPONSE.equals(minType)) {
                PlayStateResponse aResp = (PlayStateResponse) aEntProtocol;
                // On success the start request carries every category in categoryList at that
                // moment, whether it came from the last category reply or from updateCategories;
                // its reply is handled as SERVICE_START_RESPONSE in onReceiveWithContext.
                if(0 == aResp.resultCode){
                    ServiceStartRequest request = new ServiceStartRequest();
                    request.addCategoryIds(categoryList);
                    sendEntRequest(request);
                }
            } else if (AnchorCmd.MinorType.SERVICE_STOP_RESPONSE.equals(minType)) {
                ServiceStatusResponse aResp = (ServiceStatusResponse) aEntProtocol;
                // The stop takes effect only on result 0; otherwise the unchanged state is sent to
                // listeners again.
                if (0 == aResp.result) {
                    serviceOpened = false;
                }
                YLog.info("LiveAnchorCoreImpl","service state:" + serviceOpened + ",message:SERVICE_STOP_RESPONSE");
                ICoreManagerBase.notifyClients(AnchorEventClient.class, "onPlayTogetherServiceStateAck", serviceOpened);
            } else if (AnchorCmd.MinorType.TIME_ELAPSE_NOTIFY.equals(minType)) {
                TimeElapseInfo aResp = (TimeElapseInfo) aEntProtocol;
                // A duration of 1 and every other duration are reported under different stat
                // codes.
                if (aResp.getDuration() == 1) {
                    PlayTogetherStat.report("0035");
                } else {
                    PlayTogetherStat.report("0037");
                }
                // While serving a guest, new orders are still reported and logged but not queued
                // for display.
                if (!isServing) {
                    TimeElapseMessageManager.INSTANCE.add(aResp);
                }

                YLog.info(this, "order coming..." + aResp.getOrderId() + "," + aResp.getDuration() + ",is serving:" + isServing);
            } else if (AnchorCmd.MinorType.ORDER_STATE_NOTIFY.equals(minType)) {


            } else if (AnchorCmd.MinorType.ORDER_LIST_RESPONSE.equals(minType)) {
                OrderListResponse aResp = (OrderListResponse) aEntProtocol;
                // Listeners hear of the list only when total is 0; any other total sends nothing.
                // The category text holds at most four in-service names.
                if(0==aResp.total){
                    ICoreManagerBase.notifyClients(AnchorEventClient.class, "onOrderListAck", aResp.notice,buildServingCategoryText(),aResp.orderDetails);
                }
            } else if (AnchorCmd.MinorType.ANCHOR_ACTION_NOTIFY.equals(minType)) {
                AnchorActionNotify notify = (AnchorActionNotify) aEntProtocol;
                // handleGuestChoice also refreshes the order list after every action.
                handleGuestChoice(notify);
            } else if(ListUtils.isEqual(minType, GuestOrderProtocols.PlayTogetherStateProtocol.responseUri)){
                YLog.info("LiveAnchorCoreImpl","收到全频道广播");
                GuestOrderProtocols.PlayTogetherStateProtocol aResp = (GuestOrderProtocols.PlayTogetherStateProtocol) aEntProtocol;
                // State 2 clears the guest-side in-service mark for every receiver. The order list
                // is refreshed and the anchor message shown only when the broadcast's aid is the
                // current user.
                if(aResp.state.state == 2){
                    ICoreManagerBase.getCore(LiveGuestPlayTogetherStateCore.class).clearInService();
                    if(aResp.state.aid == LoginUtil.getUid()) {
                        queryServiceState(LoginUtil.getUid());
                        if (!ListUtils.isEmpty(aResp.state.getAnchorMsg())){
                            ICoreManagerBase.notifyClients(AnchorEventClient.class, "showTip", aResp.state.getAnchorMsg());
                        }
                    }
                } else {
                    // For any state other than 2, the guest core is marked in service only when
                    // the broadcast's uid is the current user.
                    if(aResp.state.uid == LoginUtil.getUid()){
                        ICoreManagerBase.getCore(LiveGuestPlayTogetherStateCore.class).markInService();
                    }
                }

                // State 0 shows the greeting tip whoever the broadcast concerns.
                if(aResp.state.state == 0) ICoreManagerBase.notifyClients(AnchorEventClient.class, "showTip", "服务开始，请向老板及粉丝问好噢~");
                // Applied to every broadcast, including those for other anchors or guests. Clients
                // hear of the broadcast from LivePlayTogetherStateCoreImpl.
                isServing = aResp.state.state != 2;
                // Sharing is enabled only for states other than 0 and 1: state 2 enables it, state
                // 1 disables it.
                ICoreManagerBase.getCore(LiveGuestPlayTogetherStateCore.class).setShowShareEnabled(aResp.state.state != 1 && aResp.state.state != 0);
                YLog.info("LiveAnchorCoreImpl","service state:" + serviceOpened + ",message:收到全频道广播");
            } else if(ListUtils.isEqual(minType, AnchorCmd.MinorType.SERVICE_STATE_ACK)){
            } else if(ListUtils.isEqual(minType, AnchorCmd.MinorType.SERVICE_STATE_RESPONSE)){
                GuestOrderProtocols.ServiceStateResp aResp = (GuestOrderProtocols.ServiceStateResp) aEntProtocol;
                // Result 1 means on; any other value turns serviceOpened off.
                serviceOpened = aResp.result.intValue() == 1;
                YLog.info("LiveAnchorCoreImpl","service state:" + serviceOpened + ",message:SERVICE_STATE_RESPONSE");
                ICoreManagerBase.notifyClients(AnchorEventClient.class, "onPlayTogetherServiceStateAck", serviceOpened);
            }
        }
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onError(IEntProtocol aEntProtocol, EntError aEntError) {
        Uint32 maxType = aEntProtocol.getMaxType();
        Uint32 minType = aEntProtocol.getMinType();
        if(AnchorCmd.MajorType.ANCHOR_MAJOR.equals(maxType)){
            YLog.info("LiveAnchorCoreImpl","onError server data: " + aEntProtocol.getMaxType() + "," + aEntProtocol.getMinType() + "," + aEntProtocol.toString());
            if(AnchorCmd.MinorType.SERVICE_AVAILABLE_RESPONSE.equals(minType)){
            }else if(AnchorCmd.MinorType.ORDER_ACTION_REQUEST.equals(minType)){
            }else if(AnchorCmd.MinorType.ORDER_ACTION_NOTIFY.equals(minType)){
                OrderActionProtocol action = (OrderActionProtocol) aEntProtocol;
                YLog.info("LiveAnchorCoreImpl","anchor_action:" + action.toString());

                // An action-4 failure clears the countdown start, the pending order and the
                // duplicate guard, so startServingOrder can send the same order again.
                if(action.getAction() == 4){
                    robStartTime = -1L;
                    pendingOrderId = -1L;
                    lastSentOrderId = -1L;
                }
            }
        }
    }

    @Override
    public void queryServiceState(long aUid) {
        OrderListRequest aReq = new OrderListRequest();
        aReq.setUserId(new Uint32(aUid));
        sendEntRequest(aReq);
    }

    /**
     * Sends a CategoryDiscountRequest with a single category id; updateCategories uses this in
     * auto-dispatch.
     */
    public void sendSingleCategory(int category){
        CategoryDiscountRequest aReq = new CategoryDiscountRequest();
        aReq.setCategoryId(category);
        sendEntRequest(aReq);
    }
    /**
     * Sends the whole list with the type; updateCategories uses this outside auto-dispatch,
     * passing serviceType.
     */
    public void sendCategoryList(int type,List<CategoryBean> categories){
        CategoryDiscountRequest aReq = new CategoryDiscountRequest();
        aReq.setCategories(type,categories);
        sendEntRequest(aReq);
    }

    @Override
    public int getServiceTimeLeft(OrderDetail aDetail) {
        return aDetail.getServiceTime() - (int)((System.currentTimeMillis() - serveStartTime)/1000);
    }

    @Override
    public int getRobCountdown() {
        // Elapsed millis are truncated to seconds: 12,400 ms after robStartTime gives 60 - 12 =
        // 48, and the value goes negative after 60 seconds.
        return 60 - (int)((System.currentTimeMillis() - robStartTime)/1000);
    }

    @Override
    public boolean isServingGuest() {
        return isServing;
    }

    @Override
    public long getPendingOrderId() {
        return pendingOrderId;
    }

    @Override
    public void updateCategories(List<CategoryBean> newCategoryList) {
        // The identity check matters when the caller passes the list from getCategoryList:
        // clearing it first would empty the source before the copy.
        if(newCategoryList!=categoryList) {
            categoryList.clear();
            categoryList.addAll(newCategoryList);
        }

        // An empty list sends nothing, though the stat is still reported. In auto-dispatch only
        // the id of the first category in service is sent (the first one when none is).
        if(newCategoryList.size() > 0){
            if(isAutoDispatch()){
                CategoryBean chosen = newCategoryList.get(0);
                for (CategoryBean category : newCategoryList) {
                    if (category.inService == 1) {
                        chosen = category;
                        break;
                    }
                }
                sendSingleCategory(chosen.id);
            } else {
                sendCategoryList(serviceType, newCategoryList);
            }
        }
        PlayTogetherStat.report("0022");
    }

    @Override
    public void stopService(Uint64 aUid) {
        // The reply is handled as SERVICE_STOP_RESPONSE, which clears serviceOpened on result 0.
        sendEntRequest(new ServiceStatusRequest());
    }

    @Override
    public void startServingOrder(OrderDetail aDetail) {
        // Repeat calls for the same order id are dropped. The id is recorded right after sending,
        // whatever the reply, so only an action-4 error allows a resend.
        if(lastSentOrderId == aDetail.id) return;
        OrderActionProtocol action = new OrderActionProtocol();
        action.setOrderDetail(aDetail,4);
        sendEntRequest(action);
        lastSentOrderId = aDetail.id;
    }

    @Override
    public void rejectOrderRequest(OrderDetail orderDetail) {
        // Reject and accept both forward to AnchorImgsCore.confirmRefund with the order id, using
        // 0 here and 1 in acceptOrderRequest; no state in this class changes.
        ICoreManagerBase.getCore(AnchorImgsCore.class).confirmRefund(orderDetail.id, 0);
    }

    @Override
    public void acceptOrderRequest(OrderDetail orderDetail) {
        ICoreManagerBase.getCore(AnchorImgsCore.class).confirmRefund(orderDetail.id, 1);
    }

    @Override
    public boolean isServiceOpened() {
        YLog.info("LiveAnchorCoreImpl","service state:" + serviceOpened + ",method:isServiceOpened");
        return serviceOpened;
    }

    @Override
    public boolean isAutoDispatch() {
        return autoDispatch;
    }

    @Override
    public boolean isAllOutOfService() {
        // Also true for an empty list, since no category is in service.
        for(CategoryBean categoryBean:categoryList){
            if(categoryBean.inService == 1) return false;
        }
        return true;
    }

    @CoreEvent(coreClientClass = AnchorEventClient.class)
    public void onAcceptOrder(TimeElapseInfo timeElapseInfo) {
        OrderActionProtocol action = new OrderActionProtocol();
        action.setOrder(timeElapseInfo.getOrderId(),timeElapseInfo.getUserId(),1);
        action.orderDetail.categoryBean.name = timeElapseInfo.getGameName();
        sendEntRequest(action);
    }

    @CoreEvent(coreClientClass = AnchorEventClient.class)
    public void onRobOrder(TimeElapseInfo timeElapseInfo) {
        OrderActionProtocol action = new OrderActionProtocol();
        action.setOrder(timeElapseInfo.getOrderId(),timeElapseInfo.getUserId(),2);
        action.orderDetail.categoryBean.name = timeElapseInfo.getGameName();
        sendEntRequest(action);
    }

    @CoreEvent(coreClientClass = AnchorEventClient.class)
    public void onRejectOrder(TimeElapseInfo timeElapseInfo) {
        OrderActionProtocol action = new OrderActionProtocol();
        action.setOrder(timeElapseInfo.getOrderId(),timeElapseInfo.getUserId(),0);
        action.orderDetail.categoryBean.name = timeElapseInfo.getGameName();
        sendEntRequest(action);
    }

    @Override
    public List<CategoryBean> getCategoryList() {
        // Returns the live list, not a copy, so callers see later replies and share changes with
        // this class.
        return categoryList;
    }

    /**
     * Joins up to four in-service names, each followed by the separator, then deletes the last
     * separator and adds the prefix. Three in-service names A, B and C give the prefix followed by
     * A、B、C. With no category in service the result is an empty string.
     */
    private String buildServingCategoryText(){
        StringBuilder names = new StringBuilder();
        int count = 0;
        for(CategoryBean bean: categoryList){
            if(bean.inService != 1) continue;
            names.append(bean.name).append("、");
            count++;
            if(count>=4)break;
        }
        String content = "";
        if(!ListUtils.isEmpty(names)) {
            names = names.deleteCharAt(names.length() - 1);
            content = "接单品类：" + names.toString();
        }
        return content;
    }


    private void handleGuestChoice(AnchorActionNotify notify) {
        // isServing is cleared first, so every action except 4 leaves the anchor not serving. An
        // unknown action code only clears it and refreshes the order list.
        isServing = false;
        switch (notify.getAnchorAction()){
            case 1:
                ICoreManagerBase.notifyClients(AnchorEventClient.class, "onGuestUserChoose");
                ICoreManagerBase.notifyClients(AnchorEventClient.class, "onGuestUserChooseWithOrderInfo", notify.getOrderId(), notify.getCategoryName());
                break;
            case 3:
                ICoreManagerBase.notifyClients(AnchorEventClient.class, "onPlayTogetherGuestRejectStart");
                // Action 3 drops the pending order.
                pendingOrderId = -1L;
                break;
            case 4:
                ICoreManagerBase.notifyClients(AnchorEventClient.class, "showTip", "服务开始，请向老板及粉丝问好噢~");
                // Action 4 starts the clock that getServiceTimeLeft reads and moves the pending
                // order into service.
                serveStartTime = System.currentTimeMillis();
                pendingOrderId = -1L;
                isServing = true;
                break;
        }
        queryServiceState(LoginUtil.getUid());
    }

    private void requestCategoryList() {
        sendEntRequest(new CategoryListRequest());
    }

    @Override
    public void clearGuestOrder() {
        // Only the guest core's order id is reset, to 0; no field of this class changes.
        ICoreManagerBase.getCore(LiveGuestPlayTogetherStateCore.class).setOrderId(0L);
    }

    @Override
    public void resetServiceState() {
        // Local reset only: nothing is sent to the server and no listener is notified.
        serviceOpened = false;
        isServing = false;
        YLog.info("LiveAnchorCoreImpl","service state:" + serviceOpened + ",method:resetServiceState,is serving:" + isServing);
    }

    @Override
    public void requestServiceState() {
        // The reply is handled as SERVICE_AVAILABLE_RESPONSE, which sets serviceOpened and
        // requests categories when the service is available.
        sendEntRequest(new ServiceAvailableRequest());
    }

    @Override
    public boolean shouldShowHelp() {
        // Once per anchor: the first call answers true and records it, later calls answer false.
        String key = "anchorHelpShown" + LoginUtil.getUid();
        // The key includes the current uid, so each account gets its own first-time answer.
        if (PreferenceManager.getInstance().getBoolean(key, false)) {
            return false;
        }
        PreferenceManager.getInstance().putBoolean(key, true);
        return true;
    }

    @CoreEvent(coreClientClass = IMobileLiveLinkClient.class)
    public void onStartLive() {
        YLog.info("LiveAnchorCoreImpl","live started");
        requestServiceState();
        if(CoreFactory.hasCore(ILiveAnchorStateCore.class)){
            CoreFactory.getCore(ILiveAnchorStateCore.class).onLiveStart();
            CoreFactory.getCore(ILiveAnchorStateCore.class).requestAnchorState();
        }
    }
}
