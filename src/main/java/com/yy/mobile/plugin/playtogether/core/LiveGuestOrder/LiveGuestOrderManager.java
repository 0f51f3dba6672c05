/*
 * Tracks the current user's most recent play-together orders as OrderEntry records, kept in a list
 * ordered oldest to newest and kept in step with core events. Successful order replies add
 * entries. State action results and status broadcasts add, update or remove entries. Order detail
 * replies fill in the category and aid, and leaving a channel drops the accepted order. Any
 * unknown id that trackOrder saves triggers a detail query, whose reply later arrives in
 * onGetOrderDetailSuccess. Static helpers reach the instance through LiveGuestOrderCore to read
 * the accepted order or an order's category.
 */
package com.yy.mobile.plugin.playtogether.core.LiveGuestOrder;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.LiveGuestPlayTogetherStateProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderRspProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderSubmitInfo;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorImgsCore;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorOrderEvents;
import com.yy.mobile.plugin.playtogether.core.entity.OrderDetail;
import com.yy.mobile.util.ListUtils;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateClient;

import java.util.ArrayList;
import java.util.List;

public class LiveGuestOrderManager {

    /**
     * Index 0 holds the oldest entry. Both add paths evict index 0 once three entries exist, so
     * the size never exceeds three. Lookups scan from the end, so the newest entry with an id
     * wins.
     */
    private List<OrderEntry> orders;
    public LiveGuestOrderManager() {
        registerCoreListener();
        orders = new ArrayList<>();
    }

    public void registerCoreListener() {
        ICoreManagerBase.addClient(this);
    }

    @CoreEvent(coreClientClass = LiveGuestOrderClient.class)
    public void onOrderReqResult(OrderRspProto result, IEntProtocol sendProtocol) {
        // Only server-accepted orders are recorded: a nonzero result or a missing sent protocol
        // leaves the list unchanged.
        if (sendProtocol == null || result == null || result.result != 0) {
            return;
        }
        OrderEntry newOrder;
        // keep only the three most recent orders
        if (ListUtils.size(orders) >= 3) {
            // Evicting index 0 drops the oldest entry. For example, with ids 10, 11 and 12
            // tracked, a reply for 13 leaves 11, 12 and 13.
            orders.remove(0);
        }
        newOrder = new OrderEntry();
        newOrder.orderId = result.orderId;
        // The category and aid are copied from the request that was sent. A quick order carries
        // only a category, so its aid stays 0 until a detail reply or a status broadcast fills it
        // in.
        if (sendProtocol instanceof GuestOrderProtocols.OrderReqProtocol) {
            if (((GuestOrderProtocols.OrderReqProtocol) sendProtocol).orderReq != null) {
                newOrder.categoryId = ((GuestOrderProtocols.OrderReqProtocol) sendProtocol).orderReq.categoryId;
                newOrder.aid = ((GuestOrderProtocols.OrderReqProtocol) sendProtocol).orderReq.aid.longValue();
            }
        } else if (sendProtocol instanceof GuestOrderProtocols.OrderQuickProtocol) {
            if (((GuestOrderProtocols.OrderQuickProtocol) sendProtocol).quickOrder != null) {
                newOrder.categoryId = ((GuestOrderProtocols.OrderQuickProtocol) sendProtocol).quickOrder.categoryId;
            }
        }
        orders.add(newOrder);
    }

    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void onOrderActionResult(GuestOrderProtocols.StateSyncResp result, OrderSubmitInfo orderSubmitInfo) {
        if (orderSubmitInfo == null || result == null || result.resultCode != 0) {
            return;
        }
        long orderId = orderSubmitInfo.orderUid;
        // Type 0 tracks the order and stores flags as its aid. Types 1 and 3 drop the order, type
        // 2 tracks it and marks it accepted, and type 4 drops it through notifyServiceStop. Any
        // other type changes nothing.
        switch(orderSubmitInfo.type) {
            case 0:
                // Passing autoSave true makes sure an entry exists before it is updated. For a new
                // id, this also starts a detail query.
                trackOrder(orderId, true);
                updateOrderAid(orderId, orderSubmitInfo.flags.longValue());
                break;
            case 1:
            case 3:
                removeOrder(orderId);
                break;
            case 2:
                trackOrder(orderId, true);
                markOrderAccepted(orderId);
                break;
            case 4:
                notifyServiceStop(orderId);
                break;
        }
    }

    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void notifyUserAnchorNotAcceptOrder(long orderId) {
        // With autoSave false, trackOrder never adds an entry, so only ids already tracked are
        // removed.
        if (trackOrder(orderId, false)) {
            removeOrder(orderId);
        }
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onReceiveOrderTimerEnd(long orderId, int state) {
        if (trackOrder(orderId, false)) {
            removeOrder(orderId);
        }
    }

    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void notifyServiceStop(long orderId) {
        removeOrder(orderId);
    }

    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void notifyServiceStatus(LiveGuestPlayTogetherStateProto status) {
        if (status == null) {
            return;
        }
        // Broadcasts about other users are ignored.
        long uid = LoginUtil.getUid();
        if (status.uid != uid) {
            return ;
        }
        // State 2 drops the order. Any other state tracks it and then overwrites its aid and
        // category from the broadcast.
        if (status.state == 2) {
            removeOrder(status.orderId);
        } else {
            trackOrder(status.orderId, true);
            // findOrder cannot return null here: the id was tracked or trackOrder has just
            // appended it. Accepted is set only for state 1.
            OrderEntry order = findOrder(status.orderId);
            order.aid = status.aid;
            order.categoryId = status.catagoryId;
            order.accepted = status.state == 1;
        }
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onGetOrderDetailSuccess(OrderDetail orderDetail) {
        OrderEntry order;
        if (orderDetail == null) {
            return;
        }
        // Only the newest entry with the detail's id is updated. A detail with no category keeps
        // the existing categoryId, while the aid is always overwritten.
        for (int i = ListUtils.size(orders) - 1; i >= 0; i--) {
            order = orders.get(i);
            if (order.orderId == orderDetail.id) {
                if (orderDetail.categoryBean != null) {
                    order.categoryId = orderDetail.categoryBean.id;
                }
                order.aid = orderDetail.aid;
                break;
            }
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        // Only the newest accepted entry is removed; other entries stay.
        removeAcceptedOrder();
    }

    // returns true if the order is already tracked; otherwise optionally starts tracking it
    private boolean trackOrder(long orderId, boolean autoSave) {
        // Membership is tested with a probe entry, which works because OrderEntry.equals compares
        // only orderId.
        OrderEntry newOrder = new OrderEntry();
        newOrder.orderId = orderId;
        if (!orders.contains(newOrder)) {
            if (autoSave) {
                if (ListUtils.size(orders) >= 3) {
                    orders.remove(0);
                }
                orders.add(newOrder);
                // A new entry starts with aid 0, category 0 and not accepted. The detail query
                // fills these in later through onGetOrderDetailSuccess.
                ICoreManagerBase.getCore(AnchorImgsCore.class).queryOrderDetail(orderId);
            }
            return false;
        }
        return true;
    }

    private void removeOrder(long orderId) {
        // Removes only the newest entry with the id. An id that is not tracked leaves the list
        // unchanged.
        for (int i = ListUtils.size(orders) - 1; i >= 0; i--) {
            if (orders.get(i).orderId == orderId) {
                orders.remove(i);
                break;
            }
        }
    }

    private void updateOrderAid(long orderId, long aid) {
        for (int i = ListUtils.size(orders) - 1; i >= 0; i--) {
            if (orders.get(i).orderId == orderId) {
                orders.get(i).aid = aid;
                break;
            }
        }
    }

    private void markOrderAccepted(long orderId) {
        for (int i = ListUtils.size(orders) - 1; i >= 0; i--) {
            if (orders.get(i).orderId == orderId) {
                orders.get(i).accepted = true;
                break;
            }
        }
    }

    /**
     * Returns the newest accepted entry, or null when no entry is accepted.
     */
    public OrderEntry getAcceptedOrder() {
        for (int i = ListUtils.size(orders) - 1; i >= 0; i--) {
            if (orders.get(i).accepted) {
                return orders.get(i);
            }
        }
        return null;
    }

    public void removeAcceptedOrder() {
        for (int i = ListUtils.size(orders) - 1; i >= 0; i--) {
            if (orders.get(i).accepted) {
                orders.remove(i);
                break;
            }
        }
    }

    public OrderEntry findOrder(long orderId) {
        for (int i = ListUtils.size(orders) - 1; i >= 0; i--) {
            if (orders.get(i).orderId == orderId) {
                return orders.get(i);
            }
        }
        return null;
    }

    private static LiveGuestOrderManager getInstance() {
        return ICoreManagerBase.getCore(LiveGuestOrderCore.class).getOrderManager();
    }

    public static OrderEntry getCurrentAcceptedOrder() {
        LiveGuestOrderManager mgr = getInstance();
        return mgr == null ? null : mgr.getAcceptedOrder();
    }

    public static int getCategoryId(long orderId) {
        // Returns 0 when there is no manager or no entry for the id. A tracked order whose
        // category has not yet arrived also holds 0.
        int cateId = 0;
        LiveGuestOrderManager mgr = getInstance();
        if (mgr != null) {
            OrderEntry order = mgr.findOrder(orderId);
            if (order != null) {
                cateId = order.categoryId;
            }
        }
        return cateId;
    }

    /**
     * One tracked order. The aid and categoryId stay 0 until a reply, broadcast or detail supplies
     * them. The accepted flag is set by action type 2 or by status state 1.
     */
    public static class OrderEntry {
        public long orderId;
        public long aid;
        public int categoryId;
        public boolean accepted;

        // entries are identified by order id only
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            // The exact class check means an instance of a subclass never equals an OrderEntry.
            if (o == null || o.getClass() != getClass()) {
                return false;
            }
            return ((OrderEntry) o).orderId == orderId;
        }
    }

}
