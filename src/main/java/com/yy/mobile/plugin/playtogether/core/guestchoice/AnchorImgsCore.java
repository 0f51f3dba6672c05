package com.yy.mobile.plugin.playtogether.core.guestchoice;

import com.garvato.core.IBaseCore;

/**
 * Hall operations keyed by a long id. Each send method takes that id first, then the one value it
 * sends.
 */
public interface AnchorImgsCore extends IBaseCore {

    void clearHall();

    void joinHall(long id);
    void leaveHall(long id);
    void kickFromHall(long id);

    void refreshHall();
    void requestHallData();
    void requestHallCategory(long id);

    void sendHallName(long id, String name);
    void sendHallTime(long id, int time);
    void sendHallSex(long id, int sex);
    void sendHallPair(long id, long mid);
    void sendHallCharge(long id, int charge);
    void sendHallExtend(long id, String key);

    void sendHallCid(long id, int cid);

    /** Sends an order's evaluation; the reply comes as OrderEvaluateCallback events. */
    void evaluateOrder(long orderId, int star, String content);
}
