// Stand-in for the host app's LiveGuestPlayTogetherStateCore: whether a paid play-together service
// runs in this room for the guest. The plug-in implements it.
package com.garvato.core.playtogether.guest;

import com.garvato.core.IBaseCore;

public interface LiveGuestPlayTogetherStateCore extends IBaseCore {
    void requestServiceState(long channelId);

    void markInService();

    void clearInService();

    boolean isInService();

    void setShowShareEnabled(boolean enabled);

    void setOrderId(long orderId);
}
