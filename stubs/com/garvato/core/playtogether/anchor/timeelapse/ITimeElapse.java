// Stand-in for the host app's ITimeElapse: one countdown that the host ticks once a second.
package com.garvato.core.playtogether.anchor.timeelapse;

public interface ITimeElapse {
    int getRemainingSeconds();

    default int getElapsedOffset() {
        return 0;
    }

    default long getElapsedOrderId() {
        return 0;
    }
}
