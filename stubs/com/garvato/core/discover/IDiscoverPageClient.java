// Stand-in for the host app's IDiscoverPageClient: the event class of the discover tab's visibility
// (onDiscoverPageVisibleChanged(boolean aboutToShow)).
package com.garvato.core.discover;

public interface IDiscoverPageClient {
}
