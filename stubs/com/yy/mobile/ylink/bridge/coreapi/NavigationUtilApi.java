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

    /** Opens the host's recharge screen (Y coins). */
    void toRechargeActivity(Context context, boolean fromLiveRoom);

    /** Opens a host link (a replay, an ad). */
    void navTo(Activity activity, String url);

    /** Opens the profile of user uid. */
    void toAnchorInfo(Context context, long uid);

    /** Opens the feedback page, with an optional topic. */
    void toFeedBack(Context context, String topic);
}
