// Stand-in for the host app's ent channel and the server behind it. A request sent is marshalled
// and kept; nothing answers by itself. Tests and runs play the server: reply/push deliver a packet
// (max type, min type, body) to the IEntClient handlers, fail reports a failed request.
package com.garvato.core.ent;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.ent.v2.EntContextV2;
import com.yy.mobile.yyprotocol.core.EntPacket;
import com.yy.mobile.yyprotocol.core.Uint32;

import java.util.ArrayList;
import java.util.List;

public class EntChannel {

    /** A request as it went out: the object and its marshalled body. */
    public static class Sent {
        public final IEntProtocol request;
        public final byte[] body;

        Sent(IEntProtocol request, byte[] body) {
            this.request = request;
            this.body = body;
        }
    }

    private static final List<Sent> sent = new ArrayList<>();

    public static void send(IEntProtocol request) {
        EntPacket packet = new EntPacket();
        request.marshall(packet);
        sent.add(new Sent(request, packet.getBytes()));
    }

    /** Every request sent so far, oldest first. */
    public static List<Sent> sent() {
        return sent;
    }

    /** Delivers a reply to request (null for a push); returns the decoded packet, null if unregistered. */
    public static IEntProtocol reply(IEntProtocol request, int maxType, int minType, byte[] body) {
        IEntProtocol protocol = ProtosMapper.decode(new Uint32(maxType), new Uint32(minType), body);
        if (protocol != null) {
            ICoreManagerBase.notifyClients(IEntClient.class, "onReceive", protocol);
            ICoreManagerBase.notifyClients(IEntClient.class, "onReceiveWithContext", protocol, new EntContextV2(request));
        }
        return protocol;
    }

    public static IEntProtocol push(int maxType, int minType, byte[] body) {
        return reply(null, maxType, minType, body);
    }

    public static void fail(IEntProtocol request, String message) {
        ICoreManagerBase.notifyClients(IEntClient.class, "onError", request, new EntError(message));
    }
}
