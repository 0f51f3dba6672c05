/*
 * Reads the channel push for an order's red bag in wire order: five 64-bit ids, the delay, then
 * the anchor's avatar and name. marshall writes nothing.
 */
package com.yy.mobile.plugin.playtogether.core.entity;

import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.yy.mobile.yyprotocol.core.PacketWriter;

import java.io.Serializable;

/**
 * 抢红包通知（同频道推送）: the red bag that the boss of an order leaves in the channel, and how
 * long to wait before showing it.
 */
public class PackNotify2ChannelRespProto implements Marshallable, Serializable {

    public long orderId;
    public long packId;
    public long actId;
    public long aid;
    /**
     * bossId alone is private and is read through getBossId.
     */
    private long bossId;
    public long delayMSec;
    public String anchorAvatar;
    public String anchorName;

    @Override
    public void marshall(PacketWriter packer) {

    }

    @Override
    public void unmarshall(PacketReader unpacker) {
        this.orderId = unpacker.readLong();
        this.packId = unpacker.readLong();
        this.actId = unpacker.readLong();
        this.aid = unpacker.readLong();
        this.bossId = unpacker.readLong();
        // The delay arrives as an unsigned 32-bit value and is widened to long, so values above
        // Integer.MAX_VALUE stay positive.
        this.delayMSec = unpacker.readUint32().longValue();
        this.anchorAvatar = unpacker.readString();
        this.anchorName = unpacker.readString();
    }

    public long getBossId() {
        return bossId;
    }
}
