package com.yy.mobile.plugin.playtogether.ui.adapter.lobby.decorators;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The hall's vertical list. Inserts are animated by LobbyItemAnimator alone, so no predictive
 * (pre-layout) animation runs beside it.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
