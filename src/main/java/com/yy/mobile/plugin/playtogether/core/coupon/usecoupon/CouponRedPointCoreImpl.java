package com.yy.mobile.plugin.playtogether.core.coupon.usecoupon;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.playtogether.ICouponRedPointClient;
import com.garvato.core.playtogether.ICouponRedPointCore;

/**
 * Caches the coupon red point state of the logged-in user and pushes it to ICouponRedPointClient
 * listeners.
 */
public class CouponRedPointCoreImpl extends AbstractBaseCore implements ICouponRedPointCore {

    public CouponRedPointCoreImpl() {
        ICoreManagerBase.register(this);
        CouponRedPointProtos.registerProtocols();
    }

    /**
     * -1 means unknown: nothing received yet, or reset on logout. While it is -1, a refresh always
     * goes to the server.
     */
    private int redPointState = -1;

    @Override
    public void requestCouponRedPoint() {
        YLog.info(this, "requestCouponRedPoint");
        // Uses the cached state when known, otherwise fetches it.
        refreshRedPoint(false);
    }

    /**
     * 查询优惠券使用红点入口
     */
    @Override
    public void sendRedPointQuery() {
        CouponRedPointProtos.CouponRedPointQueryRequest request = new CouponRedPointProtos.CouponRedPointQueryRequest();
        request.uid = LoginUtil.getUid();
        sendEntRequest(request);
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long uid) {
        YLog.info(this, "onLoginSucceed->" + uid);
        // A new login may be a different account, so the cache is bypassed.
        refreshRedPoint(true);
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLogout() {
        YLog.info(this, "onLoginOut");
        // Listeners receive -1, the same value the cache uses for unknown.
        redPointState = -1;
        notifyClients(ICouponRedPointClient.class, "onCouponRedPointChange", redPointState);
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol protocol) {
        handleRedPointResponse(protocol);
    }

    private void handleRedPointResponse(IEntProtocol protocol) {
        if (!CouponRedPointProtos.couponServiceType.equals(protocol.getMaxType())) {
            return;
        }

        Uint32 uri = protocol.getMinType();
        YLog.info(this, "onReceive->" + uri);
        if (!CouponRedPointProtos.CouponRedPointResponse.responseType.equals(uri)) {
            return;
        }
        CouponRedPointProtos.CouponRedPointResponse response = (CouponRedPointProtos.CouponRedPointResponse) protocol;
        redPointState = response.redPointState;
        // Every reply updates the cache, but listeners are only notified when the state is 1.
        if (redPointState == 1) {
            notifyClients(ICouponRedPointClient.class, "onCouponRedPointChange", redPointState);
        }
    }

    /**
     * @param force true 强制从后台请求
     */
    private void refreshRedPoint(boolean force) {
        // Without login there is no uid to send, and the cache is left as it is.
        if (!LoginUtil.isLogin()) {
            return;
        }
        if (!force && redPointState != -1) {
            notifyClients(ICouponRedPointClient.class, "onCouponRedPointChange", redPointState);
        } else {
            CouponRedPointProtos.CouponRedPointFetchRequest request = new CouponRedPointProtos.CouponRedPointFetchRequest();
            request.uid = LoginUtil.getUid();
            sendEntRequest(request);
        }
    }

}
