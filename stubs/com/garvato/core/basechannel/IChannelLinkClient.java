// Stand-in for the host app's IChannelLinkClient: the event class of the live room's channel
// (onJoinChannelSuccess, leaveCurrentChannel, onChannelTuoRenChanged with a ChannelInfo).
package com.garvato.core.basechannel;

public interface IChannelLinkClient {
}
