/*
 * Defines the usable-coupon messages under service type 7117, the same service type as the coupon
 * query. The request has min type 5051 and only encodes. The response has min type 5052 and only
 * decodes. UseCouponCoreImpl calls registerProtocols from its constructor.
 */
package com.yy.mobile.plugin.playtogether.core.coupon.usecoupon;

import com.yy.mobile.plugin.playtogether.core.coupon.usecoupon.proto.UseCouponProto;
import com.yy.mobile.yyprotocol.core.EntPacket;
import com.yy.mobile.yyprotocol.core.MarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

public class UseCouponProtos {


    public final static class UseCouponServiceType {

        public static final Uint32 couponServiceType = new Uint32(7117);    //7117
    }

    public static void registerProtocols() {
        ProtosMapper.register(new Class[]{
                UseCouponRequest.class,
                UseCouponResponse.class
        });
    }


    /**
     * The public fields are set by UseCouponCoreImpl.useCoupon before the request is sent.
     */
    public static class UseCouponRequest implements IEntProtocol {
        public long categoryId;
        public long totalPrice;
        public Map<String, String> extendInfo = new HashMap<String, String>();

        public void marshall(EntPacket pkt) {
            PacketWriter pw = new PacketWriter();
            // The wire layout is categoryId, totalPrice, then the extension map, both written as
            // 64-bit values.
            pw.writeLong(categoryId);
            pw.writeLong(totalPrice);
            MarshallHelper.marshallStringMap(pw, extendInfo);
            pkt.setBytes(pw.toBytes());
        }

        /**
         * Empty because requests are only sent and never decoded.
         */
        public void unmarshall(EntPacket pkt) {

        }

        @Override
        public Uint32 getMaxType() {
            return UseCouponServiceType.couponServiceType;
        }

        @Override
        public Uint32 getMinType() {
            // Returns a new Uint32 on each call, unlike the other classes that return a static
            // constant, so callers must compare it with equals.
            return new Uint32(5051);
        }

        @Override
        public String toString() {
            // Returns an empty string, so logging a request shows none of its fields.
            return "";
        }
    }


    public static class UseCouponResponse implements IEntProtocol {
        /**
         * Stays null until unmarshall runs.
         */
        public UseCouponProto proto;

        public static final Uint32 responseType = new Uint32(5052);

        @Override
        public Uint32 getMaxType() {
            return UseCouponServiceType.couponServiceType;
        }

        @Override
        public Uint32 getMinType() {
            return responseType;
        }

        @Override
        public void marshall(EntPacket pkt) {
        }

        @Override
        public void unmarshall(EntPacket pkt) {
            PacketReader pr = new PacketReader(pkt.getBytes());
            // Each decode replaces proto with a new UseCouponProto read from the packet bytes.
            proto = new UseCouponProto();
            proto.unmarshall(pr);
        }
    }
}
