// Stand-in for the host app's IProfileCore: asks whether the user has bound a phone; the answer
// comes as IProfileClient.onBroadcastPhoneBindState(int state), 0 = bound.
package com.garvato.core.profile;

public interface IProfileCore {
    void queryPhoneBindState(String url);
}
