/*
 * Checks the byte layout of truth-question messages with the shared Wire helpers. A submit request
 * must marshal to a packet written by hand, and list and detail responses must decode field by
 * field, each ending with a string map of extra params.
 */
package com.yy.mobile.plugin.playtogether.core.truthquestion;

import static com.yy.mobile.plugin.playtogether.core.Wire.body;
import static com.yy.mobile.plugin.playtogether.core.Wire.decode;
import static com.yy.mobile.plugin.playtogether.core.Wire.map;
import static com.yy.mobile.plugin.playtogether.core.Wire.mapOf;
import static com.yy.mobile.plugin.playtogether.core.Wire.marshalled;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TruthQuestionProtocolsTest {

    @Before
    public void register() {
        TruthQuestionProtocols.registerProtocols();
    }

    @Test
    public void submitRequestWritesIdTitleContentThenParams() {
        TruthQuestionProtocols.QuestionSubmitReq request = new TruthQuestionProtocols.QuestionSubmitReq();
        // 5000000000 is above the int maximum of 2147483647, so the id only round-trips if it is
        // written as a long.
        request.questionId = 5000000000L;
        request.title = "title";
        request.content = "真心话";
        request.params.put("k", "v");

        // Wire order: id, title, content, then the params map.
        byte[] expected = body(w -> {
            w.writeLong(5000000000L);
            w.writeString("title");
            w.writeString("真心话");
            map(w, "k", "v");
        });
        assertArrayEquals(expected, marshalled(request));
    }

    @Test
    public void questionListResponseReadsQuestionBeans() {
        byte[] body = body(w -> {
            // Count 2, then the id and text of each question, then the params map.
            w.writeInt(2);
            w.writeLong(1L);
            w.writeString("first?");
            w.writeLong(2L);
            w.writeString("second?");
            map(w, "k", "v");
        });

        TruthQuestionProtocols.QuestionListResp r = decode(7114, 6002, body);

        assertEquals(2, r.questions.size());
        assertEquals(1L, r.questions.get(0).id);
        assertEquals("first?", r.questions.get(0).text);
        assertEquals(2L, r.questions.get(1).id);
        assertEquals("second?", r.questions.get(1).text);
        assertEquals(mapOf("k", "v"), r.params);
    }

    @Test
    public void detailResponseReadsCodeTitleContentThenParams() {
        byte[] body = body(w -> {
            // A negative code is decoded unchanged, along with the title and content after it.
            w.writeInt(-1);
            w.writeString("title");
            w.writeString("too long");
            map(w, "k", "v");
        });

        TruthQuestionProtocols.QuestionDetailResp r = decode(7114, 6004, body);

        assertEquals(-1, r.code);
        assertEquals("title", r.title);
        assertEquals("too long", r.content);
        assertEquals(mapOf("k", "v"), r.params);
    }
}
