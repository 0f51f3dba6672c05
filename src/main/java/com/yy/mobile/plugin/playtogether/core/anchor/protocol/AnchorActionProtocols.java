/*
 * Declares and registers an inbound anchor-action notification. registerProtocols maps
 * AnchorActionNotify with ProtosMapper for the ANCHOR major type and the ANCHOR_ACTION_NOTIFY
 * minor type. Its unmarshall decodes the packet, and its marshall is empty, so the type is only
 * ever read.
 */
package com.yy.mobile.plugin.playtogether.core.anchor.protocol;

import com.yy.mobile.util.ListUtils;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.EntPacket;
import com.yy.mobile.yyprotocol.core.UnmarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

public class AnchorActionProtocols {

    public static void registerProtocols() {
        ProtosMapper.register(
                AnchorActionNotify.class
        );
    }

    public static class AnchorActionNotify implements IEntProtocol {

        private long orderId;

        private Uint32 userId;

        private int anchorAction;

        private int actionFlag;

        private Map<String, String> extras = new HashMap<>();

        public long getOrderId() {
            return orderId;
        }

        public int getAnchorAction() {
            return anchorAction;
        }

        public AnchorActionNotify() {
        }

        @Override
        public Uint32 getMaxType() {
            return AnchorCmd.MajorType.ANCHOR;
        }

        @Override
        public Uint32 getMinType() {
            return AnchorCmd.MinorType.ANCHOR_ACTION_NOTIFY;
        }

        @Override
        public void marshall(EntPacket entPacket) {

        }

        @Override
        public void unmarshall(EntPacket entPacket) {
            // Field order must match the sender: order id (long), user id (uint32), action (int),
            // flag (int), then a string map of extras.
            PacketReader packetReader = new PacketReader(entPacket.getBytes());

            orderId = packetReader.readLong();
            userId = packetReader.readUint32();
            anchorAction = packetReader.readInt();
            actionFlag = packetReader.readInt();
            YLog.debug(this, "notify anchor action:" + anchorAction);

            UnmarshallHelper.readStringMap(packetReader, extras);
        }

        /**
         * Returns null when extras is empty or has no non-empty "categoryName" value; otherwise it
         * returns that value.
         */
        public String getCategoryName() {
            if (!ListUtils.isEmpty(extras) && !ListUtils.isEmpty(extras.get("categoryName"))) {
                return extras.get("categoryName");
            }

            return null;
        }
    }
}
