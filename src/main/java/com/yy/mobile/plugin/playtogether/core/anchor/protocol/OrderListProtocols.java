/*
 * Defines the anchor order-list exchange. OrderListRequest sends a user id and extras.
 * OrderListResponse decodes a notice, result code, tip, paging fields, a list of OrderDetail and
 * extras. registerProtocols maps both classes with ProtosMapper under the ANCHOR major type.
 */
package com.yy.mobile.plugin.playtogether.core.anchor.protocol;

import com.yy.mobile.plugin.playtogether.core.entity.OrderDetail;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.EntPacket;
import com.yy.mobile.yyprotocol.core.MarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.UnmarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListProtocols {

    public static void registerProtocols() {
        ProtosMapper.register(
                OrderListRequest.class,
                OrderListResponse.class
        );
    }

    public static class OrderListRequest implements IEntProtocol {
        public OrderListRequest() {
        }

        private Uint32 userId;

        private Map<String, String> extras = new HashMap<>();

        /**
         * Must be called before marshall, since userId is the first field written.
         */
        public void setUserId(Uint32 uid) {
            this.userId = uid;
        }

        @Override
        public Uint32 getMaxType() {
            return AnchorCmd.MajorType.ANCHOR;
        }

        @Override
        public Uint32 getMinType() {
            return AnchorCmd.MinorType.ORDER_LIST_REQUEST;
        }

        @Override
        public void marshall(EntPacket entPacket) {
            PacketWriter packetWriter = new PacketWriter();
            packetWriter.writeUint32(userId);
            MarshallHelper.marshallStringMap(packetWriter, extras);

            entPacket.setBytes(packetWriter.toBytes());
        }

        @Override
        public void unmarshall(EntPacket entPacket) {

        }
    }

    public static class OrderListResponse implements IEntProtocol {
        public String notice;
        /**
         * Read on every decode but not exposed; callers only see notice, tip, total and
         * orderDetails.
         */
        private Uint32 resultCode;
        public String tip;
        private int pageIndex;
        public int total;
        private String pageToken;
        /**
         * Filled by unmarshall through UnmarshallHelper.unmarshallList into this list created with
         * the object.
         */
        public List<OrderDetail> orderDetails = new ArrayList<>();
        private Map<String, String> extras = new HashMap<>();

        public OrderListResponse() {
        }

        @Override
        public Uint32 getMaxType() {
            return AnchorCmd.MajorType.ANCHOR;
        }

        @Override
        public Uint32 getMinType() {
            return AnchorCmd.MinorType.ORDER_LIST_RESPONSE;
        }

        @Override
        public void marshall(EntPacket entPacket) {

        }

        @Override
        public void unmarshall(EntPacket entPacket) {
            // Unlike CategoryListResponse, no result gate is applied: every field is read in a
            // fixed order regardless of resultCode, and that order must match the server.
            PacketReader packetReader = new PacketReader(entPacket.getBytes());

            notice = packetReader.readString();
            resultCode = packetReader.readUint32();
            tip = packetReader.readString();
            pageIndex = packetReader.readInt();
            total = packetReader.readInt();
            pageToken = packetReader.readString();

            UnmarshallHelper.unmarshallList(packetReader, orderDetails, OrderDetail.class);
            UnmarshallHelper.readStringMap(packetReader, extras);
        }
    }

}
