package com.yy.mobile.plugin.playtogether.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.garvato.core.ICoreManagerBase;

/**
 * The host's activities as the plug-in sees them. It follows them from its first call on, through
 * the application of the host's context (ICoreManagerBase.appContext).
 */
public final class ActivityHelper {
    private static Application watched;
    private static FragmentActivity top;

    /** The activity resumed last and not yet destroyed; null when there is none. */
    public static FragmentActivity getTopActivity() {
        watch();
        return top;
    }

    /** Starts following the host's activities; the start calls it before any screen opens. */
    public static synchronized void watch() {
        Application app = ICoreManagerBase.appContext == null ? null
                : (Application) ICoreManagerBase.appContext.getApplicationContext();
        if (app == null || app == watched) {
            return;
        }
        watched = app;
        top = null;
        watched.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                top = activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == top) {
                    top = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /** A short toast of the string on the activity in front; nothing without one. */
    public static void showToast(int stringRes) {
        Activity activity = getTopActivity();
        if (activity != null) {
            Toast.makeText(activity, stringRes, Toast.LENGTH_SHORT).show();
        }
    }
}
