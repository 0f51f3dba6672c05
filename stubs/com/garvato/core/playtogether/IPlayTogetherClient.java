// Stand-in for the host app's IPlayTogetherClient: the event class of play-together events; handlers
// carry @CoreEvent(coreClientClass = IPlayTogetherClient.class).
package com.garvato.core.playtogether;

public interface IPlayTogetherClient {
}
