// Stand-in for the host app's Marshallable: a struct that writes and reads itself inside a packet body.
package com.yy.mobile.yyprotocol.core;

public interface Marshallable {
    void marshall(PacketWriter writer);

    void unmarshall(PacketReader reader);
}
