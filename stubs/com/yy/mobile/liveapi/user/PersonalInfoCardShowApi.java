// Stand-in for the host app's PersonalInfoCardShowApi: the bridge API that shows a user's info
// card in the room.
package com.yy.mobile.liveapi.user;

import android.support.v4.app.FragmentManager;

public interface PersonalInfoCardShowApi {
    void showPersonalInfoCard(long uid, FragmentManager fragmentManager);
}
