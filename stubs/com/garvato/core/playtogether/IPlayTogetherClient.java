// Stand-in for the host app's IPlayTogetherClient: the event class between the host and the
// play-together plug-in (onUnBindPhoneWhenLogin(), onResultWithPayoneCoupons(int code)).
package com.garvato.core.playtogether;

public interface IPlayTogetherClient {
}
