package com.yy.mobile.plugin.playtogether.ui.widget.createorder;

import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.LiveGuestPlayTogetherStateProto;

/**
 * The boss card of a replay: it shows the service as it was, so nothing on it asks for a live
 * action (the anchor's link-mic button stays hidden).
 */
public class ReplayGuestBossView extends GuestBossView {

    @Override
    protected void updateServiceInfo(LiveGuestPlayTogetherStateProto proto, boolean isHistory) {
        super.updateServiceInfo(proto, true);
    }
}
