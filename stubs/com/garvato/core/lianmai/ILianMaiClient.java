// Stand-in for the host app's ILianMaiClient: the event class of link-mic (onCheckLianMaiAuth(...),
// onInviteeLianMaiStateChanged(...), onLianMaiMicTuorenResult(boolean)).
package com.garvato.core.lianmai;

public interface ILianMaiClient {
}
