package com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto;

import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.yy.mobile.yyprotocol.core.PacketWriter;

import java.io.Serializable;

/*
 * 下单应答（对应下行协议4010）
 */
public class OrderRspProto implements Marshallable, Serializable {

    /** 0 ok, 1 balance too low, 4 anchor unavailable. */
    public int result;
    public String msg;
    public long orderId;
    /** Seconds the guest waits for an answer. */
    public int duration;
    /** How many anchors the order reached. */
    public int number;

    @Override
    public void marshall(PacketWriter packer) {

    }

    @Override
    public void unmarshall(PacketReader unpacker) {
        this.result = unpacker.readUint32().intValue();
        this.msg = unpacker.readString();
        this.orderId = unpacker.readLong();
        this.duration = unpacker.readUint32().intValue();
        this.number = unpacker.readUint32().intValue();
    }
}
