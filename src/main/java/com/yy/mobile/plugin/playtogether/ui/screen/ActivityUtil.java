package com.yy.mobile.plugin.playtogether.ui.screen;

import android.app.Activity;

public class ActivityUtil {

    /** Whether the activity can still show a dialog: neither finishing nor destroyed. */
    public static boolean isActivityAlive(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
