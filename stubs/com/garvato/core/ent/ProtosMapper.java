// Stand-in for the host app's ProtosMapper: knows which protocol class a (max type, min type)
// pair is, and decodes an incoming body as that class.
package com.garvato.core.ent;

import com.garvato.core.ent.protos.IEntProtocol;
import com.yy.mobile.yyprotocol.core.EntPacket;
import com.yy.mobile.yyprotocol.core.Uint32;

import java.util.HashMap;
import java.util.Map;

public class ProtosMapper {
    private static final Map<String, Class<?>> classes = new HashMap<>();

    private static String key(Uint32 maxType, Uint32 minType) {
        return maxType + "/" + minType;
    }

    private static IEntProtocol create(Class<?> type) {
        try {
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (IEntProtocol) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + type, e);
        }
    }

    public static void register(Class<?>... types) {
        for (Class<?> type : types) {
            IEntProtocol protocol = create(type);
            classes.put(key(protocol.getMaxType(), protocol.getMinType()), type);
        }
    }

    /** The registered class for these types, read from body; null when none is registered. */
    public static IEntProtocol decode(Uint32 maxType, Uint32 minType, byte[] body) {
        Class<?> type = classes.get(key(maxType, minType));
        if (type == null) {
            return null;
        }
        IEntProtocol protocol = create(type);
        EntPacket packet = new EntPacket();
        packet.setBytes(body);
        protocol.unmarshall(packet);
        return protocol;
    }
}
