// Stand-in for the host app's IMobileLiveClient: the event class of the anchor's mobile live
// broadcast stopping (mobileLiveStopped(...), onAnchorStopLiveBroad(...)).
package com.garvato.core.mobilelive;

public interface IMobileLiveClient {
}
