// Stand-in for the host app's PayOneClient: the event class of the play-together link-mic
// (onLianMaiFailed(String), onLianMaiSuccess(), onLianMaiWaiting(String)) and of the host's
// link-mic panel (onShowLianMaiComponent(Activity)).
package com.yy.mobile.liveapi.payone;

public interface PayOneClient {
}
