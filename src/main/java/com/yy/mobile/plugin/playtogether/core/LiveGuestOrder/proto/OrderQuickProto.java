package com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto;

import com.yy.mobile.yyprotocol.core.PacketWriter;

/*
 * 快速下单（对应上行协议4011）
 */
public class OrderQuickProto extends OrderFormProto {

    /** 0 female, 1 male, 2 any. */
    public int sex;

    /** The wanted sex, then the order form. */
    @Override
    public void marshall(PacketWriter packer) {
        packer.writeInt(sex);
        marshallForm(packer);
    }
}
