/*
 * Defines the request and response packets of the play-together order service and hands all of
 * their classes to ProtosMapper in one call. Request classes hold fields that the caller fills in.
 * Their marshall writes those fields through a PacketWriter and stores the bytes in the EntPacket.
 * Response classes do the reverse in unmarshall, reading the packet bytes through a PacketReader.
 * Most response classes pass the reader to a decoder object from the proto package. Each class's
 * two static Uint32 values pair the shared service id from ServiceIds with that packet's own id.
 */
package com.yy.mobile.plugin.playtogether.core.LiveGuestOrder;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.LiveGuestPlayTogetherStateProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderQuickProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderReqProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderRspProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.GuestOrderInfo;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderSubmitInfo;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderDetailInfo;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.EntPacket;
import com.yy.mobile.yyprotocol.core.MarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.UnmarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Packets of the play-together service. In every class here, requestUri holds the service id and
 * responseUri holds the packet's own protocol id. getMaxType and getMinType return exactly
 * these two values, so the pair decides which class a packet is matched to.
 */
public class GuestOrderProtocols {
    /**
     * Every packet class here uses this value as its requestUri, so changing it moves all of them
     * to another service at once.
     */
    public static final class ServiceIds {

        // 陪玩协议的服务Id
        public static final Uint32 playTogetherUri = new Uint32(7114);
    }

    /**
     * Each id here is used as one class's responseUri; two classes given the same id would share
     * the same id pair and could no longer be told apart.
     */
    public static class ProtocolUris {


        // 服务状态请求（上行）
        public static final Uint32 serviceStateReqUri = new Uint32(4005);
        // 服务状态应答（下行）
        public static final Uint32 serviceStateRespUri = new Uint32(4006);
        //下单请求
        public static final Uint32 orderReqUri = new Uint32(4009);
        //下单响应
        public static final Uint32 orderRspUri = new Uint32(4010);
        // 服务订单提交（上行）
        public static final Uint32 orderSubmitUri = new Uint32(4021);
        // 服务订单状态同步（下行）
        public static final Uint32 stateSyncRespUri = new Uint32(4022);
        //服务详情（下行）
        public static final Uint32 orderDetailUri = new Uint32(4026);
        public static final Uint32 orderCancelUri = new Uint32(4041);
        public static final Uint32 orderRefundUri = new Uint32(4042);
        // 按uid请求（上行）
        public static final Uint32 extendInfoReqUri = new Uint32(1009);
        // 订单信息（下行）
        public static final Uint32 orderInfoUri = new Uint32(1010);
    }

    /*
     * 注册所有协议
     */
    public static void registerProtocols() {
        // A new packet class needs an entry in this array as well as its own class. The list also
        // includes OrderQuickProtocol and PlayTogetherStateProtocol, whose ids are written inline
        // rather than in ProtocolUris.
        ProtosMapper.register(new Class[]{
                ServiceStateReq.class,
                ServiceStateResp.class,
                OrderReqProtocol.class,
                OrderRspProtocol.class,
                OrderSubmitReq.class,
                StateSyncResp.class,
                OrderDetailProtocol.class,
                ExtendInfoReq.class,
                OrderInfoProtocol.class,
                PlayTogetherStateProtocol.class,
                OrderQuickProtocol.class
        });
    }


    /**
     * 服务状态请求（上行）
     */
    public static class ServiceStateReq implements IEntProtocol {

        public static final Uint32 requestUri = ServiceIds.playTogetherUri;
        public static final Uint32 responseUri = ProtocolUris.serviceStateReqUri;

        public Map<String, String> extendInfo = new HashMap<String, String>();//扩展信息


        @Override
        public Uint32 getMaxType() {
            return requestUri;
        }

        @Override
        public Uint32 getMinType() {
            return responseUri;
        }

        @Override
        public void marshall(EntPacket utPacket) {
            PacketWriter packer = new PacketWriter();
            // When extendInfo is null the map is skipped entirely, so the packet body is empty.
            if (extendInfo != null) {
                MarshallHelper.marshallStringMap(packer, extendInfo);
            }
            utPacket.setBytes(packer.toBytes());
        }

        /**
         * Left empty because this request is only sent; the service state comes back in
         * ServiceStateResp.
         */
        @Override
        public void unmarshall(EntPacket utPacket) {

        }

        @Override
        public String toString() {
            return "ServiceStateReq{" +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }

    /**
     * 服务状态应答（下行）
     */
    public static class ServiceStateResp implements IEntProtocol {

        public static final Uint32 requestUri = ServiceIds.playTogetherUri;
        public static final Uint32 responseUri = ProtocolUris.serviceStateRespUri;

        /**
         * Kept as a Uint32 as read from the wire, not converted to an int.
         */
        public Uint32 result;
        public Map<String, String> extendInfo = new HashMap<String, String>();//扩展信息

        @Override
        public Uint32 getMaxType() {
            return requestUri;
        }

        @Override
        public Uint32 getMinType() {
            return responseUri;
        }

        /**
         * Left empty because this class is only received; the other received classes below leave
         * marshall empty in the same way.
         */
        @Override
        public void marshall(EntPacket utPacket) {

        }

        @Override
        public void unmarshall(EntPacket utPacket) {
            PacketReader unpacker = new PacketReader(utPacket.getBytes());
            // The result comes before the map; reading them in another order would misalign the
            // map decoding.
            this.result = unpacker.readUint32();
            // Entries are read into the map created with the object rather than into a new map.
            UnmarshallHelper.readStringMap(unpacker, extendInfo);
        }

        @Override
        public String toString() {
            return "ServiceStateResp{" +
                    (",uid=") + LoginUtil.getUid() +
                    ", result='" + result + '\'' +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }


    /**
     * 订单请求（上行）
     */
    public static class OrderReqProtocol implements IEntProtocol {

        public static final Uint32 requestUri = ServiceIds.playTogetherUri;
        public static final Uint32 responseUri = ProtocolUris.orderReqUri;

        /**
         * The caller fills this before sending; the body is exactly what OrderReqProto.marshall
         * writes, with no fields added by this class.
         */
        public OrderReqProto orderReq = new OrderReqProto();


        @Override
        public Uint32 getMaxType() {
            return requestUri;
        }

        @Override
        public Uint32 getMinType() {
            return responseUri;
        }

        @Override
        public void marshall(EntPacket utPacket) {
            PacketWriter packer = new PacketWriter();
            orderReq.marshall(packer);
            utPacket.setBytes(packer.toBytes());
        }

        @Override
        public void unmarshall(EntPacket utPacket) {

        }

        @Override
        public String toString() {
            // An empty string, so logging this packet shows none of its contents; the other
            // classes returning "" behave the same.
            return "";
        }
    }


    /**
     * 订单快捷提交（上行）
     */
    public static class OrderQuickProtocol implements IEntProtocol {

        public static final Uint32 requestUri = ServiceIds.playTogetherUri;
        /**
         * Unlike most classes here, this protocol id is written inline instead of coming from
         * ProtocolUris.
         */
        public static final Uint32 responseUri = new Uint32(4011);

        public OrderQuickProto quickOrder = new OrderQuickProto();


        @Override
        public Uint32 getMaxType() {
            return requestUri;
        }

        @Override
        public Uint32 getMinType() {
            return responseUri;
        }

        @Override
        public void marshall(EntPacket utPacket) {
            PacketWriter packer = new PacketWriter();
            // The body is whatever OrderQuickProto.marshall writes into the fresh writer.
            quickOrder.marshall(packer);
            utPacket.setBytes(packer.toBytes());
        }

        @Override
        public void unmarshall(EntPacket utPacket) {

        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * 陪玩状态通知（下行）
     */
    public static class PlayTogetherStateProtocol implements IEntProtocol {

        public static final Uint32 requestUri = ServiceIds.playTogetherUri;
        /**
         * This protocol id is also inline rather than in ProtocolUris.
         */
        public static final Uint32 responseUri = new Uint32(4028);

        /**
         * Null until unmarshall has run on a received packet.
         */
        public LiveGuestPlayTogetherStateProto state;


        @Override
        public Uint32 getMaxType() {
            return requestUri;
        }

        @Override
        public Uint32 getMinType() {
            return responseUri;
        }

        @Override
        public void marshall(EntPacket utPacket) {

        }

        @Override
        public void unmarshall(EntPacket utPacket) {
            PacketReader unpacker = new PacketReader(utPacket.getBytes());
            // Each decode creates a new state object, so a reference kept from an earlier packet
            // keeps its old values.
            state = new LiveGuestPlayTogetherStateProto();
            state.unmarshall(unpacker);
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * 订单应答（下行）
     */
    public static class OrderRspProtocol implements IEntProtocol {

        public static final Uint32 requestUri = ServiceIds.playTogetherUri;
        public static final Uint32 responseUri = ProtocolUris.orderRspUri;

        /**
         * Replaced by a new instance in unmarshall, so a reference taken before decoding does not see
         * the decoded values.
         */
        public OrderRspProto orderRsp = new OrderRspProto();


        @Override
        public Uint32 getMaxType() {
            return requestUri;
        }

        @Override
        public Uint32 getMinType() {
            return responseUri;
        }

        @Override
        public void marshall(EntPacket utPacket) {

        }

        @Override
        public void unmarshall(EntPacket utPacket) {
            PacketReader unpacker = new PacketReader(utPacket.getBytes());
            orderRsp = new OrderRspProto();
            orderRsp.unmarshall(unpacker);
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * 服务订单提交（上行）
     */
    public static class OrderSubmitReq implements IEntProtocol {

        public static final Uint32 requestUri = ServiceIds.playTogetherUri;
        public static final Uint32 responseUri = ProtocolUris.orderSubmitUri;

        /**
         * flags may be left null before sending; OrderSubmitInfo.marshall then sends 0 and stores
         * that value back into the field.
         */
        public OrderSubmitInfo submitInfo = new OrderSubmitInfo();


        @Override
        public Uint32 getMaxType() {
            return requestUri;
        }

        @Override
        public Uint32 getMinType() {
            return responseUri;
        }

        @Override
        public void marshall(EntPacket utPacket) {
            PacketWriter packer = new PacketWriter();
            // All body bytes come from OrderSubmitInfo.marshall, in the order that method writes
            // them.
            submitInfo.marshall(packer);
            utPacket.setBytes(packer.toBytes());
        }

        @Override
        public void unmarshall(EntPacket utPacket) {

        }
    }

    /**
     * 服务订单状态同步（下行）
     */
    public static class StateSyncResp implements IEntProtocol {

        public static final Uint32 requestUri = ServiceIds.playTogetherUri;
        public static final Uint32 responseUri = ProtocolUris.stateSyncRespUri;

        /**
         * resultCode and status are read as signed ints and the two times as signed 64-bit values;
         * unmarshall fills the fields in their declared order.
         */
        public int resultCode;
        public String message;
        public int status;
        public long timeMillis;
        public long serverTime;
        public Map<String, String> extendInfo = new HashMap<String, String>();//扩展信息

        @Override
        public Uint32 getMaxType() {
            return requestUri;
        }

        @Override
        public Uint32 getMinType() {
            return responseUri;
        }

        @Override
        public void marshall(EntPacket utPacket) {

        }

        @Override
        public void unmarshall(EntPacket utPacket) {
            PacketReader unpacker = new PacketReader(utPacket.getBytes());
            // The reads follow the wire order: resultCode, message, status, timeMillis,
            // serverTime, then the map. Any field that moves on the sending side has to move here
            // too, or every later value is read from the wrong bytes.
            this.resultCode = unpacker.readInt();
            this.message = unpacker.readString();
            this.status = unpacker.readInt();
            this.timeMillis = unpacker.readLong();
            this.serverTime = unpacker.readLong();
            // Entries are added to the map created with the object; no new map is built.
            UnmarshallHelper.readStringMap(unpacker, extendInfo);
        }

        @Override
        public String toString() {
            return "";
        }
    }


    /**
     * 服务订单详情（下行）
     */
    public static class OrderDetailProtocol implements IEntProtocol {

        public static final Uint32 requestUri = ServiceIds.playTogetherUri;
        public static final Uint32 responseUri = ProtocolUris.orderDetailUri;

        /**
         * Starts non-null so callers can read it before decoding, but unmarshall replaces it with
         * a new OrderDetailInfo.
         */
        public OrderDetailInfo orderDetail = new OrderDetailInfo();


        @Override
        public Uint32 getMaxType() {
            return requestUri;
        }

        @Override
        public Uint32 getMinType() {
            return responseUri;
        }

        @Override
        public void marshall(EntPacket utPacket) {

        }

        @Override
        public void unmarshall(EntPacket utPacket) {
            PacketReader unpacker = new PacketReader(utPacket.getBytes());
            // A fresh object for each packet, so earlier references keep the previous detail.
            orderDetail = new OrderDetailInfo();
            orderDetail.unmarshall(unpacker);
        }
    }


    /**
     * 按uid请求（上行）
     */
    public static class ExtendInfoReq implements IEntProtocol {

        public static final Uint32 requestUri = ServiceIds.playTogetherUri;
        public static final Uint32 responseUri = ProtocolUris.extendInfoReqUri;

        /**
         * Written first as a signed 64-bit value, ahead of the extension map.
         */
        public long uid;
        public Map<String, String> extendInfo = new HashMap<String, String>();//扩展信息

        @Override
        public Uint32 getMaxType() {
            return requestUri;
        }

        @Override
        public Uint32 getMinType() {
            return responseUri;
        }

        @Override
        public void marshall(EntPacket utPacket) {
            PacketWriter packer = new PacketWriter();
            // For uid 12345 and map {a=b}, the body is the long 12345 followed by the map
            // encoding.
            packer.writeLong(uid);
            // With a null map only the uid is sent.
            if (extendInfo != null) {
                MarshallHelper.marshallStringMap(packer, extendInfo);
            }
            utPacket.setBytes(packer.toBytes());
        }

        @Override
        public void unmarshall(EntPacket utPacket) {

        }
    }

    /**
     * Downstream order information. orderInfo stays null until unmarshall has decoded a body.
     */
    public static class OrderInfoProtocol implements IEntProtocol {

        public static final Uint32 requestUri = ServiceIds.playTogetherUri;
        public static final Uint32 responseUri = ProtocolUris.orderInfoUri;

        public GuestOrderInfo orderInfo;


        @Override
        public Uint32 getMaxType() {
            return requestUri;
        }

        @Override
        public Uint32 getMinType() {
            return responseUri;
        }

        @Override
        public void marshall(EntPacket utPacket) {

        }

        @Override
        public void unmarshall(EntPacket utPacket) {
            PacketReader unpacker = new PacketReader(utPacket.getBytes());
            // Created only here, so the field stays null until a packet has been decoded.
            orderInfo = new GuestOrderInfo();
            orderInfo.unmarshall(unpacker);
        }

        @Override
        public String toString() {
            return "";
        }
    }


}
