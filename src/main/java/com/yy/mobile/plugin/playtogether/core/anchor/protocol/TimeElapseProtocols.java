/*
 * Decodes a notification carrying an order's timing and display data. TimeElapseInfo implements
 * ITimeElapse so other code can track its remaining seconds, and it allows a local countdown
 * through reduceRemainingSeconds. The private TimeElapseTypes constants alias AnchorCmd values for
 * the packet's major and minor types. registerProtocols maps the class with ProtosMapper, and
 * marshall is empty, so the type is only received.
 */
package com.yy.mobile.plugin.playtogether.core.anchor.protocol;

import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.EntPacket;
import com.yy.mobile.yyprotocol.core.UnmarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.playtogether.anchor.timeelapse.ITimeElapse;

import java.util.HashMap;
import java.util.Map;

public class TimeElapseProtocols {
    /**
     * Aliases for the AnchorCmd ids used by getMaxType and getMinType.
     */
    private interface TimeElapseTypes {
        public static final Uint32 TIME_ELAPSE_SEND_TYPE = AnchorCmd.MajorType.ANCHOR;
        public static final Uint32 TIME_ELAPSE_RECV_TYPE = AnchorCmd.MinorType.TIME_ELAPSE_NOTIFY; //4027/0FBB
    }
    public static void registerProtocols() {
        ProtosMapper.register(
                TimeElapseInfo.class
        );
    }

    public static class TimeElapseInfo implements IEntProtocol,
            ITimeElapse {

        private long orderId;
        private Uint32 userId;
        private String nickname;
        private String avatar;
        private String gameName;
        private String gameIcon;
        private int status;
        private int price;
        private int duration;
        private int remainingSeconds;

        private int flag;
        private String remark;
        private String remarkText;

        private Map<String, String> extras = new HashMap<>();


        public TimeElapseInfo() {
        }

        @Override
        public Uint32 getMaxType() {
            return TimeElapseTypes.TIME_ELAPSE_SEND_TYPE;
        }

        @Override
        public Uint32 getMinType() {
            return TimeElapseTypes.TIME_ELAPSE_RECV_TYPE;
        }

        @Override
        public void marshall(EntPacket entPacket) {

        }

        @Override
        public void unmarshall(EntPacket entPacket) {
            // The read order differs from the field declaration order: orderId, duration,
            // remainingSeconds, userId, four strings, status, price, flag, remark, then extras.
            PacketReader packetReader = new PacketReader(entPacket.getBytes());

            orderId = packetReader.readLong();
            duration = packetReader.readInt();
            remainingSeconds = packetReader.readInt();
            userId = packetReader.readUint32();
            nickname = packetReader.readString();
            avatar = packetReader.readString();
            gameName = packetReader.readString();
            gameIcon = packetReader.readString();
            status = packetReader.readInt();
            price = packetReader.readInt();
            flag = packetReader.readInt();
            remark = packetReader.readString();

            UnmarshallHelper.readStringMap(packetReader, extras);

            // Not carried in the packet; it is reset to empty on every decode.
            remarkText = "";
        }

        public long getOrderId() {
            return orderId;
        }

        public Uint32 getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getGameName() {
            return gameName;
        }

        public String getGameIcon() {
            return gameIcon;
        }

        public int getStatus() {
            return status;
        }

        //price除以100，整除时不带小数
        public String getPriceText() {
            // Examples: 1500 gives "15", 1550 gives "15.5", 1505 gives "15.05", and -150 gives
            // "-1.5".
            return (price % 100 == 0) ? String.valueOf(price/100) :  String.valueOf(price/100.0);
        }

        public String getRemark() {
            return remark;
        }

        public int getDuration() {
            return duration;
        }

        @Override
        public int getRemainingSeconds() {
            return remainingSeconds;
        }

        /**
         * No floor is applied: 10 remaining seconds reduced by 15 gives -5.
         */
        public void reduceRemainingSeconds(int seconds) {
            this.remainingSeconds -= seconds;
        }

        @Override
        public int getElapsedOffset() {
            return 0;
        }

        @Override
        public String toString(){
            return "uid:" + userId + ",orderId:" + orderId;
        }


        @Override
        public long getElapsedOrderId() {
            return orderId;
        }
    }
}
