// Stand-in for the host app's BaseFragmentApi: the host's login prompt.
package com.yy.mobile.ylink.bridge.coreapi;

import android.app.Activity;

public interface BaseFragmentApi {
    void showLoginDialogWithText(Activity activity, String text);
}
