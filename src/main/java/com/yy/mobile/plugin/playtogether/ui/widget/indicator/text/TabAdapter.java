package com.yy.mobile.plugin.playtogether.ui.widget.indicator.text;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the tabs a TextIndicatorView draws.
 */
public class TabAdapter {

    private List<TabItem> tabs = new ArrayList<>();

    public void setTabs(List<TabItem> tabs) {
        this.tabs = tabs == null ? new ArrayList<TabItem>() : tabs;
    }

    public int getCount() {
        return tabs.size();
    }

    /**
     * The tab at position; convert and parent are unused here, a subclass may build its item from them.
     */
    public TabItem getTab(int position, TabItem convert, ViewGroup parent) {
        return tabs.get(position);
    }
}
