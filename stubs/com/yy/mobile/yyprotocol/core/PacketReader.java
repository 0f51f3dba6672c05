// Stand-in for the host app's PacketReader: reads the fields PacketWriter writes, in order.
package com.yy.mobile.yyprotocol.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class PacketReader {
    private final ByteBuffer buffer;

    public PacketReader(byte[] bytes) {
        buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    public int readInt() {
        return buffer.getInt();
    }

    public Uint32 readUint32() {
        return new Uint32(buffer.getInt());
    }

    public long readLong() {
        return buffer.getLong();
    }

    public Uint64 readUint64() {
        return new Uint64(buffer.getLong());
    }

    public boolean readBoolean() {
        return buffer.get() != 0;
    }

    public String readString() {
        byte[] bytes = new byte[buffer.getShort() & 0xFFFF];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
