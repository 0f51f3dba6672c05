/*
 * Decodes one play-together state broadcast. unmarshall reads the fields in wire order and
 * marshall writes nothing, so this type is only received. The display texts and the truth question
 * are not fields of their own; they are keys of extendInfo, which the getters read.
 */
package com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto;

import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.UnmarshallHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 陪玩状态（对应下行协议4028）。The texts shown to the boss, the other guests and the anchor, and
 * the boss's truth question, travel in extendInfo.
 */
public class LiveGuestPlayTogetherStateProto implements Marshallable {

    /**
     * uid, aid and orderId come first in the packet, read as 64-bit values.
     */
    public long uid;
    public long aid;
    public long orderId;
    /** 0 and 1 running, 2 ended. */
    public int state;
    public int catagoryId;
    /** Seconds. */
    public int leftTime;
    public int totalTime;
    public String nick;
    public String userAvatar;
    public Map<String, String> extendInfo = new HashMap<String, String>();

    @Override
    public void marshall(PacketWriter packer) {

    }

    @Override
    public void unmarshall(PacketReader unpacker) {
        this.uid = unpacker.readLong();
        this.aid = unpacker.readLong();
        this.orderId = unpacker.readLong();
        // These four are each sent as unsigned 32-bit numbers and narrowed to int.
        this.state = unpacker.readUint32().intValue();
        this.catagoryId = unpacker.readUint32().intValue();
        this.leftTime = unpacker.readUint32().intValue();
        this.totalTime = unpacker.readUint32().intValue();
        this.nick = unpacker.readString();
        this.userAvatar = unpacker.readString();
        // The map comes last. Its entries go into the map created with the object, so extendInfo
        // is not null after construction.
        UnmarshallHelper.readStringMap(unpacker, extendInfo);
    }

    /**
     * Each getter returns null when the broadcast carried no such key.
     */
    public String getTruthQuestion() {
        return extendInfo.get("truthQuestion");
    }

    public String getTruthTitle() {
        return extendInfo.get("truthTitle");
    }

    public String getBossMsg() {
        return extendInfo.get("bossMsg");
    }

    public String getGuestMsg() {
        return extendInfo.get("guestMsg");
    }

    public String getAnchorMsg() {
        return extendInfo.get("anchorMsg");
    }
}
