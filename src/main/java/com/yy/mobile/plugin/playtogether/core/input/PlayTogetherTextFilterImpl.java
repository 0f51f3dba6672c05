package com.yy.mobile.plugin.playtogether.core.input;

import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.lianmai.LianMaiAuthExInfo;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;

/**
 * Its callers ask with no text whether the room's lian-mai is open to the guest: true while the
 * host's last lian-mai switch was on and authorised.
 */
public class PlayTogetherTextFilterImpl implements PlayTogetherTextFilter {

    private boolean lianMaiOpen;

    public PlayTogetherTextFilterImpl() {
        ICoreManagerBase.addClient(this);
    }

    @Override
    public boolean isValidText(StringBuilder builder) {
        return lianMaiOpen;
    }

    @CoreEvent(coreClientClass = IBasicFunctionClient.class)
    public void onLianMaiSwitchChanged(boolean isOpen, LianMaiAuthExInfo authInfo) {
        lianMaiOpen = isOpen && authInfo != null && authInfo.authorized;
    }
}
