// Stand-in for the host app's UnmarshallHelper: reads what MarshallHelper writes into the
// container it is given.
package com.yy.mobile.yyprotocol.core;

import java.util.List;
import java.util.Map;

public class UnmarshallHelper {

    public static void readStringMap(PacketReader reader, Map<String, String> map) {
        for (int i = reader.readInt(); i > 0; i--) {
            map.put(reader.readString(), reader.readString());
        }
    }

    public static void unmarshalStringUint32Map(PacketReader reader, Map<String, Uint32> map) {
        for (int i = reader.readInt(); i > 0; i--) {
            map.put(reader.readString(), reader.readUint32());
        }
    }

    public static void unmarshalStringList(PacketReader reader, List<String> list) {
        for (int i = reader.readInt(); i > 0; i--) {
            list.add(reader.readString());
        }
    }

    public static <T extends Marshallable> void unmarshallList(PacketReader reader, List<T> list, Class<T> type) {
        for (int i = reader.readInt(); i > 0; i--) {
            list.add(read(reader, type));
        }
    }

    public static <T extends Marshallable> void unmarshalUint32MarshallableMap(PacketReader reader, Map<Uint32, T> map,
                                                                               Class<T> type) {
        for (int i = reader.readInt(); i > 0; i--) {
            map.put(reader.readUint32(), read(reader, type));
        }
    }

    private static <T extends Marshallable> T read(PacketReader reader, Class<T> type) {
        try {
            T item = type.getDeclaredConstructor().newInstance();
            item.unmarshall(reader);
            return item;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + type, e);
        }
    }
}
