package com.yy.mobile.plugin.playtogether.core.anchor.protocol;

import com.yy.mobile.plugin.playtogether.core.entity.OrderDetail;
import com.yy.mobile.util.log.YLog;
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

public class OrderActionProtocols {

    /**
     * Both classes must be registered with ProtosMapper before packets of their types can be
     * mapped.
     */
    public static void registerProtocols() {
        ProtosMapper.register(
                OrderActionProtocol.class,
                AcceptRefundProtocol.class
        );
    }

    public static class OrderActionProtocol implements IEntProtocol {

        private long orderId;

        private Uint32 userId;

        private int action;

        public OrderDetail orderDetail;

        private Map<String, String> extras = new HashMap<>();

        public OrderActionProtocol() {
        }

        public void setOrder(long orderId, Uint32 userId, int action) {
            this.orderId = orderId;
            this.userId = userId;
            this.action = action;
        }

        /**
         * detail must be non-null. The (int) cast keeps only the low 32 bits of uid before it is
         * wrapped in Uint32.
         */
        public void setOrderDetail(OrderDetail detail, int action) {
            this.orderDetail = detail;
            this.orderId = detail.id;
            this.userId = new Uint32((int) detail.uid);
            this.action = action;
        }

        public long getOrderId() {
            return orderId;
        }

        public int getAction() {
            return action;
        }

        @Override
        public Uint32 getMaxType() {
            return AnchorCmd.MajorType.ANCHOR;
        }

        @Override
        public Uint32 getMinType() {
            return AnchorCmd.MinorType.ORDER_ACTION;
        }

        /**
         * Writes long orderId, uint32 userId, int action, then the string map. This order must
         * match what the server reads.
         */
        @Override
        public void marshall(EntPacket entPacket) {
            PacketWriter packetWriter = new PacketWriter();
            packetWriter.writeLong(orderId);
            packetWriter.writeUint32(userId);
            packetWriter.writeInt(action);
            // extras is private and nothing here fills it, so an empty map is always written.
            MarshallHelper.marshallStringMap(packetWriter, extras);

            entPacket.setBytes(packetWriter.toBytes());
        }

        /**
         * Request only; replies are not parsed here.
         */
        @Override
        public void unmarshall(EntPacket entPacket) {

        }

        @Override
        public String toString() {
            return "userId:" + userId + ",orderId:" + orderId + ",action:" + action;
        }
    }

    public static class AcceptRefundProtocol implements IEntProtocol {

        private int result;

        public int getResult() {
            return result;
        }

        private String refundToken;

        private int refundStatus;

        private Map<String, String> extras = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return AnchorCmd.MajorType.ANCHOR;
        }

        @Override
        public Uint32 getMinType() {
            return AnchorCmd.MinorType.ACCEPT_REFUND;
        }

        @Override
        public void marshall(EntPacket entPacket) {

        }

        /**
         * Decoded from the server reply; marshall writes nothing.
         */
        @Override
        public void unmarshall(EntPacket entPacket) {
            PacketReader packetReader = new PacketReader(entPacket.getBytes());

            result = packetReader.readUint32().intValue();
            YLog.debug(this, "acceptRefund result:" + result);

            // The token, status and extras are read only when the result is 0. Otherwise
            // refundToken stays null and refundStatus stays 0.
            if (result == 0) {
                refundToken = packetReader.readString();
                refundStatus = packetReader.readUint32().intValue();

                UnmarshallHelper.readStringMap(packetReader, extras);
            }
        }
    }
}
