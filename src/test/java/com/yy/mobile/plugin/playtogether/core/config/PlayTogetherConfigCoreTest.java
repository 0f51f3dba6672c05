/*
 * Drives the plug-in's PlayTogetherConfig core over the fake EntChannel. setUp registers a host
 * ConfigCore and starts the plug-in, which sends a settings request; each test answers that
 * request through replySettings. The tests check the discount flag, how many onGetPayoneSetting
 * events arrive, and that cancel and refund reasons and radar avatars are parsed from the host
 * config once it is served. Core state and the sent list are cleared before each test, so every
 * test sees start's request as the first entry.
 */
package com.yy.mobile.plugin.playtogether.core.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.config.ConfigCore;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.ent.EntChannel;
import com.garvato.core.playtogether.IPlayTogetherClient;
import com.yy.mobile.plugin.playtogether.PlayTogetherPlugin;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayTogetherConfigCoreTest {
    private final ConfigCore hostConfig = new ConfigCore();
    private PlayTogetherConfig config;
    /**
     * Counts onGetPayoneSetting notifications; the tests expect one for each reply with result 0
     * and none for a failed one.
     */
    private int settingEvents;

    /**
     * Kept as an inner class so the handler can bump the test's counter; it is registered as a
     * client in setUp.
     */
    public class Listener {
        @CoreEvent(coreClientClass = IPlayTogetherClient.class)
        public void onGetPayoneSetting() {
            settingEvents++;
        }
    }

    @Before
    public void setUp() {
        ICoreManagerBase.appContext = RuntimeEnvironment.getApplication();
        // Reset first, so cores, clients and requests from an earlier test don't leak into this
        // one.
        ICoreManagerBase.reset();
        EntChannel.sent().clear();
        CoreFactory.registerCore(IConfigCore.class, hostConfig); // the host's own config core
        // Starting the plug-in sends the settings request that replySettings later answers as
        // sent().get(0).
        PlayTogetherPlugin.start();
        ICoreManagerBase.addClient(new Listener());
        config = ICoreManagerBase.getCore(PlayTogetherConfig.class);
    }

    /** The settings reply: result, the settings map with its "discout" flag, an empty extra map. */
    private void replySettings(int result, String discount) {
        PacketWriter w = new PacketWriter();
        w.writeInt(result);
        // A settings map with one entry: a count of 1, then the key and the value.
        w.writeInt(1);
        w.writeString("discout");
        w.writeString(discount);
        // A count of 0 gives the empty extra map.
        w.writeInt(0);
        EntChannel.reply(EntChannel.sent().get(0).request, 0x1BCA, 0x3f6, w.toBytes());
    }

    @Test
    public void startAsksForTheSettingsAndTheReplyTurnsTheDiscountOn() {
        EntChannel.Sent sent = EntChannel.sent().get(0);
        assertEquals(new Uint32(7114), sent.request.getMaxType());
        assertEquals(new Uint32(0x3f5), sent.request.getMinType());
        // Four zero bytes are just the zero entry count of the empty parameter map.
        assertArrayEquals(new byte[4], sent.body); // an empty parameter map
        // Before any reply arrives, the flag reads off.
        assertFalse(config.isDiscount(false));

        replySettings(0, "1");

        assertTrue(config.isDiscount(false));
        assertEquals(1, settingEvents);
    }

    @Test
    public void aFailedReplyKeepsTheLastSettingsAndARefreshAsksAgain() {
        replySettings(0, "1");
        // Result 5 carries "0", yet the flag stays on and no second event fires, so a non-zero
        // result leaves the earlier settings and listeners untouched.
        replySettings(5, "0");

        // Passing true also sends the request again, which is why two requests are counted, while
        // the answer still comes from the kept settings.
        assertTrue(config.isDiscount(true));
        assertEquals(1, settingEvents);
        assertEquals(2, EntChannel.sent().size());
    }

    @Test
    public void reasonsAndAvatarsTheHostHoldsAreThereAtTheFirstLook() {
        // Each key holds a JSON array; its items are read into fields such as id, title and url.
        hostConfig.serve(Map.of("CancelReason", "[{\"id\":1,\"title\":\"late\"}]",
                "RefundReason", "[{\"id\":2,\"title\":\"absent\"}]",
                "PY_Avatar", "[{\"sex\":1,\"url\":\"a.png\"}]"));

        assertEquals(2, config.getRefundReasons().get(0).id);
        assertEquals("late", config.getCancelReasons().get(0).title);
        assertEquals("a.png", config.getRadarAvaters().get(0).url);
    }

    @Test
    public void reasonsAndAvatarsAreReadFromTheHostConfigWhenItArrives() {
        // Before the host serves anything, the lists are empty rather than null.
        assertTrue(config.getCancelReasons().isEmpty());

        hostConfig.serve(Map.of("CancelReason", "[{\"id\":1,\"title\":\"late\"}]",
                "RefundReason", "[{\"id\":2,\"title\":\"absent\"}]",
                "PY_Avatar", "[{\"sex\":1,\"url\":\"a.png\"}]"));

        assertEquals("late", config.getCancelReasons().get(0).title);
        assertEquals(2, config.getRefundReasons().get(0).id);
        assertEquals("a.png", config.getRadarAvaters().get(0).url);
    }
}
