/*
 * Asks the server which coupons can be used for an order and passes the reply on to
 * UsableCouponClient listeners. The constructor registers for events and registers the message
 * classes before any request is sent. useCoupon sends the request. onReceiveWithContext filters by
 * service type and context data, then forwards the decoded payload of a reply with min type 5052.
 * There is no login check, and errors are only logged.
 */
package com.yy.mobile.plugin.playtogether.core.coupon.usecoupon;

import com.yy.mobile.util.ListUtils;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.ent.v2.EntContextV2;

public class UseCouponCoreImpl extends AbstractBaseCore implements UseCouponCore {

    public UseCouponCoreImpl(){
        ICoreManagerBase.addClient(this);
        UseCouponProtos.registerProtocols();
    }

    @Override
    public void useCoupon(long categoryId, long totalPrice) {
        // extendInfo is left as the empty map the request starts with.
        UseCouponProtos.UseCouponRequest request = new UseCouponProtos.UseCouponRequest();
        request.totalPrice = totalPrice;
        request.categoryId = categoryId;
        sendEntRequest(request);
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceiveWithContext(final IEntProtocol protocol, final EntContextV2 context) {
        // Replies from other services, or with a null context or null context data, are ignored
        // before any cast.
        if (!ListUtils.isEqual(UseCouponProtos.UseCouponServiceType.couponServiceType, protocol.getMaxType())
                || null == context || null == context.getData())
            return;

        Uint32 type = protocol.getMinType();
        YLog.info("UseCouponCoreImpl", "onReceiveWithContext, mintype:" + type);
        if (ListUtils.isEqual(type, UseCouponProtos.UseCouponResponse.responseType)) {
            // The cast is valid because the min type was matched to
            // UseCouponResponse.responseType.
            UseCouponProtos.UseCouponResponse useCouponResponse = (UseCouponProtos.UseCouponResponse) protocol;
            // The payload is forwarded without being inspected, so listeners must check it
            // themselves.
            notifyClients(UsableCouponClient.class, "onGetUsableCoupon", useCouponResponse.proto);
        }
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onError(final IEntProtocol protocol, final EntError error) {
        // Errors are only logged, so listeners waiting on onGetUsableCoupon get no callback when a
        // request fails.
        if (UseCouponProtos.UseCouponServiceType.couponServiceType.equals(protocol.getMaxType())) {
            YLog.info("UseCouponCoreImpl", "onError");
        }
    }

}
