// Stand-in for the host app's IChatEmotionClient: the event class of the room's chat input
// (onChatInputSwitch(boolean open)).
package com.yy.mobile.ui.chatemotion.uicore;

public interface IChatEmotionClient {
}
