// Stand-in for the host app's IMobileLiveLinkClient: the event class of the anchor's live stream
// (onStartLive()).
package com.garvato.core.mobilelive;

public interface IMobileLiveLinkClient {
}
