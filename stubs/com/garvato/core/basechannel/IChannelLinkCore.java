// Stand-in for the host app's IChannelLinkCore: the live room's channel connection.
package com.garvato.core.basechannel;

import com.garvato.core.channel.ChannelState;

public interface IChannelLinkCore {
    ChannelState getChannelState();

    /** The uid of the anchor on the room's top mic; 0 outside a room. */
    long getCurrentTopMicId();
}
