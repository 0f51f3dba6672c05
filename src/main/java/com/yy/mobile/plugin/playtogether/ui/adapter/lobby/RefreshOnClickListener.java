/*
 * Restarts the LobbyApi insert timer on every click; a subclass that overrides onClick must call
 * super to keep this.
 */
package com.yy.mobile.plugin.playtogether.ui.adapter.lobby;

import android.view.View;

import com.yy.mobile.plugin.playtogether.core.data.LobbyApi;
import com.garvato.core.ICoreManagerBase;

/**
 * 点击时重新启动插入计时器
 */
public abstract class RefreshOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        ICoreManagerBase.getCore(LobbyApi.class).startInsertTimer();
    }
}
