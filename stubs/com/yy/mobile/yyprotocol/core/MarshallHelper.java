// Stand-in for the host app's MarshallHelper: writes containers as a 32-bit count, then their items.
package com.yy.mobile.yyprotocol.core;

import java.util.List;
import java.util.Map;

public class MarshallHelper {

    public static void marshallStringMap(PacketWriter writer, Map<String, String> map) {
        writer.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            writer.writeString(entry.getKey());
            writer.writeString(entry.getValue());
        }
    }

    public static void writeUint32Map(PacketWriter writer, Map<Uint32, Uint32> map) {
        writer.writeInt(map.size());
        for (Map.Entry<Uint32, Uint32> entry : map.entrySet()) {
            writer.writeUint32(entry.getKey());
            writer.writeUint32(entry.getValue());
        }
    }

    public static void marshalStringList(PacketWriter writer, List<String> list) {
        writer.writeInt(list.size());
        for (String item : list) {
            writer.writeString(item);
        }
    }

    public static void marshallUint32List(PacketWriter writer, List<Uint32> list) {
        writer.writeInt(list.size());
        for (Uint32 item : list) {
            writer.writeUint32(item);
        }
    }

    public static void marshallList(PacketWriter writer, List<? extends Marshallable> list) {
        writer.writeInt(list.size());
        for (Marshallable item : list) {
            item.marshall(writer);
        }
    }
}
