/*
 * Gathers the lobby's categories, new-user guide and hall list, and calls
 * ReadyListener.onAllDataReady once three setter calls have arrived. Each setter stores its value
 * and then bumps a shared counter in onDataLoaded. The getters return whatever was stored last.
 */
package com.yy.mobile.plugin.playtogether.ui.adapter.lobby;

import com.yy.mobile.plugin.playtogether.core.entity.CategoryBean;
import com.yy.mobile.plugin.playtogether.core.entity.HallData;
import com.yy.mobile.plugin.playtogether.core.entity.LinkInfo;

import java.util.List;

/**
 * 汇总大厅的三份数据，三份都设置之后调用onAllDataReady()
 */
public class LobbyDataLoader {
    /**
     * Calls are counted, not distinct sources, so three calls to setHallList alone also reach this
     * count.
     */
    private final int requiredCount = 3;
    private int loadedCount;
    private List<CategoryBean> categories;
    private List<HallData> hallList;
    private LinkInfo newUserGuide;

    private ReadyListener readyListener;
    public LobbyDataLoader() {
    }

    public void setReadyListener(ReadyListener listener) {
        this.readyListener = listener;
    }

    public void resetLoadedCount() {
        loadedCount = 0;
    }

    public void setCategories(List<CategoryBean> categories) {
        this.categories = categories;
        onDataLoaded();
    }

    public void setNewUserGuide(LinkInfo link) {
        this.newUserGuide = link;
        onDataLoaded();
    }

    public void setHallList(List<HallData> list) {
        this.hallList = list;
        onDataLoaded();
    }

    public LinkInfo getNewUserGuide() {
        return newUserGuide;
    }

    public List<CategoryBean> getCategories() {
        return categories;
    }

    public List<HallData> getHallList() {
        return hallList;
    }

    /**
     * Synchronized so concurrent setters don't lose an increment; the counter is reset before the
     * callback so the next round starts from zero.
     */
    private synchronized void onDataLoaded() {
        loadedCount += 1;
        if (loadedCount >= requiredCount) {
            loadedCount = 0;
            if (readyListener != null) {
                readyListener.onAllDataReady();
            }
        }
    }

    /**
     * Drops the data and the listener but leaves loadedCount as it is; resetLoadedCount clears
     * that.
     */
    public void clear() {
        categories = null;
        hallList = null;
        newUserGuide = null;
        readyListener = null;
    }

    public interface ReadyListener {
        void onAllDataReady();
    }
}
