/*
 * Checks the byte layout of play-together protocol messages against packets written by hand with
 * the shared Wire helpers. One test marshals a request and compares bytes. Two tests decode
 * response bodies by max and min type and check the parsed fields. Registration runs before each
 * test so that decode can find the response classes.
 */
package com.yy.mobile.plugin.playtogether.core.protocol;

import static com.yy.mobile.plugin.playtogether.core.Wire.body;
import static com.yy.mobile.plugin.playtogether.core.Wire.decode;
import static com.yy.mobile.plugin.playtogether.core.Wire.map;
import static com.yy.mobile.plugin.playtogether.core.Wire.mapOf;
import static com.yy.mobile.plugin.playtogether.core.Wire.marshalled;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlayTogetherProtocolTest {

    @Before
    public void register() {
        PlayTogetherProtocol.registerProtocols();
    }

    @Test
    public void playInfoRequestWritesRoomAndPlayerBeforeTimestamp() {
        PlayTogetherProtocol.PlayInfoRequest request = new PlayTogetherProtocol.PlayInfoRequest();
        // The fields are set in a different order from the one written; the expected bytes fix the
        // wire order, with the timestamp third.
        request.timestamp = 1700000000000L;
        request.roomId = new Uint32(10);
        request.playerId = new Uint32(20);
        request.gameType = 3;
        request.mode = 4;
        request.tags = Arrays.asList("a", "b");
        request.level = 5;
        request.score = 6;
        request.properties.put("k", "v");

        byte[] expected = body(w -> {
            // The Uint32 room and player ids take the same bytes as plain ints here.
            w.writeInt(10);
            w.writeInt(20);
            w.writeLong(1700000000000L);
            w.writeInt(3);
            w.writeInt(4);
            // The tag list goes out as its count, 2, followed by each string.
            w.writeInt(2);
            w.writeString("a");
            w.writeString("b");
            w.writeInt(5);
            w.writeInt(6);
            map(w, "k", "v");
        });
        assertArrayEquals(expected, marshalled(request));
    }

    @Test
    public void roomStatusResponseReadsScoresAsUint32Map() {
        byte[] body = body(w -> {
            w.writeInt(0);
            // One score entry follows: the key "red" and its value.
            w.writeInt(1);
            w.writeString("red");
            // As a signed int, -1 has all 32 bits set; read as Uint32 it becomes 4294967295, which
            // is 2^32 - 1.
            w.writeInt(-1);
            map(w, "k", "v");
        });

        PlayTogetherProtocol.RoomStatusResponse r = decode(7116, 3004, body);

        assertEquals(0, r.resultCode);
        assertEquals(Collections.singletonMap("red", new Uint32(4294967295L)), r.scores);
        assertEquals(mapOf("k", "v"), r.extras);
    }

    @Test
    public void groupListResponseReadsStringListPerGroupId() {
        byte[] body = body(w -> {
            w.writeInt(2);                 // resultCode
            // One group follows, keyed by id 9, holding a list of two strings.
            w.writeInt(1);
            w.writeInt(9);                 // group id
            w.writeInt(2);
            w.writeString("x");
            w.writeString("y");
            // An empty map ends the body.
            map(w);
        });

        PlayTogetherProtocol.GroupListResponse r = decode(7116, 3006, body);

        assertEquals(2, r.resultCode);
        assertEquals(1, r.groups.size());
        assertEquals(Arrays.asList("x", "y"), r.groups.get(new Uint32(9)).items);
    }
}
