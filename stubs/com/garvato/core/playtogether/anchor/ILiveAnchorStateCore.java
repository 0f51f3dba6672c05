// Stand-in for the host app's ILiveAnchorStateCore: the host's anchor-side live state core, told
// when the live starts and asked to refresh its state.
package com.garvato.core.playtogether.anchor;

public interface ILiveAnchorStateCore {
    void onLiveStart();

    void requestAnchorState();
}
