// Stand-in for the host app's LiveGuestPlayTogetherStateClient: the event class of a guest's
// play-together service and order state.
package com.garvato.core.playtogether.guest;

public interface LiveGuestPlayTogetherStateClient {
}
