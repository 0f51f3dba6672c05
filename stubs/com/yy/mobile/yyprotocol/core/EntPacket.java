// Stand-in for the host app's EntPacket: one ent message's body bytes.
package com.yy.mobile.yyprotocol.core;

public class EntPacket {
    private byte[] bytes = new byte[0];

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
