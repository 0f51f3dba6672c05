// Stand-in for the host app's IEntProtocol: one ent message, told apart by its max and min types.
package com.garvato.core.ent.protos;

import com.yy.mobile.yyprotocol.core.EntPacket;
import com.yy.mobile.yyprotocol.core.Uint32;

public interface IEntProtocol {
    Uint32 getMaxType();

    Uint32 getMinType();

    void marshall(EntPacket packet);

    void unmarshall(EntPacket packet);
}
