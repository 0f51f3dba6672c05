// Stand-in for the host app's AppContextProvider: the application context the host set.
package com.yy.mobile.config;

import android.content.Context;

import com.garvato.core.ICoreManagerBase;

public class AppContextProvider {
    private static final AppContextProvider INSTANCE = new AppContextProvider();

    public static AppContextProvider getInstance() {
        return INSTANCE;
    }

    public Context getAppContext() {
        return ICoreManagerBase.appContext;
    }
}
