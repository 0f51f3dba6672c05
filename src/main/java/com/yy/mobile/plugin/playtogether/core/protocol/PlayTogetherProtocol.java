/*
 * Defines the request and response messages for one service type. Each message returns serviceUri
 * as its max type and a constant from PlayTogetherUris as its min type. Requests write their
 * fields into a PacketWriter in a fixed order and store the bytes on the packet. Responses read
 * the packet's bytes back in the order the peer writes them. Requests leave unmarshall empty and
 * responses leave marshall empty, so each class works in one direction. Before a collection is
 * written or read, a null one is replaced with an empty one.
 */
package com.yy.mobile.plugin.playtogether.core.protocol;

import com.yy.mobile.yyprotocol.core.Marshallable;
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

public class PlayTogetherProtocol {
    // Service type shared by all play-together protocols
    public final static Uint32 serviceUri = new Uint32(7116);

    /**
     * Min-type numbers; each message class below returns one of these from getMinType, always
     * paired with the shared serviceUri.
     */
    public final static class PlayTogetherUris {
        public final static Uint32 uriSlot3001 = new Uint32(3001);
        public final static Uint32 uriSlot3002 = new Uint32(3002);
        public final static Uint32 roomStatusUri = new Uint32(3003);
        public final static Uint32 roomStatusResultUri = new Uint32(3004);
        public final static Uint32 groupInfoUri = new Uint32(3005);
        public final static Uint32 groupListUri = new Uint32(3006);
        public final static Uint32 playInfoUri = new Uint32(3007);
        public final static Uint32 playInfoResultUri = new Uint32(3008);
        public final static Uint32 uriSlot3009 = new Uint32(3009);
        public final static Uint32 uriSlot3010 = new Uint32(3010);
        public final static Uint32 uriSlot3011 = new Uint32(3011);
        public final static Uint32 uriSlot3012 = new Uint32(3012);
    }

    /**
     * Passes the six message classes to ProtosMapper in a single array. StringListBean is not in
     * the array; it is only decoded nested inside GroupListResponse.
     */
    public static void registerProtocols() {
        ProtosMapper.register(new Class[] {
                RoomStatusRequest.class,
                RoomStatusResponse.class,
                PlayInfoRequest.class,
                PlayInfoResponse.class,
                GroupInfoRequest.class,
                GroupListResponse.class
        });
    }

    /**
     * Outgoing message: roomId as a long, then the properties string map.
     */
    public static class RoomStatusRequest implements IEntProtocol {
        public long roomId;
        public Map<String, String> properties = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return serviceUri;
        }

        @Override
        public Uint32 getMinType() {
            return PlayTogetherUris.roomStatusUri;
        }

        @Override
        public void marshall(EntPacket pkt) {
            PacketWriter writer = new PacketWriter();
            writer.writeLong(roomId);
            // A null map is swapped for an empty one, so the map section is still written and the
            // field is non-null afterwards.
            if (properties == null) {
                properties = new HashMap<>();
            }
            MarshallHelper.marshallStringMap(writer, properties);
            pkt.setBytes(writer.toBytes());
        }

        /**
         * Empty, so decoding into this object leaves its fields unchanged.
         */
        @Override
        public void unmarshall(EntPacket pkt) {
        }
    }

    /**
     * Incoming message read in this order: result code as a uint32, then a string-to-Uint32 score
     * map, then the extras string map.
     */
    public static class RoomStatusResponse implements IEntProtocol {
        public int resultCode;
        /**
         * Unlike extras, this map has no initializer and stays null until unmarshall runs.
         */
        public Map<String, Uint32> scores;
        public Map<String, String> extras = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return serviceUri;
        }

        @Override
        public Uint32 getMinType() {
            return PlayTogetherUris.roomStatusResultUri;
        }

        @Override
        public void marshall(EntPacket pkt) {
        }

        @Override
        public void unmarshall(EntPacket pkt) {
            PacketReader reader = new PacketReader(pkt.getBytes());
            resultCode = reader.readUint32().intValue();
            // The helper is handed a map to fill rather than returning one, so the map must exist
            // first.
            if (scores == null) {
                scores = new HashMap<>();
            }
            UnmarshallHelper.unmarshalStringUint32Map(reader, scores);
            if (extras == null) {
                extras = new HashMap<>();
            }
            // Read last because extras come after the score map in the byte layout; swapping the
            // two reads would misparse both.
            UnmarshallHelper.readStringMap(reader, extras);
        }
    }

    /**
     * Outgoing message whose two Uint32 ids have no default and must be set before marshall.
     */
    public static class PlayInfoRequest implements IEntProtocol {
        public long timestamp;
        public Uint32 roomId;
        public Uint32 playerId;
        public int gameType;
        public int mode;
        public List<String> tags;
        public int level;
        public int score;
        public Map<String, String> properties = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return serviceUri;
        }

        @Override
        public Uint32 getMinType() {
            return PlayTogetherUris.playInfoUri;
        }

        @Override
        public void marshall(EntPacket pkt) {
            PacketWriter writer = new PacketWriter();
            // The wire order differs from the field order: both ids come first, then timestamp.
            // The peer reads by position, so reordering these writes changes the message.
            writer.writeUint32(roomId);
            writer.writeUint32(playerId);
            writer.writeLong(timestamp);
            writer.writeInt(gameType);
            writer.writeInt(mode);
            // A null tag list is written as an empty list, and the field keeps the new list.
            if (tags == null) {
                tags = new ArrayList<>();
            }
            MarshallHelper.marshalStringList(writer, tags);
            writer.writeInt(level);
            writer.writeInt(score);
            if (properties == null) {
                properties = new HashMap<>();
            }
            MarshallHelper.marshallStringMap(writer, properties);
            pkt.setBytes(writer.toBytes());
        }

        @Override
        public void unmarshall(EntPacket pkt) {
        }
    }

    /**
     * Incoming result, a uint32 code followed by an extras string map;
     * PlayTogetherEvents.onPlayInfoResult delivers this type.
     */
    public static class PlayInfoResponse implements IEntProtocol {
        public int resultCode;
        public Map<String, String> extras = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return serviceUri;
        }

        @Override
        public Uint32 getMinType() {
            return PlayTogetherUris.playInfoResultUri;
        }

        @Override
        public void marshall(EntPacket pkt) {

        }

        /**
         * Reads the same two fields in the same order as RoomStatusResponse, but without the score
         * map between them.
         */
        @Override
        public void unmarshall(EntPacket pkt) {
            PacketReader reader = new PacketReader(pkt.getBytes());
            resultCode = reader.readUint32().intValue();
            if (extras == null) {
                extras = new HashMap<>();
            }
            UnmarshallHelper.readStringMap(reader, extras);
        }
    }

    /**
     * Outgoing message: groupId as a uint32, then the properties string map.
     */
    public static class GroupInfoRequest implements IEntProtocol {
        public Uint32 groupId;
        public Map<String, String> properties = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return serviceUri;
        }

        @Override
        public Uint32 getMinType() {
            return PlayTogetherUris.groupInfoUri;
        }

        @Override
        public void marshall(EntPacket pkt) {
            PacketWriter writer = new PacketWriter();
            writer.writeUint32(groupId);
            if (properties == null) {
                properties = new HashMap<>();
            }
            MarshallHelper.marshallStringMap(writer, properties);
            pkt.setBytes(writer.toBytes());
        }

        @Override
        public void unmarshall(EntPacket pkt) {
        }
    }

    /**
     * Incoming message: result code, then a map from Uint32 keys to StringListBean values, then
     * the extras string map.
     */
    public static class GroupListResponse implements IEntProtocol {
        public int resultCode;
        /**
         * No initializer, so it stays null until unmarshall runs.
         */
        public Map<Uint32, StringListBean> groups;
        public Map<String, String> extras = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return serviceUri;
        }

        @Override
        public Uint32 getMinType() {
            return PlayTogetherUris.groupListUri;
        }

        @Override
        public void marshall(EntPacket pkt) {
        }

        @Override
        public void unmarshall(EntPacket pkt) {
            PacketReader reader = new PacketReader(pkt.getBytes());
            resultCode = reader.readUint32().intValue();
            if (groups == null) {
                groups = new HashMap<>();
            }
            // The class is passed so that each map value is decoded as a StringListBean, whose
            // unmarshall reads one string list.
            UnmarshallHelper.unmarshalUint32MarshallableMap(reader, groups, StringListBean.class);
            if (extras == null) {
                extras = new HashMap<>();
            }
            // Read after the group map, as in the other responses, where extras always come last.
            UnmarshallHelper.readStringMap(reader, extras);
        }
    }

    /**
     * Wraps one list of strings with the same layout in both directions, so unlike the messages it
     * both writes and reads.
     */
    public static class StringListBean implements Marshallable {
        public List<String> items = new ArrayList<>();

        @Override
        public void marshall(PacketWriter pw) {
            // Restores a nulled list so an empty list is written instead of the write failing on
            // null.
            if (items == null) {
                items = new ArrayList<>();
            }
            MarshallHelper.marshalStringList(pw, items);
        }

        @Override
        public void unmarshall(PacketReader pr) {
            // The helper is given the list to fill, so a nulled field is replaced first.
            if (items == null) {
                items = new ArrayList<>();
            }
            UnmarshallHelper.unmarshalStringList(pr, items);
        }
    }
}
