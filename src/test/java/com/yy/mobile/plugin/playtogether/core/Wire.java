package com.yy.mobile.plugin.playtogether.core;

import static org.junit.Assert.assertNotNull;

import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;
import com.yy.mobile.yyprotocol.core.EntPacket;
import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/** Test side of the wire: bodies built field by field, requests marshalled, replies decoded. */
public final class Wire {
    private Wire() {
    }

    public static byte[] body(Consumer<PacketWriter> fields) {
        PacketWriter writer = new PacketWriter();
        fields.accept(writer);
        return writer.toBytes();
    }

    public static byte[] marshalled(IEntProtocol request) {
        EntPacket packet = new EntPacket();
        request.marshall(packet);
        return packet.getBytes();
    }

    /** Writes written and reads the bytes back into into, which it returns. */
    public static <T extends Marshallable> T readBack(Marshallable written, T into) {
        PacketWriter writer = new PacketWriter();
        written.marshall(writer);
        into.unmarshall(new PacketReader(writer.toBytes()));
        return into;
    }

    /** Decodes body as whatever class is registered for (maxType, minType); fails when none is. */
    @SuppressWarnings("unchecked")
    public static <T extends IEntProtocol> T decode(long maxType, long minType, byte[] body) {
        IEntProtocol protocol = ProtosMapper.decode(new Uint32(maxType), new Uint32(minType), body);
        assertNotNull("nothing registered for " + maxType + "/" + minType, protocol);
        return (T) protocol;
    }

    /** A string map on the wire: count, then each key and value. */
    public static void map(PacketWriter w, String... keysAndValues) {
        w.writeInt(keysAndValues.length / 2);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            w.writeString(keysAndValues[i]);
            w.writeString(keysAndValues[i + 1]);
        }
    }

    public static Map<String, String> mapOf(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /** CategoryBean's layout; HallProtocolsTest checks every field of it. */
    public static void category(PacketWriter w, int id, String name) {
        w.writeInt(id);
        w.writeString(name);
        w.writeInt(11);          // icon
        w.writeString("url");
        w.writeString("img");
        w.writeInt(1800);        // duration
        w.writeInt(12);          // chargeId
        w.writeInt(250);         // charge
        w.writeString("局");     // uint
        w.writeInt(13);          // discount
        w.writeInt(200);         // discountPrice
        w.writeString("rule");
        w.writeInt(14);          // owned
        w.writeInt(15);          // inService
        w.writeInt(16);          // group
        map(w, "senior", "1");
    }

    /** CouponBean's layout; CouponProtocolsTest checks every field of it. */
    public static void coupon(PacketWriter w, long id, String name) {
        w.writeLong(id);
        w.writeString(name);
        w.writeInt(2);           // type
        w.writeString("descr");
        w.writeInt(500);         // prices
        w.writeLong(1700000000L); // expiration_time
        w.writeInt(-1);          // state, uint32 read through intValue
    }
}
