// Stand-in for the host app's LiveRoomFeatureCore: what the live room shows beside the plug-in
// (the shop icon, the VR sensor) and the anchor's link-mic request to a guest.
package com.yy.mobile.liveapi.payone;

public interface LiveRoomFeatureCore {
    boolean isShopIconVisible();

    boolean isVrSensorShowing();

    void requestInteract(long uid);
}
