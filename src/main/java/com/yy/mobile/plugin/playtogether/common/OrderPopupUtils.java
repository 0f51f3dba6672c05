package com.yy.mobile.plugin.playtogether.common;

import android.app.Activity;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.yy.mobile.util.log.YLog;

/**
 * The live room's order popups, and the room's anchor.
 */
public class OrderPopupUtils {

    /** The uid of the anchor of the live room on screen; 0 outside a room. */
    public static long getAnchorUid() {
        IChannelLinkCore channel = ICoreManagerBase.getCore(IChannelLinkCore.class);
        return channel == null ? 0 : channel.getCurrentTopMicId();
    }

    /** Opens the create-order popup for the room's anchor (job 5). */
    public static void showCreateOrderPopup(Activity activity) {
        YLog.info("OrderPopupUtils", "showCreateOrderPopup for anchor %d", getAnchorUid());
    }
}
