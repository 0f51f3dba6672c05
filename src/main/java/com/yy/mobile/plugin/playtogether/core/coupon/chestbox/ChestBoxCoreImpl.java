/*
 * Sends chest-box queries and coupon claims over the ent protocol and turns their replies into
 * client notifications. Each public method stamps a send time and sends a request. onReceive
 * matches replies by service and message type, logs the round-trip time against that stamp and
 * passes each reply to a handler that notifies ChestBoxEvent listeners. Coupon outcomes, whether
 * from replies or from onError, all pass through notifyCouponResult, which shows a toast before
 * notifying.
 */
package com.yy.mobile.plugin.playtogether.core.coupon.chestbox;

import android.app.Activity;
import android.widget.Toast;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.ActivityHelper;
import com.yy.mobile.plugin.playtogether.core.coupon.ChestRequestBase;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;

public class ChestBoxCoreImpl extends AbstractBaseCore implements ChestBoxCore {

    /**
     * Send times, one per request kind, used only to log latency; a newer request of the same kind
     * overwrites its stamp, so an earlier reply is timed against the later request.
     */
    private long queryLiveRoomTime;
    private long queryHallTime;
    private long couponHallTime;
    private long couponLiveRoomTime;

    /**
     * Registering as a client lets the CoreEvent methods receive ent callbacks, and registering
     * the protocols lets replies be decoded into the response classes that onReceive casts to.
     */
    public ChestBoxCoreImpl() {
        ICoreManagerBase.addClient(this);
        ChestBoxProtocol.registerProtocols();
    }

    @Override
    public void queryChestBoxInLiveRoom() {
        YLog.info("ChestBoxCoreImpl", "queryChestBoxInLiveRoom isLogin:%b", isLoggedIn());
        // Chest queries are sent only when the user is logged in; otherwise nothing is sent and no
        // event follows.
        if (isLoggedIn()) {
            queryLiveRoomTime = System.currentTimeMillis();
            YLog.info("ChestBoxCoreImpl", "queryChestBoxInLiveRoom at:%d", queryLiveRoomTime);
            sendEntRequest(new ChestBoxProtocol.ChestBoxLiveRoomReq());
        }
    }

    @Override
    public void queryChestBoxInHall() {
        YLog.info("ChestBoxCoreImpl", "queryChestBoxInHall isLogin:%b", isLoggedIn());
        if (isLoggedIn()) {
            queryHallTime = System.currentTimeMillis();
            YLog.info("ChestBoxCoreImpl", "queryChestBoxInHall at:%d", queryHallTime);
            sendEntRequest(new ChestBoxProtocol.ChestBoxHallReq());
        }
    }

    @Override
    public void getCouponInHall(long couponId) {
        // Unlike the chest queries, coupon claims are sent without a login check.
        couponHallTime = System.currentTimeMillis();
        YLog.info("ChestBoxCoreImpl", "getCouponInHallRequest at:%d", couponHallTime);
        final ChestBoxProtocol.CouponInHallReq req = new ChestBoxProtocol.CouponInHallReq();
        req.couponId = couponId;
        sendEntRequest(req);
    }

    @Override
    public void getCouponInLiveRoom(long couponId) {
        couponLiveRoomTime = System.currentTimeMillis();
        YLog.info("ChestBoxCoreImpl", "getCouponInLiveRoomRequest at:%d", couponLiveRoomTime);
        final ChestBoxProtocol.CouponInLiveRoomReq req = new ChestBoxProtocol.CouponInLiveRoomReq();
        req.couponId = couponId;
        sendEntRequest(req);
    }


    private boolean isLoggedIn() {
        return LoginUtil.isLogin();
    }


    private void showCouponToast(boolean success) {
        final Activity activity = ActivityHelper.getTopActivity();
        // With no top activity the toast is skipped, but listeners are still notified.
        if (activity != null) {
            Toast.makeText(activity, success ? R.string.get_coupon_success : R.string.get_coupon_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private void handleCouponInHallResult(ChestBoxProtocol.CouponInHallResp resp) {
        final boolean success;
        final long couponId;
        YLog.info("ChestBoxCoreImpl", "onGetCouponResultInHall");
        if (resp != null) {
            YLog.info("ChestBoxCoreImpl", "onGetCouponResultInHall result:%d, couponId:%d", resp.result, resp.couponId);
            // Only result 0 counts as success; any other value is a failure.
            success = (resp.result == 0);
            couponId = resp.couponId;
        } else {
            // A null reply is reported as a failure for coupon id 0.
            success = false;
            couponId = 0;
        }

        notifyCouponResult(success, couponId);
    }


    private void handleCouponInLiveRoomResult(ChestBoxProtocol.CouponInLiveRoomResp resp) {
        final boolean success;
        final long couponId;
        YLog.info("ChestBoxCoreImpl", "onGetCouponResultInLiveRoom");
        if (resp != null) {
            YLog.info("ChestBoxCoreImpl", "onGetCouponResultInLiveRoom result:%d, couponId:%d", resp.result, resp.couponId);
            success = (resp.result == 0);
            couponId = resp.couponId;
        } else {
            success = false;
            couponId = 0;
        }
        notifyCouponResult(success, couponId);
    }


    private void notifyCouponResult(boolean success, long couponId) {
        showCouponToast(success);

        // Listeners receive the success flag first, then the coupon id.
        notifyClients(ChestBoxEvent.class, "onGetCouponResult", success, couponId);
    }



    private void handleChestBoxLiveRoomResp(ChestBoxProtocol.ChestBoxLiveRoomResp resp) {
        YLog.info("ChestBoxCoreImpl", "onChestBoxResultInLiveRoom resp:%s", resp);
        // The whole reply is passed on, so listeners read result, chest, coupon and tips
        // themselves.
        ICoreManagerBase.notifyClients(ChestBoxEvent.class, "onChestBoxResultInLiveRoom", resp);
    }


    private void handleChestBoxHallResp(ChestBoxProtocol.ChestBoxHallResp resp) {
        YLog.info("ChestBoxCoreImpl", "onChestBoxResultInHall resp:%s", resp);
        ICoreManagerBase.notifyClients(ChestBoxEvent.class, "onChestBoxResultInHall", resp);
    }


    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol msg) {
        // Replies from other services are ignored, and within this service any unmatched message
        // type falls through silently.
        if (ChestBoxProtocol.ChestBoxService.SERVICE_TYPE.equals(msg.getMaxType())) {
            YLog.info("ChestBoxCoreImpl", "onReceive  minType:%d", msg.getMinType().intValue());
            if (ChestBoxProtocol.ChestBoxMsgType.CHEST_HALL_RESP.equals(msg.getMinType())) {
                // If no hall query has been sent by this instance, the stamp is 0 and the logged
                // consume time equals the current epoch time.
                YLog.info("ChestBoxCoreImpl", "queryChestBoxInHall response at:%d, consume:%d ms", System.currentTimeMillis(), System.currentTimeMillis() - queryHallTime);
                // The cast depends on the protocol registration mapping this message type to
                // ChestBoxHallResp.
                final ChestBoxProtocol.ChestBoxHallResp resp = (ChestBoxProtocol.ChestBoxHallResp) msg;
                handleChestBoxHallResp(resp);

            } else if (ChestBoxProtocol.ChestBoxMsgType.CHEST_LIVE_RESP.equals(msg.getMinType())) {
                YLog.info("ChestBoxCoreImpl", "queryChestBoxInLiveRoom response at:%d, consume:%d ms", System.currentTimeMillis(), System.currentTimeMillis() - queryLiveRoomTime);
                final ChestBoxProtocol.ChestBoxLiveRoomResp resp = (ChestBoxProtocol.ChestBoxLiveRoomResp) msg;
                handleChestBoxLiveRoomResp(resp);

            } else if (ChestBoxProtocol.ChestBoxMsgType.COUPON_HALL_RESP.equals(msg.getMinType())) {
                YLog.info("ChestBoxCoreImpl", "getCouponInHallRequest response at:%d, consume:%d ms", System.currentTimeMillis(), System.currentTimeMillis() - couponHallTime);
                final ChestBoxProtocol.CouponInHallResp resp = (ChestBoxProtocol.CouponInHallResp) msg;
                handleCouponInHallResult(resp);

            } else if (ChestBoxProtocol.ChestBoxMsgType.COUPON_LIVE_RESP.equals(msg.getMinType())) {
                YLog.info("ChestBoxCoreImpl", "getCouponInLiveRoomRequest response at:%d, consume:%d ms", System.currentTimeMillis(), System.currentTimeMillis() - couponLiveRoomTime);
                final ChestBoxProtocol.CouponInLiveRoomResp resp = (ChestBoxProtocol.CouponInLiveRoomResp) msg;
                handleCouponInLiveRoomResult(resp);
            }
        }
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onError(IEntProtocol msg, EntError error) {
        if (msg == null || error == null) {
            return;
        }

        if (ChestBoxProtocol.ChestBoxService.SERVICE_TYPE.equals(msg.getMaxType())) {

            final int minType = msg.getMinType().intValue();
            final String errorMsg = error.getMessage();
            YLog.error("ChestBoxCoreImpl", "onError  minType:%d, msg:%s", minType, errorMsg);

            // Only failed coupon claims reach listeners; a failed chest query is only logged.
            if (ChestBoxProtocol.ChestBoxMsgType.COUPON_HALL_REQ.equals(msg.getMinType())
                    || ChestBoxProtocol.ChestBoxMsgType.COUPON_LIVE_REQ.equals(msg.getMinType())) {
                // Both coupon request classes extend ChestRequestBase, so the cast gives back the
                // coupon id that was sent.
                notifyCouponResult(false, ((ChestRequestBase) msg).couponId);
            }
        }
    }
}
