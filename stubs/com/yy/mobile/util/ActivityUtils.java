// Stand-in for the host app's ActivityUtils: the state of an activity.
package com.yy.mobile.util;

import android.app.Activity;

public class ActivityUtils {

    public static boolean isActivityFinished(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
