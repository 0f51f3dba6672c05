/*
 * Builds the body of an order submission; only marshall is implemented. It writes orderUid, flags,
 * type, remark and then the extension map, in that order.
 */
package com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto;

import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.MarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.PacketReader;

import java.util.HashMap;
import java.util.Map;

/*
 * 订单提交（对应上行协议4021）
 */
public class OrderSubmitInfo implements Marshallable{

    public Uint32 flags;
    public int type;
    public long orderUid;
    public String remark;
    public Map<String, String> extendInfo = new HashMap<String, String>();//扩展信息

    @Override
    public void marshall(PacketWriter packer) {
        packer.writeLong(orderUid);
        // A null flags is replaced by a Uint32 of 0 and kept in the field, so sending the object
        // changes it.
        if (flags == null) {
            flags = new Uint32(0);
        }
        packer.writeUint32(flags);
        packer.writeInt(type);
        packer.writeString(remark);
        // With a null map the body ends right after remark.
        if (extendInfo != null) {
            MarshallHelper.marshallStringMap(packer, extendInfo);
        }
    }

    @Override
    public void unmarshall(PacketReader unpacker) {

    }
}
