// Stand-in for the host app's ChannelState: the state of the channel connection.
package com.garvato.core.channel;

public enum ChannelState {
    No_Channel,
    In_Channel
}
