// Stand-in for the host app's ITouchComponentClient: the event class of vertical swipes in the
// live room (onSwipeStart(int direction), onSwipeVerticalWithDirection(int direction)).
package com.yy.mobile.ui.touch.uicore;

public interface ITouchComponentClient {
}
