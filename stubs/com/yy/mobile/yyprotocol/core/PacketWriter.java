// Stand-in for the host app's PacketWriter: writes fields little-endian, strings as a 16-bit
// length then UTF-8 bytes.
package com.yy.mobile.yyprotocol.core;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class PacketWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    public void writeInt(int value) {
        out.writeBytes(buffer(4).putInt(value).array());
    }

    public void writeUint32(Uint32 value) {
        writeInt(value.intValue());
    }

    public void writeLong(long value) {
        out.writeBytes(buffer(8).putLong(value).array());
    }

    public void writeBoolean(boolean value) {
        out.write(value ? 1 : 0);
    }

    public void writeString(String value) {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
        out.writeBytes(buffer(2).putShort((short) bytes.length).array());
        out.writeBytes(bytes);
    }

    public byte[] toBytes() {
        return out.toByteArray();
    }
}
