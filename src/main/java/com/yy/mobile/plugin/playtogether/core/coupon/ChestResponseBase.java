/*
 * Decodes the common body of coupon-claim responses in a fixed order: a uint32 result, then a
 * uint32 coupon id widened to long, then a string-to-string map read into extendInfo.
 */
package com.yy.mobile.plugin.playtogether.core.coupon;

import com.yy.mobile.yyprotocol.core.EntPacket;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.yy.mobile.yyprotocol.core.UnmarshallHelper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

public abstract class ChestResponseBase implements IEntProtocol {
    public int result;
    public long couponId;
    public Map<String, String> extendInfo = new HashMap<>();

    @Override
    public void unmarshall(EntPacket in) {
        final PacketReader pr = new PacketReader(in.getBytes());
        // A result of 0 is the only value ChestBoxCoreImpl treats as a successful claim.
        result = pr.readUint32().intValue();
        couponId = pr.readUint32().longValue();
        if (extendInfo == null) {
            extendInfo = new HashMap<>();
        }
        UnmarshallHelper.readStringMap(pr, extendInfo);
    }

}
