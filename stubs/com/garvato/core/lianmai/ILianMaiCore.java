// Stand-in for the host app's ILianMaiCore: the room's link-mic (lian-mai) state, whether this
// user may not link, and the anchor's link request to a guest.
package com.garvato.core.lianmai;

public interface ILianMaiCore {
    LianMaiInfo getLianMaiInfo();

    boolean isAuthRestricted();

    void requestLianMai(long uid);
}
