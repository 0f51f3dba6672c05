// Stand-in for the host app's NavigationUtilApi: the host's navigation, offered through
// CoreApiManager.
package com.yy.mobile.ylink.bridge.coreapi;

import android.app.Activity;
import android.content.Context;

public interface NavigationUtilApi {
    /** Opens the host's play-together tab. */
    void toPayOneTab(Context context);

    /** Opens the live room of channel sid, sub-channel ssid. */
    void toChannel(Context context, long sid, long ssid);

    /** Follows a link of the host (a web page or an app link). */
    void navTo(Activity activity, String url);

    /** Opens a web page titled title. */
    void toJSSupportedWebView(Activity activity, String url, String title);
}
