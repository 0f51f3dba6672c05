// Stand-in for the host app's IPublicChatBroadcastClient: the event class of the room's revenue
// marquee (onShowRevenueMarque(boolean shown)).
package com.yy.mobile.ui.publicchat.core;

public interface IPublicChatBroadcastClient {
}
