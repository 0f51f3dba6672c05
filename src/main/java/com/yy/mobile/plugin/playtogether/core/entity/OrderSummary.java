/*
 * Carries a short summary of an order's activity pack: status, activity and pack ids, begin and
 * end times, a remark and an amount. All of it is exchanged as one protocol record.
 */
package com.yy.mobile.plugin.playtogether.core.entity;

import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.yy.mobile.yyprotocol.core.Uint32;

public class OrderSummary implements Marshallable {
    public int status;
    public long packsInfoId;
    public long actId;
    public long beginTime;
    public long endTime;
    public String remark;
    public long amount;

    public void marshall(PacketWriter packetWriter) {
        packetWriter.writeInt(status);
        // The wire order puts actId before packsInfoId, unlike the field declarations. unmarshall
        // follows this same order.
        packetWriter.writeUint32(new Uint32(actId));
        packetWriter.writeUint32(new Uint32(packsInfoId));
        // These long values go out as unsigned 32-bit values and come back through longValue, so
        // read values stay within 0 to 4294967295.
        packetWriter.writeUint32(new Uint32(beginTime));
        packetWriter.writeUint32(new Uint32(endTime));
        packetWriter.writeString(remark);
        packetWriter.writeUint32(new Uint32(amount));
    }

    public void unmarshall(PacketReader packetReader) {
        status = packetReader.readUint32().intValue();
        actId = packetReader.readUint32().longValue();
        packsInfoId = packetReader.readUint32().longValue();
        beginTime = packetReader.readUint32().longValue();
        endTime = packetReader.readUint32().longValue();
        remark = packetReader.readString();
        amount = packetReader.readUint32().longValue();
    }
}
