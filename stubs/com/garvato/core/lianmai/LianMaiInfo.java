// Stand-in for the host app's LianMaiInfo: the room's current link-mic, its mic type (1: waiting
// for the guest to confirm) and the linked user.
package com.garvato.core.lianmai;

public class LianMaiInfo {
    public int multiMicType;
    public long uid;
}
