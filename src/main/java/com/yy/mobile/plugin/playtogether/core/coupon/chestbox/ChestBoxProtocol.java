/*
 * Defines the eight messages of the chest-box service: request and reply pairs for chest queries
 * and for coupon claims, each in a hall form and a live room form. Chest requests share
 * ChestBoxReqBase and chest replies share ChestBoxRespBase, so each subclass only supplies its
 * message type. Coupon messages build on ChestRequestBase and ChestResponseBase and state their
 * service and message types directly. registerProtocols hands each pair to ProtosMapper, and
 * ChestBoxCoreImpl calls it from its constructor.
 */
package com.yy.mobile.plugin.playtogether.core.coupon.chestbox;

import com.yy.mobile.plugin.playtogether.core.coupon.ChestRequestBase;
import com.yy.mobile.plugin.playtogether.core.coupon.ChestResponseBase;
import com.yy.mobile.plugin.playtogether.core.coupon.CouponBean;
import com.yy.mobile.yyprotocol.core.EntPacket;
import com.yy.mobile.yyprotocol.core.MarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.UnmarshallHelper;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

public class ChestBoxProtocol {


    /**
     * {@link ChestBoxProtocol.ChestBoxMsgType#CHEST_HALL_REQ}
     * {@link ChestBoxProtocol.ChestBoxMsgType#CHEST_LIVE_REQ}
     * <p>
     * {@link ChestBoxProtocol.ChestBoxMsgType#CHEST_HALL_RESP}
     * {@link ChestBoxProtocol.ChestBoxMsgType#CHEST_LIVE_RESP}
     * <p>
     * {@link ChestBoxProtocol.ChestBoxMsgType#COUPON_HALL_REQ}
     * {@link ChestBoxProtocol.ChestBoxMsgType#COUPON_LIVE_REQ}
     * <p>
     * {@link ChestBoxProtocol.ChestBoxMsgType#COUPON_HALL_RESP}
     * {@link ChestBoxProtocol.ChestBoxMsgType#COUPON_LIVE_RESP}
     */
    public static void registerProtocols() {
        // Each call registers one request class together with its reply class; the four calls
        // cover all eight messages.
        ProtosMapper.register(
                new Class[]{
                        ChestBoxHallReq.class,
                        ChestBoxHallResp.class
                });

        ProtosMapper.register(
                new Class[]{
                        ChestBoxLiveRoomReq.class,
                        ChestBoxLiveRoomResp.class
                });

        ProtosMapper.register(
                new Class[]{
                        CouponInHallReq.class,
                        CouponInHallResp.class
                });

        ProtosMapper.register(
                new Class[]{
                        CouponInLiveRoomReq.class,
                        CouponInLiveRoomResp.class
                });

    }


    public final static class ChestBoxService {
        /**
         * Every message in this service reports this value as its max type, and ChestBoxCoreImpl
         * filters incoming messages on it.
         */
        public static final Uint32 SERVICE_TYPE = new Uint32(7117);
    }

    /**
     * Each request type is followed by its reply at the next number: 5101 to 5102, 5103 to 5104,
     * 5105 to 5106 and 5107 to 5108.
     */
    public final static class ChestBoxMsgType {
        public static final Uint32 CHEST_HALL_REQ = new Uint32(5101);
        public static final Uint32 CHEST_HALL_RESP = new Uint32(5102);
        public static final Uint32 COUPON_HALL_REQ = new Uint32(5105);
        public static final Uint32 COUPON_HALL_RESP = new Uint32(5106);

        public static final Uint32 CHEST_LIVE_REQ = new Uint32(5103);
        public static final Uint32 CHEST_LIVE_RESP = new Uint32(5104);
        public static final Uint32 COUPON_LIVE_REQ = new Uint32(5107);
        public static final Uint32 COUPON_LIVE_RESP = new Uint32(5108);
    }


    //[5101]领取宝箱大厅
    public static class ChestBoxHallReq extends ChestBoxReqBase {
        @Override
        protected Uint32 getMsgType() {
            return ChestBoxMsgType.CHEST_HALL_REQ;
        }
    }

    //[5102]领取宝箱大厅  返回
    public static class ChestBoxHallResp extends ChestBoxRespBase {
        @Override
        protected Uint32 getMsgType() {
            return ChestBoxMsgType.CHEST_HALL_RESP;
        }
    }

    //[5103]领取宝箱房间  请求
    public static class ChestBoxLiveRoomReq extends ChestBoxReqBase {
        @Override
        protected Uint32 getMsgType() {
            return ChestBoxMsgType.CHEST_LIVE_REQ;
        }
    }

    //[5104]领取宝箱房间  返回
    public static class ChestBoxLiveRoomResp extends ChestBoxRespBase {
        @Override
        protected Uint32 getMsgType() {
            return ChestBoxMsgType.CHEST_LIVE_RESP;
        }
    }


    //[5105]领取优惠券大厅  请求
    public static class CouponInHallReq extends ChestRequestBase {
        @Override
        public Uint32 getMaxType() {
            return ChestBoxService.SERVICE_TYPE;
        }

        @Override
        public Uint32 getMinType() {
            return ChestBoxMsgType.COUPON_HALL_REQ;
        }

        /**
         * The request is only ever sent, so its decoding is left empty.
         */
        @Override
        public void unmarshall(EntPacket msg) {

        }
    }

    //[5106]领取优惠券大厅  返回
    public static class CouponInHallResp extends ChestResponseBase {
        /**
         * Reply to CouponInHallReq, decoded by ChestResponseBase into result, couponId and
         * extendInfo.
         */
        @Override
        public Uint32 getMaxType() {
            return ChestBoxService.SERVICE_TYPE;
        }

        @Override
        public Uint32 getMinType() {
            return ChestBoxMsgType.COUPON_HALL_RESP;
        }

        /**
         * The reply is only ever received, so its encoding is left empty.
         */
        @Override
        public void marshall(EntPacket out) {
        }
    }

    //[5107]领取优惠券房间  请求
    public static class CouponInLiveRoomReq extends ChestRequestBase {
        @Override
        public Uint32 getMaxType() {
            return ChestBoxService.SERVICE_TYPE;
        }

        @Override
        public Uint32 getMinType() {
            return ChestBoxMsgType.COUPON_LIVE_REQ;
        }

        /**
         * As with the hall request, only the marshall inherited from ChestRequestBase does any
         * work.
         */
        @Override
        public void unmarshall(EntPacket msg) {
        }
    }

    //[5108]领取优惠券房间  返回
    public static class CouponInLiveRoomResp extends ChestResponseBase {
        @Override
        public Uint32 getMaxType() {
            return ChestBoxService.SERVICE_TYPE;
        }

        @Override
        public Uint32 getMinType() {
            return ChestBoxMsgType.COUPON_LIVE_RESP;
        }

        @Override
        public void marshall(EntPacket out) {
        }
    }





    /**
     * Chest queries carry no fields of their own: the body is just extendInfo, and the min type
     * comes from the subclass's getMsgType.
     */
    public static abstract class ChestBoxReqBase implements IEntProtocol {

        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return ChestBoxService.SERVICE_TYPE;
        }

        @Override
        public Uint32 getMinType() {
            return getMsgType();
        }

        @Override
        public void marshall(EntPacket out) {
            final PacketWriter pw = new PacketWriter();
            // A null map is replaced so that marshallStringMap always receives one.
            if (extendInfo == null) {
                extendInfo = new HashMap<>();
            }
            MarshallHelper.marshallStringMap(pw, extendInfo);
            out.setBytes(pw.toBytes());
        }

        @Override
        public void unmarshall(EntPacket msg) {
        }

        /**
         * Each subclass returns its own request type here.
         */
        protected abstract Uint32 getMsgType();
    }

    /**
     * Shared decoding for both chest replies; its fields are filled only by unmarshall.
     */
    public static abstract class ChestBoxRespBase implements IEntProtocol {

        /**
         * Read as an unsigned 32-bit value and narrowed to int.
         */
        public int result;
        public int chest;
        public int couponGain;
        public String tips;
        /**
         * Non-null after unmarshall, because a bean is created if none exists and is then filled
         * from the stream.
         */
        public CouponBean coupon;
        public Map<String, String> extendInfo = new HashMap<String, String>();

        @Override
        public Uint32 getMaxType() {
            return ChestBoxService.SERVICE_TYPE;
        }

        @Override
        public Uint32 getMinType() {
            return getMsgType();
        }

        @Override
        public void marshall(EntPacket out) {
        }

        @Override
        public String toString() {
            // Includes the coupon through CouponBean.toString and the map through the map's own
            // toString.
            return "ChestBoxRespBase {" +
                    "result='" + result + '\'' +
                    ", chest='" + chest + '\'' +
                    ", couponGain='" + couponGain + '\'' +
                    ", tips='" + tips + '\'' +
                    ", coupon='" + coupon + '\'' +
                    ", extendInfo=" + extendInfo +
                    '}';
        }

        @Override
        public void unmarshall(EntPacket msg) {
            // Fields are read strictly in wire order: result, chest, couponGain, tips, the seven
            // coupon fields, then the map; reordering any read would shift every field after it.
            final PacketReader pr = new PacketReader(msg.getBytes());
            result = pr.readUint32().intValue();
            chest = pr.readInt();
            couponGain = pr.readInt();
            tips = pr.readString();
            // An existing bean is reused and overwritten rather than replaced.
            if (coupon == null) {
                coupon = new CouponBean();
            }
            coupon.unmarshall(pr);
            // readStringMap fills the map it is given, so the map must be non-null first.
            if (extendInfo == null) {
                extendInfo = new HashMap<String, String>();
            }
            UnmarshallHelper.readStringMap(pr, extendInfo);
        }

        /**
         * Subclasses return their reply type here, and getMinType passes it on.
         */
        protected abstract Uint32 getMsgType();
    }
}
