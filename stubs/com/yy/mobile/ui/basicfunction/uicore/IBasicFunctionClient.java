// Stand-in for the host app's IBasicFunctionClient: the event class of the room's basic functions
// (onLianMaiSwitchChanged(boolean isOpen, LianMaiAuthExInfo)).
package com.yy.mobile.ui.basicfunction.uicore;

public interface IBasicFunctionClient {
}
