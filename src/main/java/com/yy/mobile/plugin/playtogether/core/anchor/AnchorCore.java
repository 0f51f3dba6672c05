package com.yy.mobile.plugin.playtogether.core.anchor;

import com.yy.mobile.plugin.playtogether.core.entity.CategoryBean;
import com.yy.mobile.plugin.playtogether.core.entity.OrderDetail;
import com.yy.mobile.yyprotocol.core.Uint64;
import com.garvato.core.IBaseCore;

import java.util.List;

/**
 * The anchor's side of play-together: service availability, the categories served, starting and
 * stopping the service, the anchor's order list and the actions on its orders.
 */
public interface AnchorCore extends IBaseCore {

    void queryServiceState(long uid);

    int getServiceTimeLeft(OrderDetail detail);

    int getRobCountdown();

    boolean isServingGuest();

    long getPendingOrderId();

    void updateCategories(List<CategoryBean> categories);

    void stopService(Uint64 uid);

    void startServingOrder(OrderDetail detail);

    void rejectOrderRequest(OrderDetail detail);

    void acceptOrderRequest(OrderDetail detail);

    boolean isServiceOpened();

    boolean isAutoDispatch();

    boolean isAllOutOfService();

    List<CategoryBean> getCategoryList();

    void clearGuestOrder();

    void resetServiceState();

    void requestServiceState();

    /** True the first time the logged-in anchor taps the play-together button: the help shows then. */
    boolean shouldShowHelp();
}
