/*
 * Carries one truth question as a protocol value: marshall writes the id as a long and then the
 * text as a string, and unmarshall reads them back in that order.
 */
package com.yy.mobile.plugin.playtogether.core.truthquestion;

import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.yy.mobile.yyprotocol.core.PacketWriter;

/**
 * 真心话题目: one question of the list, its id and its text.
 */
public class TruthQuestionBean implements Marshallable {

    public long id;
    public String text;

    @Override
    public void marshall(PacketWriter packer) {
        // The write order here must match the read order in unmarshall; if one side swaps its
        // fields, every field after the swap reads the wrong bytes.
        packer.writeLong(id);
        packer.writeString(text);
    }

    @Override
    public void unmarshall(PacketReader unpacker) {
        id = unpacker.readLong();
        text = unpacker.readString();
    }
}
