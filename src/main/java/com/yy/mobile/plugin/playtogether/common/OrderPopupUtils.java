package com.yy.mobile.plugin.playtogether.common;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;

/**
 * The live room's order popups, and the room's anchor.
 */
public class OrderPopupUtils {

    /** The uid of the anchor of the live room on screen; 0 outside a room. */
    public static long getAnchorUid() {
        IChannelLinkCore channel = ICoreManagerBase.getCore(IChannelLinkCore.class);
        return channel == null ? 0 : channel.getCurrentTopMicId();
    }
}
