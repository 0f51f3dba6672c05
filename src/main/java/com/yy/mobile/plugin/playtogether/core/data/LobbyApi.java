/*
 * Declares the lobby core's operations: starting and stopping the insert, refresh and marquee
 * timers, switching banner and auto-insert behaviour, and sending index-list, catalog, category
 * and banner requests.
 */
package com.yy.mobile.plugin.playtogether.core.data;

import com.garvato.core.IBaseCore;

public interface LobbyApi extends IBaseCore {

    void startInsertTimer();

    void onVisibilityChanged(boolean insertVisible, boolean refreshVisible);

    void disposeTimers(boolean disposeInsertTimer, boolean disposeRefreshTimer);

    void startMarqueeTimer();

    void stopMarqueeTimer();

    void setBannerEnabled(boolean bannerEnabled);

    void requestCategoryList(int hallId);

    void setMarqueeIndex(int index);

    void setAutoInsertEnabled(boolean autoInsertEnabled);

    void refreshIndexList();

    void loadMoreIndexList();

    void updateCatalogList(HallProtocols.HallDataReqBuilder request);

    void queryCatalogList(HallProtocols.HallDataReqBuilder request);

    void queryBanner();

}
