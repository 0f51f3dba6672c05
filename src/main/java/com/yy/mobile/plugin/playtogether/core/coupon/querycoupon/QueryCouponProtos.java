/*
 * Defines the coupon-list query messages for service type 7117: a request with min type 5005 and a
 * response with min type 5006. The request only encodes and the response only decodes.
 * QueryCouponCoreImpl calls registerProtocols from its constructor before it sends anything.
 */
package com.yy.mobile.plugin.playtogether.core.coupon.querycoupon;

import com.yy.mobile.yyprotocol.core.EntPacket;
import com.yy.mobile.yyprotocol.core.MarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

public class QueryCouponProtos {

    public final static class CouponServiceType {

        public static final Uint32 couponServiceType = new Uint32(7117);    //7117
    }


    public static void registerProtocols() {
        // Both classes are registered in a single call.
        ProtosMapper.register(new Class[]{
                QueryCouponRequest.class,
                QueryCouponResponse.class
        });
    }

    /**
     * The request is written in this order: uid as a long, then state, pageSize and pageNo as
     * ints, then the extension map.
     */
    public static class QueryCouponRequest implements IEntProtocol {

        public static final Uint32 requestType = new Uint32(5005);      //5005
        long uid;
        /**
         * With the no-argument constructor, pageSize stays 0 and pageNo stays 1.
         */
        int pageSize = 0;
        int pageNo = 1;
        int state;

        Map<String, String> extendInfo = new HashMap<String, String>();


        public QueryCouponRequest() {
        }

        public QueryCouponRequest(long uid, int state, int pageSize, int pageno) {
            this.uid = uid;
            this.state = state;
            this.pageSize = pageSize;
            this.pageNo = pageno;
        }

        @Override
        public Uint32 getMaxType() {
            return CouponServiceType.couponServiceType;
        }

        @Override
        public Uint32 getMinType() {
            return requestType;
        }

        @Override
        public void marshall(EntPacket pkt) {

            PacketWriter pw = new PacketWriter();
            pw.writeLong(uid);
            pw.writeInt(state);
            pw.writeInt(pageSize);
            pw.writeInt(pageNo);
            MarshallHelper.marshallStringMap(pw, extendInfo);
            // The packet carries only the bytes built above. The service and min types come from
            // getMaxType and getMinType.
            pkt.setBytes(pw.toBytes());

        }

        /**
         * Left empty because this client only sends requests and never decodes them.
         */
        @Override
        public void unmarshall(EntPacket pkt) {

        }
    }


    public static class QueryCouponResponse implements IEntProtocol {
        /**
         * Stays null until unmarshall runs.
         */
        public QueryCouponProto proto;

        public static final Uint32 responseType = new Uint32(5006);      //5006

        @Override
        public Uint32 getMaxType() {
            return CouponServiceType.couponServiceType;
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
            // Each decode replaces proto with a new QueryCouponProto read from the packet bytes.
            proto = new QueryCouponProto();
            proto.unmarshall(pr);
        }
    }

}
