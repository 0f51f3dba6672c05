// Stand-in for the host app's live-room features core: the room's shop icon and VR sensor as the
// host sets them, and the link-mic requests it was asked to send.
package com.yy.mobile.liveapi.payone;

import java.util.ArrayList;
import java.util.List;

public class LiveRoomFeatures implements LiveRoomFeatureCore {
    public boolean shopIconVisible;
    public boolean vrSensorShowing;
    public final List<Long> interactRequests = new ArrayList<>();

    @Override
    public boolean isShopIconVisible() {
        return shopIconVisible;
    }

    @Override
    public boolean isVrSensorShowing() {
        return vrSensorShowing;
    }

    @Override
    public void requestInteract(long uid) {
        interactRequests.add(uid);
    }
}
