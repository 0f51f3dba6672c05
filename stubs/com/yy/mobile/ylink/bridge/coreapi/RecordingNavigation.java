// Stand-in for the host app's navigation behind NavigationUtilApi: it opens no host screen, it
// records where each call would go ("payone tab", "channel 1/2", ...).
package com.yy.mobile.ylink.bridge.coreapi;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class RecordingNavigation implements NavigationUtilApi {
    public final List<String> visits = new ArrayList<>();

    @Override
    public void toPayOneTab(Context context) {
        visits.add("payone tab");
    }

    @Override
    public void toChannel(Context context, long sid, long ssid) {
        visits.add("channel " + sid + "/" + ssid);
    }

    @Override
    public void toRechargeActivity(Context context, boolean fromLiveRoom) {
        visits.add("recharge");
    }

    @Override
    public void navTo(Activity activity, String url) {
        visits.add("link " + url);
    }

    @Override
    public void toAnchorInfo(Context context, long uid) {
        visits.add("anchor info " + uid);
    }

    @Override
    public void toFeedBack(Context context, String topic) {
        visits.add("feedback");
    }
}
