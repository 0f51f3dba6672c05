// Stand-in for the host app's info card behind PersonalInfoCardShowApi: it opens no card, it
// records whose card would show ("info card 5").
package com.yy.mobile.liveapi.user;

import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class RecordingInfoCard implements PersonalInfoCardShowApi {
    public final List<String> shown = new ArrayList<>();

    @Override
    public void showPersonalInfoCard(long uid, FragmentManager fragmentManager) {
        shown.add("info card " + uid);
    }
}
