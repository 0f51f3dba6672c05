/*
 * Builds the packet for ordering from a chosen anchor: the anchor id first, then the shared fields
 * that marshallForm writes.
 */
package com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto;

import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

/*
 * 指定主播下单（对应上行协议4009）
 */
public class OrderReqProto extends OrderFormProto {

    public Uint32 aid = new Uint32(0);

    /**
     * Replaces aid with a fresh Uint32; aid is 0 until this is called.
     */
    public void setAid(long aid) {
        this.aid = new Uint32(aid);
    }

    /** The anchor's uid, then the order form. */
    @Override
    public void marshall(PacketWriter packer) {
        packer.writeUint32(aid);
        marshallForm(packer);
    }
}
