// Stand-in for the host app's IProfileBasicClient: the event class of the room's VR sensor
// (showVRMotionWithTouchWrapper()).
package com.yy.mobile.ui.profile.uicore;

public interface IProfileBasicClient {
}
