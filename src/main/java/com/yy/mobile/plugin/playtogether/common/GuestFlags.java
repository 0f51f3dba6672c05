package com.yy.mobile.plugin.playtogether.common;

import com.yy.mobile.util.pref.PreferenceManager;

/**
 * Switches of the guest (new-user) features.
 */
public final class GuestFlags {

    /** The new-user tip takes a slot in the banner rotation (BannerRecycler). */
    public static boolean isEnabled() {
        return true;
    }

    private static final String QUICK_ORDER_GUIDE_SHOWN = "quick_order_guide_shown";

    /** The quick-order guide has been shown already (it shows once). */
    public static boolean isFlagSet() {
        return PreferenceManager.getInstance().getBoolean(QUICK_ORDER_GUIDE_SHOWN, false);
    }

    public static void setFlag() {
        PreferenceManager.getInstance().putBoolean(QUICK_ORDER_GUIDE_SHOWN, true);
    }
}
