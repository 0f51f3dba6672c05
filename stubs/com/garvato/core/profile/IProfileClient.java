// Stand-in for the host app's IProfileClient: the event class of profile answers
// (onBroadcastPhoneBindState(int state), 0 = bound).
package com.garvato.core.profile;

public interface IProfileClient {
}
