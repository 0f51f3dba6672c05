/*
 * Builds order-module requests (order lists, statistics, refund apply and confirm, evaluation,
 * anchor images, order detail) and sends each through sendEntRequest. Three IEntClient handlers
 * take the traffic back: onReceiveWithContext handles replies, often reading ids from the request
 * held in the context; onError maps failed requests to fail events; onReceive handles order
 * pushes. Each handler first drops anything whose max type is not ORDER_MODULE, then branches on
 * the min type. Three Disposable fields track running countdowns. When the receive countdown
 * completes it starts the transition countdown with 20.
 */
package com.yy.mobile.plugin.playtogether.core.guestchoice;

import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.GuestOrderProtocols;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderDetailInfo;
import com.yy.mobile.plugin.playtogether.core.protocol.OrderEvaluateCallback;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.ent.v2.EntContextV2;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Sends order-module requests and turns their replies, errors and order pushes into
 * AnchorOrderEvents notifications. It also runs three one-second countdowns, each held in its own
 * Disposable.
 */
public class AnchorOrderCore extends AbstractBaseCore implements AnchorImgsCore {

    /**
     * Each field holds the subscription of one countdown. It stays null until the first start, and
     * keeps the disposed object after a stop. The start methods only launch a countdown when their
     * field is null or already disposed, so at most one of each kind runs at a time.
     */
    private Disposable selectAnchorTimer;
    private Disposable leftReceiveTimer ;
    private Disposable orderTransitionTimer;
    public AnchorOrderCore(){
        ICoreManagerBase.addClient(this);
        AnchorOrderProtocol.init();
    }

    /**
     * Sends a user order list request for one page.
     */
    @Override
    public void queryUserOrderList(long uid, int page) {
        AnchorOrderProtocol.UserOrderListRequest request = new AnchorOrderProtocol.UserOrderListRequest();
        // The uid is wrapped in Uint32. onError reads it back with getUid().longValue() to tag the
        // fail event.
        request.setUid(new Uint32(uid));
        request.page = page;
        sendEntRequest(request);
    }
    @Override
    public void queryLastAnchorOrderList(long uid, int page) {
        AnchorOrderProtocol.LastAnchorOrderListRequest request = new AnchorOrderProtocol.LastAnchorOrderListRequest();
        request.uid = new Uint32(uid);
        request.page = page;
        sendEntRequest(request);
    }
    @Override
    public void queryAnchorOrderStatic(long uid, String period) {
        AnchorOrderProtocol.AnchorOrderStaticRequest request = new AnchorOrderProtocol.AnchorOrderStaticRequest();
        request.uid = new Uint32(uid);
        request.period =period;
        sendEntRequest(request);
    }
    @Override
    public void queryAnchorOrderList(long uid, int page) {
        AnchorOrderProtocol.AnchorOrderListRequest request = new AnchorOrderProtocol.AnchorOrderListRequest();
        request.uid = new Uint32(uid);
        request.page = page;
        sendEntRequest(request);
    }
    /**
     * Sends a guest's refund request for an order, with its reason.
     */
    @Override
    public void applyRefund(long orderId, String reason) {
        AnchorOrderProtocol.UserRefundRequest request = new AnchorOrderProtocol.UserRefundRequest();
        request.setOrderId(orderId);
        request.setReason(reason);
        sendEntRequest(request);
    }
    /**
     * Sends the anchor's answer to a refund request (status 1 agree, 0 refuse).
     */
    @Override
    public void confirmRefund(long orderId, int status) {
        AnchorOrderProtocol.AnchorConfirmRefundRequest request = new AnchorOrderProtocol.AnchorConfirmRefundRequest();
        request.setOrderId(orderId);
        request.setStatus(status);
        sendEntRequest(request);
    }
    @Override
    public void evaluateOrder(long orderId, int star, String content) {
        AnchorOrderProtocol.OrderEvaluateRequest request = new AnchorOrderProtocol.OrderEvaluateRequest();
        request.orderId = orderId;
        request.star = star;
        request.content = content;
        sendEntRequest(request);
    }
    /**
     * Sends an image query for an anchor. The reply is matched back through the request held in
     * the context.
     */
    @Override
    public void queryAnchorImgs(long aid) {
        YLog.info(this, "queryAnchorImgs->aid:" +aid);
        AnchorOrderProtocol.AnchorImgsRequest anchorImgsQuery = new AnchorOrderProtocol.AnchorImgsRequest();
        anchorImgsQuery.aid = aid;
        sendEntRequest(anchorImgsQuery);
    }
    @Override
    public void queryOrderDetail(long orderId) {
        AnchorOrderProtocol.OrderDetailRequest request = new AnchorOrderProtocol.OrderDetailRequest();
        request.setOrderId(orderId);
        sendEntRequest(request);
    }

    /**
     * The context carries the request that produced this reply, which several branches cast and
     * read. Commands matching none of the branches produce no notification.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceiveWithContext(IEntProtocol entProtocol, EntContextV2 context){
        if(!AnchorOrderProtocol.OrderModuleType.ORDER_MODULE.equals(entProtocol.getMaxType()))
            return;
        Uint32 command  = entProtocol.getMinType();
        YLog.info(this,"onReceiveWithContext->" + command);
        if(AnchorOrderProtocol.OrderCommandType.USER_ORDER_LIST_RSP.equals(command)){ // 查询用户订单
            handleUserOrderList(entProtocol);
        }else if(AnchorOrderProtocol.OrderCommandType.ANCHOR_ORDER_LIST_PUSH.equals(command)){//主播订单列表
            // A push is cast without an instanceof check, and its result is not inspected. Every
            // ANCHOR_ORDER_LIST_PUSH is reported as a success with uid, extra, order list and
            // total.
            notifyClients(AnchorOrderEvents.class,"onSuccessQueryAnchorOrderList",((AnchorOrderProtocol.AnchorOrderListPush) entProtocol).getUid(),
                    ((AnchorOrderProtocol.AnchorOrderListPush) entProtocol).getExtra(),((AnchorOrderProtocol.AnchorOrderListPush) entProtocol).getOrderList(),((AnchorOrderProtocol.AnchorOrderListPush) entProtocol).getTotal());
        }else if(AnchorOrderProtocol.OrderCommandType.CONFIRM_REFUND_RSP.equals(command)){ //主播确认撤销
            // Order id and status come from the request kept in the context, result code and
            // message from the response. The context's request must therefore be the
            // AnchorConfirmRefundRequest, or the cast throws.
            notifyClients(AnchorOrderEvents.class,"onAnchorConfirmRefundSuccess",((AnchorOrderProtocol.AnchorConfirmRefundRequest)context.getRequest()).getOrderId(),((AnchorOrderProtocol.AnchorConfirmRefundRequest)context.getRequest()).getStatus(),((AnchorOrderProtocol.AnchorConfirmRefundResponse)entProtocol).resultCode,
                    ((AnchorOrderProtocol.AnchorConfirmRefundResponse)entProtocol).message);
        }else if(AnchorOrderProtocol.OrderCommandType.USER_REFUND_RESPONSE.equals(command)){ //用户申请撤销
            // As with the confirm branch, the orderId comes from the context's request. No success
            // check is made here; the listener receives resultCode and message and must judge them
            // itself.
            notifyClients(AnchorOrderEvents.class,"onUserRefundReqSuccess",((AnchorOrderProtocol.UserRefundRequest) context.getRequest()).getOrderId(),((AnchorOrderProtocol.UserRefundResponse)entProtocol).resultCode,((AnchorOrderProtocol.UserRefundResponse)entProtocol).message);
        }else if(AnchorOrderProtocol.OrderCommandType.ANCHOR_ORDER_STATIC_RSP.equals(command)){
            handleAnchorOrderStatic(entProtocol);
        }else if(AnchorOrderProtocol.OrderCommandType.LAST_ANCHOR_ORDER_LIST_RSP.equals(command)){
            handleLastAnchorOrderList(entProtocol);
        }else if(AnchorOrderProtocol.OrderCommandType.ANCHOR_ORDER_LIST_RSP.equals(command)){
            handleAnchorOrderList(entProtocol);
        }else if(AnchorOrderProtocol.OrderCommandType.ORDER_DETAIL_RSP.equals(command)){
            // No result code is checked. The detail is passed on as is.
            notifyClients(AnchorOrderEvents.class,"onGetOrderDetailSuccess",((AnchorOrderProtocol.OrderDetailResponse) entProtocol).orderDetail);
        }else if(AnchorOrderProtocol.OrderCommandType.ANCHOR_IMGS_RSP.equals(command)){
            // The reported aid is taken from the originating request, so the request must be
            // passed along with the response.
            handleAnchorImgs(context.getRequest(),entProtocol);
        }else if(AnchorOrderProtocol.OrderCommandType.ORDER_EVALUATE_RSP.equals(command)){
            // Order id and stars come from the request kept in the context.
            AnchorOrderProtocol.OrderEvaluateRequest request = (AnchorOrderProtocol.OrderEvaluateRequest) context.getRequest();
            AnchorOrderProtocol.OrderEvaluateResponse response = (AnchorOrderProtocol.OrderEvaluateResponse) entProtocol;
            // A result code of 0 means success. Example: evaluating order 55 with 4 stars and
            // getting code 0 notifies onOrderEvaluateRspSuccess(55, 4). Any other code notifies
            // onOrderEvaluateRspFail(55, message).
            if(response.resultCode == 0){
                notifyClients(OrderEvaluateCallback.class,"onOrderEvaluateRspSuccess",request.orderId,request.star);
            }else{
                notifyClients(OrderEvaluateCallback.class,"onOrderEvaluateRspFail",request.orderId,response.message);
            }
        }
    }
    /**
     * The instanceof test also rejects null, and a reply of another type is dropped silently.
     * resultCode 0 raises the success event with uid, extra and list; any other code raises the
     * fail event with uid and message.
     */
    private void handleUserOrderList(IEntProtocol entProtocol) {
        if(entProtocol != null && entProtocol instanceof AnchorOrderProtocol.UserOrderListResponse){
            if(((AnchorOrderProtocol.UserOrderListResponse) entProtocol).resultCode == 0){
                notifyClients(AnchorOrderEvents.class,"onSuccessQueryUserOrderList",
                        ((AnchorOrderProtocol.UserOrderListResponse) entProtocol).uid,
                        ((AnchorOrderProtocol.UserOrderListResponse) entProtocol).extra,
                        ((AnchorOrderProtocol.UserOrderListResponse) entProtocol).orderList);
            }else{
                notifyClients(AnchorOrderEvents.class,"onFailQueryUserOrderList",
                        ((AnchorOrderProtocol.UserOrderListResponse) entProtocol).uid,
                        ((AnchorOrderProtocol.UserOrderListResponse) entProtocol).message);
            }
        }
    }
    /**
     * Same shape as the user list handler, but the success field here is code rather than
     * resultCode, and the event names differ.
     */
    private void handleAnchorOrderList(IEntProtocol entProtocol) {
        if(entProtocol != null && entProtocol instanceof AnchorOrderProtocol.AnchorOrderListResponse){
            if(((AnchorOrderProtocol.AnchorOrderListResponse) entProtocol).code == 0){
                notifyClients(AnchorOrderEvents.class,"onQueryAnchorOrderListSuccess",
                        ((AnchorOrderProtocol.AnchorOrderListResponse) entProtocol).uid,
                        ((AnchorOrderProtocol.AnchorOrderListResponse) entProtocol).extra,
                        ((AnchorOrderProtocol.AnchorOrderListResponse) entProtocol).orderList);
            }else{
                notifyClients(AnchorOrderEvents.class,"onQueryAnchorOrderListFail",
                        ((AnchorOrderProtocol.AnchorOrderListResponse) entProtocol).uid,
                        ((AnchorOrderProtocol.AnchorOrderListResponse) entProtocol).message);
            }
        }
    }
    /**
     * Mirrors handleAnchorOrderList for the last-order list: code 0 reports uid, extra and list,
     * otherwise uid and message.
     */
    private void handleLastAnchorOrderList(IEntProtocol entProtocol) {
        if(entProtocol != null && entProtocol instanceof AnchorOrderProtocol.LastAnchorOrderListResponse){
            if(((AnchorOrderProtocol.LastAnchorOrderListResponse) entProtocol).code == 0){
                notifyClients(AnchorOrderEvents.class,"onQueryLastAnchorOrderListSuccess",
                        ((AnchorOrderProtocol.LastAnchorOrderListResponse) entProtocol).uid,
                        ((AnchorOrderProtocol.LastAnchorOrderListResponse) entProtocol).extra,
                        ((AnchorOrderProtocol.LastAnchorOrderListResponse) entProtocol).orderList);
            }else{
                notifyClients(AnchorOrderEvents.class,"onQueryLastAnchorOrderListFail",
                        ((AnchorOrderProtocol.LastAnchorOrderListResponse) entProtocol).uid,
                        ((AnchorOrderProtocol.LastAnchorOrderListResponse) entProtocol).message);
            }
        }
    }
    /**
     * Both outcomes include the period, so a listener can match replies to the period it asked for
     * when several are in flight.
     */
    private void handleAnchorOrderStatic(IEntProtocol entProtocol) {
        if(entProtocol != null && entProtocol instanceof AnchorOrderProtocol.AnchorOrderStaticResponse){
            if(((AnchorOrderProtocol.AnchorOrderStaticResponse) entProtocol).code == 0){
                notifyClients(AnchorOrderEvents.class,"onQueryAnchorOrderStaticSuccess",
                        ((AnchorOrderProtocol.AnchorOrderStaticResponse) entProtocol).uid,
                        ((AnchorOrderProtocol.AnchorOrderStaticResponse) entProtocol).period,
                        ((AnchorOrderProtocol.AnchorOrderStaticResponse) entProtocol).staticData);
            }else{
                notifyClients(AnchorOrderEvents.class,"onQueryAnchorOrderStaticFail",
                        ((AnchorOrderProtocol.AnchorOrderStaticResponse) entProtocol).uid,
                        ((AnchorOrderProtocol.AnchorOrderStaticResponse) entProtocol).period,
                        ((AnchorOrderProtocol.AnchorOrderStaticResponse) entProtocol).message);
            }
        }
    }
    /**
     * A null or wrongly typed request or response produces no event at all. A nonzero resultCode
     * reports a fixed text rather than any message from the response.
     */
    private void handleAnchorImgs(IEntProtocol request,IEntProtocol response){
        if(request == null || response == null)
            return;
        if(!(request instanceof AnchorOrderProtocol.AnchorImgsRequest) || !(response instanceof AnchorOrderProtocol.AnchorImgsResponse))
            return;
        if(((AnchorOrderProtocol.AnchorImgsResponse) response).resultCode != 0){
            notifyClients(AnchorOrderEvents.class,"onQueryAnchorImgsFail",((AnchorOrderProtocol.AnchorImgsRequest) request).aid,"查询失败");
        }else{
            notifyClients(AnchorOrderEvents.class,"onQueryAnchorImgsSuccess",((AnchorOrderProtocol.AnchorImgsRequest) request).aid,((AnchorOrderProtocol.AnchorImgsResponse) response).imgs);
        }
    }
    /**
     * Here the command is the failed request's own min type, so each *_ERROR constant is compared
     * against request types, not reply types.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onError(IEntProtocol request,EntError error){
        if(!AnchorOrderProtocol.OrderModuleType.ORDER_MODULE.equals(request.getMaxType()))
            return;
        Uint32 command = request.getMinType();
        YLog.info(this,"onError->" + command);
        // The message is read once. The later branches call error.getMessage() again, which yields
        // the same text.
        String message = error.getMessage();
        // This branch and the ANCHOR_ORDER_QUERY_ERROR, ANCHOR_IMGS_ERROR and ORDER_EVALUATE_ERROR
        // branches cast the request without checking its type. A request of another class there
        // throws ClassCastException.
        if(AnchorOrderProtocol.OrderCommandType.USER_ORDER_LIST_ERROR.equals(command)) // 查询用户订单
            notifyClients(AnchorOrderEvents.class,"onFailQueryUserOrderList",((AnchorOrderProtocol.UserOrderListRequest)request).getUid().longValue(),message);
        else if(AnchorOrderProtocol.OrderCommandType.ANCHOR_ORDER_QUERY_ERROR.equals(command)) //主播订单列表
            notifyClients(AnchorOrderEvents.class,"onQueryAnchorOrderListFail",((AnchorOrderProtocol.AnchorOrderListRequest) request).uid.longValue(),message);
        else if(AnchorOrderProtocol.OrderCommandType.CONFIRM_REFUND_ERROR.equals(command))//主播确认撤销
            notifyClients(AnchorOrderEvents.class,"onAnchorConfirmRefundFailed",message);
        else if(AnchorOrderProtocol.OrderCommandType.USER_REFUND_ERROR.equals(command)) //用户申请撤销
            notifyClients(AnchorOrderEvents.class,"onUserRefundReqFailed",message);
        else if(AnchorOrderProtocol.OrderCommandType.ANCHOR_ORDER_STATIC_ERROR.equals(command)){
            // The statistics, last-list and anchor-list branches guard their casts. A request of
            // another class is skipped without any notification.
            if(request instanceof AnchorOrderProtocol.AnchorOrderStaticRequest)
                notifyClients(AnchorOrderEvents.class,"onQueryAnchorOrderStaticFail",((AnchorOrderProtocol.AnchorOrderStaticRequest) request).uid.longValue(),((AnchorOrderProtocol.AnchorOrderStaticRequest)request).period,error.getMessage());
        }else if(AnchorOrderProtocol.OrderCommandType.LAST_ANCHOR_ORDER_LIST_ERROR.equals(command)){
            if(request instanceof AnchorOrderProtocol.LastAnchorOrderListRequest)
                notifyClients(AnchorOrderEvents.class,"onQueryLastAnchorOrderListFail",((AnchorOrderProtocol.LastAnchorOrderListRequest) request).uid.longValue(),error.getMessage());
        }else if (AnchorOrderProtocol.OrderCommandType.ANCHOR_ORDER_LIST_ERROR.equals(command) ){
            if(request instanceof AnchorOrderProtocol.AnchorOrderListRequest)
                notifyClients(AnchorOrderEvents.class,"onQueryAnchorOrderListFail",((AnchorOrderProtocol.AnchorOrderListRequest) request).uid.longValue(),error.getMessage());
        }else if(AnchorOrderProtocol.OrderCommandType.ORDER_DETAIL_ERROR.equals(command)){
            // Detail failures report only the message, with no order id, matching the success
            // event's lack of one.
            notifyClients(AnchorOrderEvents.class,"onGetOrderDetailFailed",message);
        }else if (AnchorOrderProtocol.OrderCommandType.ANCHOR_IMGS_ERROR.equals(command)){
            notifyClients(AnchorOrderEvents.class,"onQueryAnchorImgsFail",((AnchorOrderProtocol.AnchorImgsRequest) request).aid,error.getMessage());
        }else if (AnchorOrderProtocol.OrderCommandType.ORDER_EVALUATE_ERROR.equals(command)){
            // Send errors and nonzero result codes reach listeners through the same
            // onOrderEvaluateRspFail callback, with the orderId taken from the request.
            notifyClients(OrderEvaluateCallback.class,"onOrderEvaluateRspFail",((AnchorOrderProtocol.OrderEvaluateRequest) request).orderId,message);
        }

    }

    /**
     * Handles server pushes that arrive without a request context. Only RECEIVE_ORDER is acted on;
     * other order-module commands are ignored.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol entProtocol){
        if(!AnchorOrderProtocol.OrderModuleType.ORDER_MODULE.equals(entProtocol.getMaxType())){
            return;
        }

        Uint32 command = entProtocol.getMinType();
        if(AnchorOrderProtocol.OrderCommandType.RECEIVE_ORDER.equals(command)){//推送订单信息
            handleReceiveOrder(entProtocol);
        }
    }
    private void handleReceiveOrder(IEntProtocol entProtocol){
        // A push of another type, or one with a null orderDetail, is ignored.
        if(entProtocol != null && entProtocol instanceof GuestOrderProtocols.OrderDetailProtocol){
            OrderDetailInfo orderDetailInfo = ((GuestOrderProtocols.OrderDetailProtocol) entProtocol).orderDetail;
            if(orderDetailInfo == null)
                return;
            // Status 0 and 3 both raise onReceiveOrderTimerEnd with 0, the same event the local
            // countdown sends when it completes. Status 1 and 2 pass the whole detail on. Any
            // other status sends nothing.
            switch (orderDetailInfo.orderStatus){
                case 0:
                    notifyClients(AnchorOrderEvents.class,"onReceiveOrderTimerEnd",orderDetailInfo.orderId,0);
                    break;
                case 1:
                    notifyClients(AnchorOrderEvents.class,"onAnchorReceiveOrder",orderDetailInfo);
                    break;
                case 2:
                    notifyClients(AnchorOrderEvents.class,"addRecievieOrderAnchor",orderDetailInfo);
                    break;
                case 3:
                    notifyClients(AnchorOrderEvents.class,"onReceiveOrderTimerEnd",orderDetailInfo.orderId,0);
                    break;
            }
        }
    }
    @Override
    public void startReceiveOrderTimer(final long receivedTime,final long orderId){
        // A call while a receive countdown is live does nothing, so its receivedTime is ignored.
        // onSubscribe runs synchronously inside subscribe, so the field is set before this method
        // returns. Ticks are delivered on the Android main thread.
        if (leftReceiveTimer == null || leftReceiveTimer.isDisposed()) {
            // The first tick comes after one second, carrying 0. Example with receivedTime 3:
            // ticks 0, 1, 2 and 3 arrive at about 1 to 4 seconds. Tick 3 satisfies the predicate,
            // is still emitted, and then the stream completes. With receivedTime 0 or less, tick 0
            // alone is emitted before completion.
            Observable.interval(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .takeUntil(new Predicate<Long>() {
                        @Override
                        public boolean test(@io.reactivex.annotations.NonNull Long aLong) throws Exception {
                            return aLong >= receivedTime;
                        }
                    })
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                            // Stored so stopReceiveOrderTimer can cancel it. Disposing stops further
                            // ticks and onComplete never runs, so no end notification is sent and
                            // no transition starts.
                            leftReceiveTimer= d;
                        }

                        @Override
                        public void onNext(@io.reactivex.annotations.NonNull Long aLong) {
                            // The value forwarded is the tick index, counting up from 0, not a
                            // count of seconds remaining.
                            notifyLeftReceiveTime(aLong);
                        }

                        // Errors are swallowed. Neither the end event nor the transition countdown
                        // follows an error.
                        @Override
                        public void onError(@io.reactivex.annotations.NonNull Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                            // The transition countdown is started before the end event is sent. If
                            // one is already running, this call has no effect.
                            startOrderTransitionTimer(20);
                            notifyClients(AnchorOrderEvents.class,"onReceiveOrderTimerEnd",orderId,0);
                        }

                        public void notifyLeftReceiveTime(@io.reactivex.annotations.NonNull Long aLong){
                            if (null != aLong) {
                                int remainTime = aLong.intValue();
                                notifyClients(AnchorOrderEvents.class,"updateLeftReceiveTime",remainTime);
                            }
                        }
                    });
        }
    }
    @Override
    public void stopReceiveOrderTimer(){
        // Disposing leaves the field non-null but disposed, which the start method's isDisposed
        // check accepts. No completion event is sent after a stop.
        if (leftReceiveTimer != null && !leftReceiveTimer.isDisposed()) {
            leftReceiveTimer.dispose();
        }
    }
    @Override
    public void startSelectAnchorTimer(final long selectAnchorTime){
        // interval(0, 1) emits tick 0 immediately. Example with selectAnchorTime 30: 31 updates
        // report remaining values 30 down to 0 over about 30 seconds, then onSelectAnchorTimerEnd
        // fires.
        if (selectAnchorTimer == null || selectAnchorTimer.isDisposed()) {
            Observable.interval(0, 1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .takeUntil(new Predicate<Long>() {
                        @Override
                        public boolean test(@io.reactivex.annotations.NonNull Long aLong) throws Exception {
                            return aLong >= selectAnchorTime;
                        }
                    })
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                            selectAnchorTimer = d;
                        }

                        @Override
                        public void onNext(@io.reactivex.annotations.NonNull Long aLong) {
                            notifySelectAnchorTime(aLong);
                        }

                        @Override
                        public void onError(@io.reactivex.annotations.NonNull Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                           notifyClients(AnchorOrderEvents.class,"onSelectAnchorTimerEnd");
                        }

                        public void notifySelectAnchorTime(@io.reactivex.annotations.NonNull Long aLong){
                            if (null != aLong) {
                                // The long minus int result is cast to int. The update carries
                                // both the total and the remaining seconds, so a listener can draw
                                // progress.
                                int remainTime = (int) (selectAnchorTime - aLong.intValue());
                                notifyClients(AnchorOrderEvents.class,"updateLeftSelectAnchorTime",selectAnchorTime,remainTime);
                            }
                        }
                    });
        }
    }
    @Override
    public void stopSelectAnchorTimer(){
        if (selectAnchorTimer != null && !selectAnchorTimer.isDisposed()) {
            selectAnchorTimer.dispose();
        }
    }
    @Override
    public void startOrderTransitionTimer(final long orderTransitionTime){
        // Also a no-op while live. The first tick comes after one second. Example with 20: ticks 0
        // to 20 report remaining 20 down to 0, and completion comes at about 21 seconds.
        if (orderTransitionTimer== null || orderTransitionTimer.isDisposed()) {
            Observable.interval( 1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .takeUntil(new Predicate<Long>() {
                        @Override
                        public boolean test(@io.reactivex.annotations.NonNull Long aLong) throws Exception {
                            return aLong >= orderTransitionTime;
                        }
                    })
                   .subscribe(new Observer<Long>() {
                       @Override
                       public void onSubscribe(Disposable d) {
                           orderTransitionTimer = d;
                       }

                       @Override
                       public void onNext(Long aLong) {
                           notifyOrderTransitionTime(aLong);
                       }
                       @Override
                       public void onError(Throwable e) {
                           // Errors and normal completion both end in cancelOrderTransition, so
                           // listeners see one end signal either way. A dispose through
                           // stopOrderTransitionTimer sends neither.
                           notifyClients(AnchorOrderEvents.class,"cancelOrderTransition");
                       }

                       @Override
                       public void onComplete() {
                           notifyClients(AnchorOrderEvents.class,"cancelOrderTransition");
                       }

                       public void notifyOrderTransitionTime(Long aLong){
                           if (null != aLong) {
                               // Remaining time is the total minus the tick index. It reaches 0 on
                               // the final tick, just before completion.
                               int remainTime = (int) (orderTransitionTime - aLong);
                               notifyClients(AnchorOrderEvents.class,"updateLeftOrdertransitionTime",remainTime);
                           }
                       }
                   });
        }
    }
    @Override
    public void stopOrderTransitionTimer(){
        // As with the other stops, the disposed subscription stays in the field, so a later start
        // can launch a fresh countdown.
        if (orderTransitionTimer != null && !orderTransitionTimer.isDisposed()) {
            orderTransitionTimer.dispose();
        }
    }
}
