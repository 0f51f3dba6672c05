package com.yy.mobile.plugin.playtogether.core.coupon;

import com.yy.mobile.yyprotocol.core.EntPacket;
import com.yy.mobile.yyprotocol.core.MarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Request body is couponId as a 64-bit long, then the extendInfo map. Subclasses supply the
 * service type and minType.
 */
public abstract class ChestRequestBase implements IEntProtocol {

    public long couponId;
    public Map<String, String> extendInfo = new HashMap<>();

    @Override
    public void marshall(EntPacket out) {
        final PacketWriter pw = new PacketWriter();
        pw.writeLong(couponId);
        // A null map is replaced so that marshallStringMap always receives one, and the body always has a
        // map section.
        if (extendInfo == null) {
            extendInfo = new HashMap<>();
        }
        MarshallHelper.marshallStringMap(pw, extendInfo);
        out.setBytes(pw.toBytes());
    }
}
