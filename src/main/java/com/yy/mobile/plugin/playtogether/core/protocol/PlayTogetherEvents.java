/*
 * Callbacks for room state changes and for decoded play-info responses from the protocol classes.
 */
package com.yy.mobile.plugin.playtogether.core.protocol;

import com.garvato.core.IBaseCore;

public interface PlayTogetherEvents extends IBaseCore {
    public void onRoomState(int onState);
    public void onPlayInfoResult(PlayTogetherProtocol.PlayInfoResponse playInfoResultData);
}
