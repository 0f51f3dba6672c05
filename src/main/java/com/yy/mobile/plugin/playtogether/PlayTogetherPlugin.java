package com.yy.mobile.plugin.playtogether;

import com.garvato.core.CoreFactory;
import com.yy.mobile.plugin.playtogether.core.config.PlayTogetherConfig;
import com.yy.mobile.plugin.playtogether.core.config.PlayTogetherConfigCore;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorImgsCore;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorOrderCore;

/**
 * The plug-in's start: the host calls it once when it loads the plug-in. It creates each core and
 * registers it under its interface; each core registers its own events and protocols.
 */
public class PlayTogetherPlugin {

    public static void start() {
        CoreFactory.registerCore(PlayTogetherConfig.class, new PlayTogetherConfigCore());
        CoreFactory.registerCore(AnchorImgsCore.class, new AnchorOrderCore());
    }
}
