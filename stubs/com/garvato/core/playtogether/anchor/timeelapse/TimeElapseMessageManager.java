// Stand-in for the host app's TimeElapseMessageManager: the anchor's panel of incoming order offers.
// It keeps the offers in arrival order and ticks their countdowns once a second on the main thread,
// dropping an offer whose time runs out. The anchor's answer on the panel (accept, grab, reject) goes
// back to the plug-in as AnchorEventClient.onAcceptOrder / onRobOrder / onRejectOrder(offer).
package com.garvato.core.playtogether.anchor.timeelapse;

import android.os.Handler;
import android.os.Looper;

import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.plugin.playtogether.core.anchor.AnchorEventClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public enum TimeElapseMessageManager {
    INSTANCE;

    private static final int TICK = 1;
    private final Map<ITimeElapse, Integer> offers = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> tick());

    public void add(ITimeElapse offer) {
        offers.put(offer, offer.getRemainingSeconds() - offer.getElapsedOffset());
        if (!handler.hasMessages(TICK)) {
            handler.sendEmptyMessageDelayed(TICK, 1000);
        }
    }

    /** The offers on the panel, oldest first. */
    public List<ITimeElapse> offers() {
        return new ArrayList<>(offers.keySet());
    }

    /** Seconds left to answer the offer; 0 once it is off the panel. */
    public int remainingSeconds(ITimeElapse offer) {
        Integer left = offers.get(offer);
        return left == null ? 0 : left;
    }

    public void accept(ITimeElapse offer) {
        answer(offer, "onAcceptOrder");
    }

    public void rob(ITimeElapse offer) {
        answer(offer, "onRobOrder");
    }

    public void reject(ITimeElapse offer) {
        answer(offer, "onRejectOrder");
    }

    private void answer(ITimeElapse offer, String event) {
        if (offers.remove(offer) != null) {
            ICoreManagerBase.notifyClients(AnchorEventClient.class, event, offer);
        }
    }

    private boolean tick() {
        for (Iterator<Map.Entry<ITimeElapse, Integer>> it = offers.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<ITimeElapse, Integer> entry = it.next();
            entry.setValue(entry.getValue() - 1);
            if (entry.getValue() <= 0) {
                it.remove();
            }
        }
        if (!offers.isEmpty()) {
            handler.sendEmptyMessageDelayed(TICK, 1000);
        }
        return true;
    }
}
