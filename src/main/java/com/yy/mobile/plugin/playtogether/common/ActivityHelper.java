package com.yy.mobile.plugin.playtogether.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garvato.core.ICoreManagerBase;

import java.lang.ref.WeakReference;

/**
 * The host app's activity in front (the last one resumed and not yet paused or destroyed), followed
 * from the moment the plug-in first asks.
 */
public class ActivityHelper {
    private static WeakReference<Activity> current = new WeakReference<>(null);

    static {
        ((Application) ICoreManagerBase.appContext.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    public void onActivityCreated(Activity activity, Bundle state) {
                    }

                    public void onActivityStarted(Activity activity) {
                    }

                    public void onActivityResumed(Activity activity) {
                        current = new WeakReference<>(activity);
                    }

                    public void onActivityPaused(Activity activity) {
                    }

                    public void onActivityStopped(Activity activity) {
                    }

                    public void onActivitySaveInstanceState(Activity activity, Bundle state) {
                    }

                    public void onActivityDestroyed(Activity activity) {
                        if (current.get() == activity) {
                            current = new WeakReference<>(null);
                        }
                    }
                });
    }

    public static FragmentActivity getCurrentActivity() {
        return getCurrentFragmentActivity();
    }

    public static FragmentActivity getCurrentFragmentActivity() {
        Activity activity = current.get();
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }

    public static FragmentActivity getTopActivity() {
        return getCurrentFragmentActivity();
    }
}
