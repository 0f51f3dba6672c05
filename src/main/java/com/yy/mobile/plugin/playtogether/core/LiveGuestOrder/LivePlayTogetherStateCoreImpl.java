/*
 * Follows the current user's play-together service state through protocol messages on the
 * play-together service id. Replies to a state request are parsed from string extend info and
 * passed on as onServiceReqResult, with flags for idle, share and the order id. Channel-wide
 * broadcasts update the cached state, the in-service flag and the share flag. They are then
 * forwarded as notifyServiceStatus, which LiveGuestOrderManager consumes. Leaving a channel clears
 * the in-service flag.
 */
package com.yy.mobile.plugin.playtogether.core.LiveGuestOrder;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.LiveGuestPlayTogetherStateProto;
import com.yy.mobile.util.ListUtils;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.util.pref.PreferenceManager;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.ent.v2.EntContextV2;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateClient;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateCore;

public class LivePlayTogetherStateCoreImpl extends AbstractBaseCore implements LiveGuestPlayTogetherStateCore {

    /**
     * Holds the state from the last broadcast. It is cleared when a broadcast reports state 2, and
     * setOrderId writes into it only while it is set.
     */
    private LiveGuestPlayTogetherStateProto serviceState = null;
    private boolean inService = false;
    private boolean showShareEnabled = true;

    public LivePlayTogetherStateCoreImpl() {
        ICoreManagerBase.addClient(this);
        GuestOrderProtocols.registerProtocols();
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol protocol) {
        // Only messages whose max type is the play-together id are handled; the min type then
        // picks the handler.
        if (protocol.getMaxType().equals(GuestOrderProtocols.ServiceIds.playTogetherUri)) {
            Uint32 resUri = protocol.getMinType();
            if (ListUtils.isEqual(resUri, GuestOrderProtocols.ServiceStateResp.responseUri)) {
                handleServiceStateResp(protocol);
            } else if (ListUtils.isEqual(resUri, GuestOrderProtocols.PlayTogetherStateProtocol.responseUri)) {
                handleBroadcast(protocol);
            }
        }
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceiveWithContext(IEntProtocol protocol, EntContextV2 ctx) {
        // This variant handles only state replies; broadcasts arrive through onReceive.
        if (protocol.getMaxType().equals(GuestOrderProtocols.ServiceIds.playTogetherUri)) {
            Uint32 resUri = protocol.getMinType();
            if (ListUtils.isEqual(resUri, GuestOrderProtocols.ServiceStateResp.responseUri)) {
                YLog.info("LivePlayTogetherStateCoreImpl", "onReceiveWithContext，ServiceStateResp");
                handleServiceStateResp(protocol);
            }
        }
    }

    private void handleServiceStateResp(IEntProtocol protocol) {
        YLog.info("LivePlayTogetherStateCoreImpl", "onReceiveServiceStateResp");
        GuestOrderProtocols.ServiceStateResp data = (GuestOrderProtocols.ServiceStateResp) protocol;
        YLog.info("LivePlayTogetherStateCoreImpl", "status" + data.result.intValue());
        // A missing or empty key defaults to 0. A present value must be numeric text, since
        // Integer.valueOf and Long.valueOf throw NumberFormatException otherwise.
        int state = !ListUtils.isEmpty(data.extendInfo.get("state")) ? Integer.valueOf(data.extendInfo.get("state")) : 0;

        int boss = !ListUtils.isEmpty(data.extendInfo.get("boss")) ? Integer.valueOf(data.extendInfo.get("boss")) : 0;
        long curOrderId = !ListUtils.isEmpty(data.extendInfo.get("orderId")) ? Long.valueOf(data.extendInfo.get("orderId")) : 0l;
        boolean isIdle = state == 0;
        // Only an idle state clears the in-service flag; other states leave it unchanged.
        if (isIdle) {
            clearInService();
        }
        // This is true when the user is not the boss or the service is idle. For example, if boss
        // equals the user's uid and state is 1, it gives false.
        boolean isMasterInIdel = boss != LoginUtil.getUid() || isIdle;
        // Reads the id of the last order whose share was shown, defaulting to 0. For example, with
        // state 4, boss equal to the user's uid, a stored 55 and curOrderId 56, shouldShowShare is
        // true; with a stored 56, it is false.
        long lastOrderId = PreferenceManager.getInstance().getLong("lastOrderIdShowShare", 0l);
        // share is offered once per order, only to the boss of an order in state 2 or 4
        boolean shouldShowShare = (state == 2 || state == 4) && (boss == LoginUtil.getUid()) && (lastOrderId != curOrderId);
        notifyClients(LiveGuestPlayTogetherStateClient.class, "onServiceReqResult", data.result.intValue(), isMasterInIdel, shouldShowShare, curOrderId);
    }



    private void handleBroadcast(IEntProtocol protocol) {
        YLog.info("LivePlayTogetherStateCoreImpl", "收到全频道广播");
        GuestOrderProtocols.PlayTogetherStateProtocol data = (GuestOrderProtocols.PlayTogetherStateProtocol) protocol;
        serviceState = data.state;
        // In state 2, the boss message goes to the order's own user and the guest message to
        // everyone else, each only when it is non-empty. The cached state and the in-service flag
        // are then cleared.
        if (data.state.state == 2) {

            if ((LoginUtil.getUid() == data.state.uid) && !ListUtils.isEmpty(data.state.getBossMsg())) {
                notifyClients(LiveGuestPlayTogetherStateClient.class, "showToast", data.state.getBossMsg());
            } else if ((LoginUtil.getUid() != data.state.uid) && !ListUtils.isEmpty(data.state.getGuestMsg())) {
                notifyClients(LiveGuestPlayTogetherStateClient.class, "showToast", data.state.getGuestMsg());
            }
            serviceState = null;
            ICoreManagerBase.getCore(LiveGuestPlayTogetherStateCore.class).clearInService();
        } else if (data.state.uid == LoginUtil.getUid()) {
            ICoreManagerBase.getCore(LiveGuestPlayTogetherStateCore.class).markInService();
        }
        // Every broadcast is forwarded after the flags are updated, so listeners see the new
        // in-service value.
        notifyClients(LiveGuestPlayTogetherStateClient.class, "notifyServiceStatus", data.state);
        // Sharing is enabled for every state except 0 and 1. For example, state 2 enables it even
        // though the cached state has just been cleared.
        ICoreManagerBase.getCore(LiveGuestPlayTogetherStateCore.class).setShowShareEnabled(!(data.state.state == 1 || data.state.state == 0));
    }


    @CoreEvent(coreClientClass = IEntClient.class)
    public void onError(IEntProtocol protocol, EntError error) {
        protocol.getMaxType();
        Uint32 resUri = protocol.getMinType();
        // Errors are logged only for messages on the play-together service id.
        if (protocol.getMaxType().equals(GuestOrderProtocols.ServiceIds.playTogetherUri)) {
            YLog.error("LivePlayTogetherStateCoreImpl", "onError, minType:" + resUri);
        }
    }

    @Override
    public void requestServiceState(long channelId) {
        // The reply comes back through onReceive or onReceiveWithContext and is handled by
        // handleServiceStateResp.
        sendEntRequest(new GuestOrderProtocols.ServiceStateReq());
    }


    @Override
    public void markInService() {
        inService = true;
    }

    @Override
    public void clearInService() {
        inService = false;
    }

    @Override
    public boolean isInService() {
        return inService;
    }

    @Override
    public void setShowShareEnabled(boolean enabled) {
        showShareEnabled = enabled;
    }

    @Override
    public void setOrderId(long orderId) {
        // Does nothing until a broadcast has cached a state.
        if (serviceState != null) {
            serviceState.orderId = orderId;
        }
    }

    public boolean isShowShareEnabled() {
        return showShareEnabled;
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        inService = false;
    }
}
