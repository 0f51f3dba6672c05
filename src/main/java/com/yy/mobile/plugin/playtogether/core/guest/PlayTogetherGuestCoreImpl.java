package com.yy.mobile.plugin.playtogether.core.guest;

import com.yy.mobile.plugin.playtogether.common.GuestFlags;

/**
 * Guest ordering follows the plug-in's guest flag.
 */
public class PlayTogetherGuestCoreImpl implements PlayTogetherGuestCore {

    @Override
    public boolean isGuestOrderEnabled() {
        return GuestFlags.isEnabled();
    }
}
