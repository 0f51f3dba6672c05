// Stand-in for the host app's link-mic core: the room's link-mic info and restriction as the host
// sets them, and the link requests it was asked to send.
package com.garvato.core.lianmai;

import java.util.ArrayList;
import java.util.List;

public class LianMaiCore implements ILianMaiCore {
    public final LianMaiInfo info = new LianMaiInfo();
    public boolean authRestricted;
    public final List<Long> requests = new ArrayList<>();

    @Override
    public LianMaiInfo getLianMaiInfo() {
        return info;
    }

    @Override
    public boolean isAuthRestricted() {
        return authRestricted;
    }

    @Override
    public void requestLianMai(long uid) {
        requests.add(uid);
    }
}
