package com.yy.mobile.plugin.playtogether.common;

/**
 * Switches of the guest (new-user) features.
 */
public final class GuestFlags {

    /** The new-user tip takes a slot in the banner rotation (BannerRecycler). */
    public static boolean isEnabled() {
        return true;
    }

    /** The plug-in runs in guest (visitor) mode, where the hall shows no new-user guide: off. */
    public static boolean isGuestEnabled() {
        return false;
    }
}
