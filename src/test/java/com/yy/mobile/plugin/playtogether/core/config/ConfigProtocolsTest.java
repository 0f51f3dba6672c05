/*
 * Checks the byte layout of the config protocol's request and response against buffers built with
 * the shared Wire helpers. The request must marshal to its params map and nothing else. The
 * response is read as an int result, then the settings map, then the extras map. The second test
 * registers the protocols before decoding so that the type pair resolves to a ConfigResponse.
 */
package com.yy.mobile.plugin.playtogether.core.config;

import static com.yy.mobile.plugin.playtogether.core.Wire.body;
import static com.yy.mobile.plugin.playtogether.core.Wire.decode;
import static com.yy.mobile.plugin.playtogether.core.Wire.map;
import static com.yy.mobile.plugin.playtogether.core.Wire.mapOf;
import static com.yy.mobile.plugin.playtogether.core.Wire.marshalled;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigProtocolsTest {

    @Test
    public void configRequestWritesParamsMap() {
        ConfigProtocols.ConfigRequest request = new ConfigProtocols.ConfigRequest();
        request.params.put("keys", "cancel_reason");

        // The expected bytes hold only the one-entry map, so any extra field the request wrote
        // would break the equality.
        assertArrayEquals(body(w -> map(w, "keys", "cancel_reason")), marshalled(request));
    }

    @Test
    public void configResponseReadsResultThenSettingsThenExtras() {
        ConfigProtocols.registerProtocols();
        // Writing two different maps shows the read order: if the maps were swapped,
        // "cancel_reason" would land in extraMap.
        byte[] body = body(w -> {
            w.writeInt(0);
            map(w, "cancel_reason", "[]");
            map(w, "k", "v");
        });

        // 0x1BCA / 0x3f6
        ConfigProtocols.ConfigResponse r = decode(7114, 1014, body);

        assertEquals(0, r.result);
        assertEquals(mapOf("cancel_reason", "[]"), r.settingsMap);
        assertEquals(mapOf("k", "v"), r.extraMap);
    }
}
