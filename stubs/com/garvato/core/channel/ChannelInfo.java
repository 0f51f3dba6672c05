// Stand-in for the host app's ChannelInfo: the joined channel; topSid is the room id.
package com.garvato.core.channel;

public class ChannelInfo {
    public long topSid;
}
