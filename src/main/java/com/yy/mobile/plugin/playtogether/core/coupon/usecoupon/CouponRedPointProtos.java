/*
 * Defines the coupon red-point messages for service type 7117. There are two request classes, each
 * carrying a uid and a string map under min type 5007. There are two response classes that share
 * min type 5008 but name their first field differently. Request classes only encode and response
 * classes only decode. CouponRedPointCoreImpl calls registerProtocols from its constructor.
 */
package com.yy.mobile.plugin.playtogether.core.coupon.usecoupon;

import com.yy.mobile.yyprotocol.core.EntPacket;
import com.yy.mobile.yyprotocol.core.MarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.UnmarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

public class CouponRedPointProtos {
    /**
     * Shared as the max type by all four message classes in this file.
     */
    public static final Uint32 couponServiceType = new Uint32(7117);

    public static void registerProtocols() {
        // Three classes are registered, each in its own call.
        ProtosMapper.register(new Class[]{
                CouponRedPointFetchRequest.class
        });
        ProtosMapper.register(new Class[]{
                CouponRedPointResponse.class
        });
        ProtosMapper.register(new Class[]{
                CouponRedPointQueryRequest.class
        });
        // CouponRedPointAckResponse shares (7117, 5008) with CouponRedPointResponse, the class
        // CouponRedPointCoreImpl reads, so it is not registered.

    }

    /**
     * Wire layout is uid as a 64-bit long followed by the extension map. CouponRedPointCoreImpl
     * sends this class from refreshRedPoint.
     */
    public static class CouponRedPointFetchRequest implements IEntProtocol {
        public long uid;

        public static final Uint32 requestType = new Uint32(5007);

        public Map<String, String> extendInfo;

        public CouponRedPointFetchRequest() {
            // Initialised here so marshall always receives a non-null map, empty unless a caller
            // fills it.
            extendInfo = new HashMap<String, String>();
        }

        @Override
        public Uint32 getMaxType() {
            return couponServiceType;
        }

        @Override
        public Uint32 getMinType() {
            return requestType;
        }

        @Override
        public void marshall(EntPacket pkt) {
            PacketWriter pw = new PacketWriter();
            pw.writeLong(uid);
            MarshallHelper.marshallStringMap(pw, extendInfo);
            pkt.setBytes(pw.toBytes());
        }

        @Override
        public void unmarshall(EntPacket pkt) {

        }
    }

    /**
     * Uses the same min type and byte layout as CouponRedPointFetchRequest, so the two produce
     * identical bytes. Only the Java class differs: CouponRedPointCoreImpl sends this one from
     * sendRedPointQuery.
     */
    public static class CouponRedPointQueryRequest implements IEntProtocol {
        public long uid;

        public static final Uint32 requestType = new Uint32(5007);

        public Map<String, String> extendInfo;

        public CouponRedPointQueryRequest() {
            extendInfo = new HashMap<String, String>();
        }

        @Override
        public Uint32 getMaxType() {
            return couponServiceType;
        }

        @Override
        public Uint32 getMinType() {
            return requestType;
        }

        @Override
        public void marshall(EntPacket pkt) {
            PacketWriter pw = new PacketWriter();
            pw.writeLong(uid);
            MarshallHelper.marshallStringMap(pw, extendInfo);
            // Sets the bytes the same way as CouponRedPointFetchRequest.marshall.
            pkt.setBytes(pw.toBytes());
        }

        @Override
        public void unmarshall(EntPacket pkt) {

        }
    }

    /**
     * Wire layout is an unsigned 32-bit state followed by a string map.
     */
    public static class CouponRedPointResponse implements IEntProtocol {
        public static final Uint32 responseType = new Uint32(5008);
        int redPointState;
        Map<String, String> extendInfo;

        public CouponRedPointResponse() {
            extendInfo = new HashMap<String, String>();
        }

        @Override
        public Uint32 getMaxType() {
            return couponServiceType;
        }

        @Override
        public Uint32 getMinType() {
            return responseType;
        }


        public void marshall(EntPacket pkt) {

        }

        public void unmarshall(EntPacket pkt) {
            PacketReader pr = new PacketReader(pkt.getBytes());
            // Read as an unsigned 32-bit value and turned into an int through intValue.
            // CouponRedPointCoreImpl then compares the result with 1 and -1.
            this.redPointState = pr.readUint32().intValue();
            // Fills the map created in the constructor.
            UnmarshallHelper.readStringMap(pr, this.extendInfo);
        }
    }

    /**
     * Decodes the same layout as CouponRedPointResponse, but stores the first value as result.
     */
    public static class CouponRedPointAckResponse implements IEntProtocol {
        public static final Uint32 responseType = new Uint32(5008);
        int result;
        Map<String, String> extendInfo;

        public CouponRedPointAckResponse() {
            extendInfo = new HashMap<String, String>();
        }

        @Override
        public Uint32 getMaxType() {
            return couponServiceType;
        }

        @Override
        public Uint32 getMinType() {
            return responseType;
        }

        public void marshall(EntPacket pkt) {

        }

        public void unmarshall(EntPacket pkt) {
            PacketReader pr = new PacketReader(pkt.getBytes());
            // Read the same way as redPointState, as an unsigned 32-bit value taken as an int.
            result = pr.readUint32().intValue();
            UnmarshallHelper.readStringMap(pr, extendInfo);
        }
    }

}
