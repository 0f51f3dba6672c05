/*
 * Sends coupon and red-bag requests to coupon service 7117 and turns its replies, pushes and
 * errors into dialogs or CouponListener and IPlayTogetherClient notifications. Each outgoing call
 * fills a CouponProtocol request and passes it to sendEntRequest. Replies come back through the
 * @CoreEvent methods, which filter on CouponProtocol.serviceId and branch on the command id. After
 * a login or an unbind-phone event, a shared LoginGuard limits the flow to one run per
 * three-second window and then asks for the new-user coupon.
 */
package com.yy.mobile.plugin.playtogether.core.coupon.order;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.common.ActivityHelper;
import com.yy.mobile.plugin.playtogether.common.OrderPopupUtils;
import com.yy.mobile.plugin.playtogether.core.coupon.CouponBean;
import com.yy.mobile.plugin.playtogether.core.coupon.ChestResponseBase;
import com.yy.mobile.plugin.playtogether.core.entity.SharePacks;
import com.yy.mobile.plugin.playtogether.core.guest.PlayTogetherGuestCore;
import com.yy.mobile.plugin.playtogether.ui.dialog.CouponBagDialog;
import com.yy.mobile.plugin.playtogether.ui.dialog.CouponPhoneBindDialog;
import com.yy.mobile.plugin.playtogether.ui.dialog.GrabRedBagDialog;
import com.yy.mobile.plugin.playtogether.ui.dialog.OrderCommentDialog;
import com.yy.mobile.plugin.playtogether.ui.popupwindow.GiftSharePopupComponent;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.ent.v2.EntContextV2;
import com.garvato.core.playtogether.IPlayTogetherClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class CouponCore extends AbstractBaseCore implements CouponApi {

    public CouponCore(){
        ICoreManagerBase.addClient(this);
        CouponProtocol.registerProtocols();
    }

    /////////消息发送//////////
    private boolean payoneCouponPending = false;
    /**
     * Created lazily and shared by both login handlers, so a check in one handler also restarts
     * the three-second window the other sees.
     */
    private LoginGuard loginGuard;
    private LoginGuard getLoginGuard(){
        if(loginGuard == null){
            loginGuard = new LoginGuard();
        }
        return loginGuard;
    }
    /**
     * Does nothing within three seconds of an earlier guard check, and the check itself restarts
     * that window. A logged-out user gets code 1 at once and no request is sent.
     */
    @CoreEvent(coreClientClass = IPlayTogetherClient.class)
    public void onUnBindPhoneWhenLogin(){
        YLog.info(this, "onUnBindPhoneWhenLogin" );
        if (!getLoginGuard().isLogining()) {
            if(!LoginUtil.isLogin()){
                notifyClients(IPlayTogetherClient.class, "onResultWithPayoneCoupons", 1);
            }else{
                // From here on, the new-user result is also forwarded to IPlayTogetherClient: the
                // reply code from dealNewUserCouponResp, or code 1 from onError.
                payoneCouponPending = true;
                queryNewUserCoupon();
            }
        }
    }
    /**
     * Because of the && short-circuit, isLogining runs and restarts its window only for a
     * logged-in user. The guard is registered before bindPhone so that it receives the bind-state
     * broadcast.
     */
    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long uid) {
        YLog.info(this, "onLoginSucceed->"+LoginUtil.isLogin() );
        if(LoginUtil.isLogin() && !getLoginGuard().isLogining()){
            getLoginGuard().register();
            getLoginGuard().bindPhone(new LoginGuard.PhoneBindCallback() {
                @Override
                public void onBindResult(boolean success) {
                    // The success flag is ignored, so the coupon is queried either way;
                    // unregistering first keeps later broadcasts from running this callback again.
                    getLoginGuard().unregister();
                    queryNewUserCoupon();
                }
            });
        }
    }

    /**
     * The reply arrives in onReceive as newUserCouponRespCmd, and a failure arrives in onError as
     * newUserCouponReqCmd.
     */
    public void queryNewUserCoupon() {
        YLog.info(this, "queryNewUserCoupon" );
        CouponProtocol.NewUserCouponReq req = new CouponProtocol.NewUserCouponReq();
        req.uid = LoginUtil.getUid();
        sendEntRequest(req);
    }

    /**
     * The reply is handled in onReceiveWithContext, because dealGetSharePacks needs this request
     * back to read its orderId.
     */
    @Override
    public void querySharePacks(long orderId, long aid){
        YLog.info(this, "querySharePacks:orderId->"+orderId+",aid->"+aid);
        CouponProtocol.SharePacksReq req = new CouponProtocol.SharePacksReq();
        req.orderId = orderId;
        req.aid = aid;
        sendEntRequest(req);
    }

    /**
     * The answer comes through onAcceptCouponResult: the reply's result from dealAcceptCouponResp,
     * or false from onError.
     */
    @Override
    public void acceptCoupon(long couponId){
        CouponProtocol.AcceptCouponReq req = new CouponProtocol.AcceptCouponReq();
        req.couponId = couponId;
        sendEntRequest(req);
    }

    @Override
    public void grabFirstOrderCoupon(long orderId, long packId, long actId){
        CouponProtocol.GrabFirstOrderCouponReq req = new CouponProtocol.GrabFirstOrderCouponReq();
        req.orderId = orderId;
        req.packId = packId;
        req.actId = actId;
        sendEntRequest(req);
    }

    /**
     * Same contract as acceptCoupon, but the reply is couponInfoRespCmd, which onReceive passes to
     * the same dealAcceptCouponResp.
     */
    @Override
    public void acceptCouponLegacy(long couponId) {
        CouponProtocol.AcceptCouponLegacyReq req = new CouponProtocol.AcceptCouponLegacyReq();
        req.couponId = couponId;
        sendEntRequest(req);
    }


    /////////消息回调//////////
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceiveWithContext(IEntProtocol curProt, EntContextV2 context) {
        // Only sharePacksRespCmd is handled on this path, and context.getRequest() supplies the
        // original request for the reply.
        Uint32 serviceId = curProt.getMaxType();
        if (CouponProtocol.serviceId.equals(serviceId)) {
            Uint32 cmd = curProt.getMinType();
            if (CouponProtocol.CouponCmd.sharePacksRespCmd.equals(cmd)) {
                YLog.info(this, "onReceive->" + cmd);
                dealGetSharePacks(((CouponProtocol.SharePacksResp) curProt).sharePacks, context.getRequest());
            }
        }
    }

    /**
     * sharePacksRespCmd is not listed here. acceptCouponRespCmd and couponInfoRespCmd share one
     * handler because both replies extend ChestResponseBase.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol curProt) {
        Uint32 serviceId = curProt.getMaxType();
        if (CouponProtocol.serviceId.equals(serviceId)) {
            Uint32 cmd = curProt.getMinType();
            YLog.info(this, "onReceive->" + cmd);
            if (CouponProtocol.CouponCmd.packNotifyCmd.equals(cmd)) {
                dealPackNotify(curProt);
            }else if (CouponProtocol.CouponCmd.newUserCouponRespCmd.equals(cmd)) {
                dealNewUserCouponResp(curProt);
            }else if (CouponProtocol.CouponCmd.acceptCouponRespCmd.equals(cmd)) {
                dealAcceptCouponResp(curProt);
            }else if (CouponProtocol.CouponCmd.grabFirstOrderRespCmd.equals(cmd)) {
                dealGrabFirstOrderCouponResp(curProt);
            }else if (CouponProtocol.CouponCmd.couponInfoRespCmd.equals(cmd)) {
                dealAcceptCouponResp(curProt);
            }
        }
    }

    /**
     * curProt is the request that failed, so the code matches request ids and the casts read the
     * outgoing request's own fields.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onError(IEntProtocol curProt, EntError error) {
        Uint32 serviceId = curProt.getMaxType();
        if (CouponProtocol.serviceId.equals(serviceId)) {
            Uint32 cmd = curProt.getMinType();
            YLog.info(this, "onError->" + cmd);
            if(CouponProtocol.CouponCmd.newUserCouponReqCmd.equals(cmd)) {
                if (payoneCouponPending) {
                    notifyClients(IPlayTogetherClient.class, "onResultWithPayoneCoupons", 1);
                }
            }else if(CouponProtocol.CouponCmd.acceptCouponReqCmd.equals(cmd)) {
                notifyClients(CouponListener.class, "onAcceptCouponResult", ((CouponProtocol.AcceptCouponReq) curProt).couponId, false);
            }else if(CouponProtocol.CouponCmd.grabFirstOrderReqCmd.equals(cmd)) {
                notifyClients(CouponListener.class, "onGrabFirstOrderCouponFail", ((CouponProtocol.GrabFirstOrderCouponReq) curProt).packId);
            }else if(CouponProtocol.CouponCmd.acceptCouponLegacyReqCmd.equals(cmd)){
                notifyClients(CouponListener.class, "onAcceptCouponResult", ((CouponProtocol.AcceptCouponLegacyReq) curProt).couponId, false);
            }
        }
    }

    /**
     * Code 0 shows the coupon dialog and 1 goes to showNewUserCouponDone. Any other code only
     * reaches the pending notification, which is sent before any dialog is scheduled.
     */
    private void dealNewUserCouponResp(@NonNull IEntProtocol curProt) {
        if (curProt instanceof CouponProtocol.NewUserCouponResp) {
            int resultCode = ((CouponProtocol.NewUserCouponResp) curProt).resultCode;
            YLog.info(this, "dealNewuserCouponResp->"+resultCode );
            if(payoneCouponPending) {
                notifyClients(IPlayTogetherClient.class, "onResultWithPayoneCoupons", resultCode);
            }

            if(resultCode == 1) {
                showNewUserCouponDone();
            }else if(resultCode == 0){
                showCouponDialog(((CouponProtocol.NewUserCouponResp) curProt).coupon);
            }
        }
    }

    private void showNewUserCouponDone(){
    }
    /**
     * A null coupon shows nothing. The delay is 1 s on MainActivity or with no top activity, and 3
     * s otherwise. Guest ordering picks CouponBagDialog; without it, CouponPhoneBindDialog is
     * used.
     */
    private void showCouponDialog(final CouponBean coupon){
        if(coupon != null) {
            FragmentActivity activity = ActivityHelper.getTopActivity();
            long delay = 1l;
            if(activity != null && !activity.getClass().getSimpleName().equals("MainActivity")){//不在主页面时延迟3秒弹出
                delay = 3l;
            }

            if (ICoreManagerBase.getCore(PlayTogetherGuestCore.class).isGuestOrderEnabled()){
                // timer emits once after the delay, and observeOn moves the dialog call onto the
                // Android main thread.
                Observable.timer(delay, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Long aLong) throws Exception {
                        CouponBagDialog.show(coupon);
                    }
                });
            }else {
                Observable.timer(delay, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Long aLong) throws Exception {
                        CouponPhoneBindDialog.show(coupon);
                    }
                });
            }
        }
    }

    /**
     * The popup opens only when result is 0, the request is a SharePacksReq and status is 1 or 2;
     * anything else is only logged.
     */
    private void dealGetSharePacks(@NonNull SharePacks sharePacks, IEntProtocol curProt) {
        YLog.info(this, "dealGetSharePacks->result:" + sharePacks.result + ",status:" + sharePacks.status);
        if(sharePacks.result == 0 && curProt != null && curProt instanceof CouponProtocol.SharePacksReq ) {
            if(sharePacks.status == 1 || sharePacks.status == 2){
                GiftSharePopupComponent.showOnTopActivity(sharePacks, ((CouponProtocol.SharePacksReq) curProt).orderId);
            }
        }
    }

    /**
     * A result of 0 means success; any other value reports false for the reply's couponId.
     */
    private void dealAcceptCouponResp(IEntProtocol curProt) {
        if (curProt != null && curProt instanceof ChestResponseBase) {
            int result = ((ChestResponseBase) curProt).result;
            notifyClients(CouponListener.class, "onAcceptCouponResult", ((ChestResponseBase) curProt).couponId, result == 0);
        }
    }

    /**
     * Skipped when the current uid is the anchor's. Otherwise any dismiss listener on a showing
     * comment dialog is cleared, and the red bag waits delayMSec plus 1000 ms, e.g. 2000 gives
     * 3000 ms.
     */
    private void dealPackNotify(@NonNull final IEntProtocol curProt) {
        if (curProt != null && curProt instanceof CouponProtocol.PackNotifyPush && ((CouponProtocol.PackNotifyPush) curProt).packNotify != null) {
            if(LoginUtil.getUid() != OrderPopupUtils.getAnchorUid()) {//不是主播
                OrderCommentDialog dialog = OrderCommentDialog.getShowingDialog();//正在显示的评价弹窗
                if (dialog != null) {
                    dialog.setDismissListener(null);
                }
                //延迟红包弹窗
                Observable.timer(((CouponProtocol.PackNotifyPush) curProt).packNotify.delayMSec + 1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Long aLong) throws Exception {
                        // Checked again after the delay; if a comment dialog is showing, the red
                        // bag appears when that dialog is dismissed.
                        OrderCommentDialog dialog = OrderCommentDialog.getShowingDialog();//正在显示的评价弹窗
                        if (dialog == null) {
                            GrabRedBagDialog.showAfterDismissingComment(((CouponProtocol.PackNotifyPush) curProt).packNotify);
                        } else {
                            dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    GrabRedBagDialog.showAfterDismissingComment(((CouponProtocol.PackNotifyPush) curProt).packNotify);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * The whole response is passed on, so listeners read packId and coupon from it.
     */
    private void dealGrabFirstOrderCouponResp(IEntProtocol curProt) {
        if (curProt != null && curProt instanceof CouponProtocol.GrabFirstOrderCouponResp) {
            notifyClients(CouponListener.class, "onGrabFirstOrderCouponSuccess", (CouponProtocol.GrabFirstOrderCouponResp)curProt );
        }
    }



}
