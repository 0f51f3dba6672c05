/*
 * Tests the guest's order core and its play-together state core against the fake EntChannel. setUp
 * resets every core, logs in as uid 100, starts the plug-in and registers Events, so each
 * delivered event becomes a string in seen. Each test calls a core method, inspects the last
 * EntChannel.Sent (its request and body bytes), answers with reply or pushes a server packet,
 * advances main-looper time with ShadowLooper, and checks the events in order. The helpers write
 * bodies in the field orders that GuestOrderProtocolsTest fixes.
 */
package com.yy.mobile.plugin.playtogether.core.LiveGuestOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntChannel;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateClient;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateCore;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.PlayTogetherPlugin;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.GuestOrderInfo;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderQuickProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderReqProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderRspProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderSubmitInfo;
import com.yy.mobile.yyprotocol.core.MarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LiveGuestOrderCoreTest {

    /** Records the guest's order events as "name:arguments". */
    public static class Events {
        final List<String> seen = new ArrayList<>();
        /**
         * The last order reply and the request it was paired with, kept for tests that check
         * fields beyond the event string.
         */
        OrderRspProto rsp;
        IEntProtocol sent;

        @CoreEvent(coreClientClass = LiveGuestOrderClient.class)
        public void onOrderReqResult(OrderRspProto rsp, IEntProtocol sent) {
            this.rsp = rsp;
            this.sent = sent;
            seen.add("result:" + rsp.orderId);
        }

        @CoreEvent(coreClientClass = LiveGuestOrderClient.class)
        public void onOrderReqTimeOut() {
            seen.add("timeout");
        }

        @CoreEvent(coreClientClass = LiveGuestOrderClient.class)
        public void onAnchorCategoryResult(GuestOrderInfo info) {
            seen.add("categories:" + info.guestUid + "," + info.categories.size());
        }

        @CoreEvent(coreClientClass = LiveGuestOrderClient.class)
        public void onStartServiceTimerEnd(long orderId) {
            seen.add("startEnd:" + orderId);
        }

        @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
        public void onOrderActionResult(GuestOrderProtocols.StateSyncResp resp, OrderSubmitInfo info) {
            seen.add("action:" + resp.resultCode + "," + info.type);
        }

        @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
        public void notifyUserAnchorAcceptOrder(long orderId) {
            seen.add("accept:" + orderId);
        }

        @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
        public void notifyUserAnchorNotAcceptOrder(long orderId) {
            seen.add("notAccept:" + orderId);
        }

        @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
        public void notifyUserAnchorWantStart(OrderCountdown countdown) {
            seen.add("wantStart:" + countdown.orderId + "," + countdown.remainingSeconds);
        }

        @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
        public void notifyWaitingLeftTimeChanged(int left) {
            seen.add("left:" + left);
        }

        @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
        public void notifyUserActionTimeOut() {
            seen.add("actionTimeout");
        }

        @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
        public void notifyServiceStart() {
            seen.add("serviceStart");
        }

        @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
        public void notifyServiceStop(long orderId) {
            seen.add("serviceStop:" + orderId);
        }

        @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
        public void onServiceReqResult(int result, boolean canCreate, boolean showShare, long orderId) {
            seen.add("state:" + result + "," + canCreate + "," + showShare + "," + orderId);
        }
    }

    private final Events events = new Events();
    private LiveGuestOrderCore core;

    @Before
    public void setUp() {
        ICoreManagerBase.appContext = RuntimeEnvironment.getApplication();
        // Resets before the login and the plug-in start, so no core or timer from an earlier test
        // survives.
        ICoreManagerBase.reset();
        EntChannel.sent().clear();
        LoginUtil.login(100);
        PlayTogetherPlugin.start();
        // Added after the plug-in starts, so the cores it started are in place before events are
        // recorded.
        ICoreManagerBase.addClient(events);
        core = ICoreManagerBase.getCore(LiveGuestOrderCore.class);
    }

    private static EntChannel.Sent last() {
        // The newest request on the channel; it fails when nothing has been sent.
        return EntChannel.sent().get(EntChannel.sent().size() - 1);
    }

    private static IEntProtocol lastSent() {
        return last().request;
    }

    /**
     * Writes the order reply's fields in order (result, message, orderId, duration, number), with
     * a fixed duration of 60 and a number of 5.
     */
    private static byte[] orderRsp(int result, long orderId) {
        PacketWriter w = new PacketWriter();
        w.writeUint32(new Uint32(result));
        w.writeString("ok");
        w.writeLong(orderId);
        w.writeUint32(new Uint32(60));
        w.writeUint32(new Uint32(5));
        return w.toBytes();
    }

    /**
     * Writes the order-detail layout: orderId, status, zeroed price and times, title, empty
     * description, zero level, rank and scoreLevel, the duration, and an empty map.
     */
    private static byte[] orderDetail(long orderId, int status, int duration) {
        PacketWriter w = new PacketWriter();
        w.writeLong(orderId);
        w.writeUint32(new Uint32(status));
        w.writeUint32(new Uint32(0));
        w.writeLong(0);
        w.writeLong(0);
        w.writeString("title");
        w.writeString("");
        w.writeUint32(new Uint32(0));
        w.writeInt(0);
        w.writeUint32(new Uint32(0));
        w.writeUint32(new Uint32(duration));
        w.writeInt(0);
        return w.toBytes();
    }

    /**
     * A complete order form for anchor aid and categoryId; its other fields are fixed.
     */
    private static OrderReqProto order(long aid, int categoryId) {
        OrderReqProto order = new OrderReqProto();
        order.setAid(aid);
        order.categoryId = categoryId;
        order.name = "game";
        order.number = 2;
        order.duration = 30;
        order.unit = "round";
        order.price = 1500;
        order.discount = 1200;
        order.request = "hi";
        return order;
    }

    @Test
    public void orderIsSentWithTheFormAndItsReplyReachesHandlersAndManager() {
        OrderReqProto order = order(7, 3);
        order.setCoupon(55);
        core.requestOrder(order);

        PacketWriter expected = new PacketWriter();
        // The anchor id travels as an unsigned 32-bit value ahead of the form.
        expected.writeUint32(new Uint32(7));
        expected.writeInt(3);
        expected.writeString("game");
        expected.writeInt(2);
        expected.writeInt(30);
        expected.writeString("round");
        expected.writeInt(1500);
        expected.writeInt(1200);
        expected.writeString("hi");
        MarshallHelper.marshallStringMap(expected, Collections.singletonMap("couponId", "55"));
        EntChannel.Sent sent = last();
        // Orders go out with minor type 4009.
        assertEquals(new Uint32(4009), sent.request.getMinType());
        assertTrue(Arrays.equals(expected.toBytes(), sent.body));

        // The reply is paired with this request, so handlers receive both and the manager records
        // order 900 under category 3.
        EntChannel.reply(sent.request, 7114, 4010, orderRsp(0, 900));
        assertEquals(Collections.singletonList("result:900"), events.seen);
        assertEquals(sent.request, events.sent);
        assertEquals(5, events.rsp.number);
        assertEquals(3, LiveGuestOrderManager.getCategoryId(900));

        // Running the whole timeout period after the reply shows the reply cancelled the timeout.
        ShadowLooper.idleMainLooper(LiveGuestOrderCoreImpl.ORDER_REQ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        assertFalse(events.seen.contains("timeout"));
    }

    @Test
    public void quickOrderIsSentWithItsSexAndAFailedReplyIsNotRecorded() {
        OrderQuickProto quick = new OrderQuickProto();
        quick.sex = 2;
        quick.categoryId = 4;
        quick.setIsSenior(true);
        core.requestQuickOrder(quick);

        IEntProtocol sent = lastSent();
        assertEquals(new Uint32(4011), sent.getMinType());
        // The quick order's body starts with the sex code, here 2.
        assertEquals(2, new com.yy.mobile.yyprotocol.core.PacketReader(last().body).readInt());
        // Quick orders are answered with the same 4010 reply as ordinary orders.
        EntChannel.reply(sent, 7114, 4010, orderRsp(1, 901));
        assertEquals(sent, events.sent);
        assertEquals(1, events.rsp.result);
        // A non-zero result still reaches the handlers, but the manager does not record the order,
        // so its category reads 0.
        assertEquals(0, LiveGuestOrderManager.getCategoryId(901));
    }

    @Test
    public void orderWithoutReplyTimesOutAndAFailedOneToo() {
        core.requestOrder(order(7, 3));
        // One second short of the timeout, nothing has fired yet.
        ShadowLooper.idleMainLooper(LiveGuestOrderCoreImpl.ORDER_REQ_TIMEOUT_SECONDS - 1, TimeUnit.SECONDS);
        assertTrue(events.seen.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList("timeout"), events.seen);

        core.requestQuickOrder(new OrderQuickProto());
        // A failed send also ends in one more "timeout" within the timeout period.
        EntChannel.fail(lastSent(), "no route");
        ShadowLooper.idleMainLooper(LiveGuestOrderCoreImpl.ORDER_REQ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("timeout", "timeout"), events.seen);
    }

    @Test
    public void orderActionResultCarriesTheSubmittedInfoAndMarksTheOrderAccepted() {
        OrderSubmitInfo info = new OrderSubmitInfo();
        info.type = 2;
        info.orderUid = 901;
        core.sendOrderAction(info);
        // Order actions go out with minor type 4021.
        assertEquals(new Uint32(4021), lastSent().getMinType());
        assertFalse(core.hasAcceptedOrder());

        PacketWriter w = new PacketWriter();
        // The 4022 reply body: resultCode 0, empty message, status 1, two times, empty map.
        w.writeInt(0);
        w.writeString("");
        w.writeInt(1);
        w.writeLong(11);
        w.writeLong(12);
        w.writeInt(0);
        EntChannel.reply(lastSent(), 7114, 4022, w.toBytes());
        // The event carries the submitted info, so its type 2 shows next to the result code.
        assertEquals("action:0,2", events.seen.get(0));
        assertTrue(core.hasAcceptedOrder());

        core.clearOrders(); // as the room's button does once the anchor accepts
        // Clearing the orders leaves the accepted mark in place.
        assertTrue(core.hasAcceptedOrder());
    }

    @Test
    public void anchorCategoriesAreAskedByUidAndTheirReplyArrives() {
        core.queryAnchorCategories(77);
        IEntProtocol sent = lastSent();
        assertEquals(new Uint32(1009), sent.getMinType());
        // The anchor-category query's body starts with the uid as a 64-bit value.
        assertEquals(77, new com.yy.mobile.yyprotocol.core.PacketReader(last().body).readLong());

        PacketWriter w = new PacketWriter();
        w.writeUint32(new Uint32(0));
        w.writeInt(0);
        // guestUid comes after an empty category list, so the event reports uid 77 with 0
        // categories.
        w.writeUint32(new Uint32(77));
        w.writeUint32(new Uint32(0));
        w.writeUint32(new Uint32(0));
        w.writeString("");
        w.writeString("");
        w.writeUint32(new Uint32(0));
        w.writeInt(0);
        w.writeInt(0);
        EntChannel.reply(sent, 7114, 1010, w.toBytes());
        assertEquals(Collections.singletonList("categories:77,0"), events.seen);
    }

    @Test
    public void anAcceptedOrderDetailEndsTheWaitAndSoDoesAnUnacceptedOne() {
        core.startWaitingCountdown(3);
        // One second into a three-second wait gives "left:2".
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A detail with status 1 for order 900 reports the anchor's acceptance and stops the
        // countdown: the next five seconds add no "left" events.
        EntChannel.push(7114, 4026, orderDetail(900, 1, 2));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("left:2", "accept:900"), events.seen);

        events.seen.clear();
        // Status 3 reports that order 901 was not accepted, at once and without any time passing.
        EntChannel.push(7114, 4026, orderDetail(901, 3, 0));
        assertEquals(Collections.singletonList("notAccept:901"), events.seen);
    }

    @Test
    public void waitForTheAnchorCountsDownToATimeOut() {
        core.startWaitingCountdown(2);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Counting from 2 gives 1 and 0, then the action timeout, and nothing more over the
        // remaining seconds.
        assertEquals(Arrays.asList("left:1", "left:0", "actionTimeout"), events.seen);
    }

    @Test
    public void managerKeepsTheThreeNewestOrders() {
        // Four orders, ids 1 to 4, in categories 11 to 14.
        for (int i = 1; i <= 4; i++) {
            core.requestOrder(order(7, 10 + i));
            EntChannel.reply(lastSent(), 7114, 4010, orderRsp(0, i));
        }
        // Only the three newest are kept: order 1 was dropped and reads 0, while 2 and 4 keep 12
        // and 14.
        assertEquals(0, LiveGuestOrderManager.getCategoryId(1));
        assertEquals(12, LiveGuestOrderManager.getCategoryId(2));
        assertEquals(14, LiveGuestOrderManager.getCategoryId(4));
    }

    /**
     * Writes a state broadcast from anchor 8 with category 3, 2 seconds left, 120 seconds in total
     * and nick "boss"; uid picks the guest it concerns.
     */
    private static byte[] broadcast(long uid, long orderId, int state) {
        PacketWriter w = new PacketWriter();
        w.writeLong(uid);
        w.writeLong(8);
        w.writeLong(orderId);
        w.writeUint32(new Uint32(state));
        w.writeUint32(new Uint32(3));
        w.writeUint32(new Uint32(2));
        w.writeUint32(new Uint32(120));
        w.writeString("boss");
        w.writeString("");
        w.writeInt(0);
        return w.toBytes();
    }

    @Test
    public void channelBroadcastStartsAndStopsTheGuestsServiceOnlyForTheGuest() {
        LiveGuestPlayTogetherStateCore state = ICoreManagerBase.getCore(LiveGuestPlayTogetherStateCore.class);
        // uid 100 is the logged-in guest, so state 0 starts the service and reports a start wait
        // of leftTime, 2 seconds.
        EntChannel.push(7114, 4028, broadcast(100, 900, 0)); // the anchor starts: 2 s for the guest
        assertTrue(state.isInService());
        // Once those 2 seconds pass, "startEnd:900" arrives.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // A broadcast for uid 200 is for another guest and adds nothing.
        EntChannel.push(7114, 4028, broadcast(200, 901, 2));
        // State 2 for this guest stops the service and reports order 900.
        EntChannel.push(7114, 4028, broadcast(100, 900, 2));
        assertFalse(state.isInService());
        assertEquals(Arrays.asList("serviceStart", "wantStart:900,2", "startEnd:900", "serviceStop:900"), events.seen);
    }

    @Test
    public void aRunningServiceMarksTheOrderedOrderAccepted() {
        core.requestOrder(order(7, 3));
        EntChannel.reply(lastSent(), 7114, 4010, orderRsp(0, 900));
        // A state 1 broadcast for order 900, which this guest placed, marks an order accepted.
        EntChannel.push(7114, 4028, broadcast(100, 900, 1));
        assertTrue(core.hasAcceptedOrder());
    }

    @Test
    public void serviceStateReplyTellsWhetherTheGuestMayOrderAndShare() {
        ICoreManagerBase.getCore(LiveGuestPlayTogetherStateCore.class).requestServiceState(8);
        // Service-state queries go out with minor type 4005.
        assertEquals(new Uint32(4005), lastSent().getMinType());
        PacketWriter w = new PacketWriter();
        w.writeUint32(new Uint32(1));
        java.util.Map<String, String> info = new java.util.LinkedHashMap<>();
        info.put("state", "2");
        info.put("boss", "100");
        info.put("orderId", "900");
        MarshallHelper.marshallStringMap(w, info);
        EntChannel.reply(lastSent(), 7114, 4006, w.toBytes());
        // The reply's result 1 and the map entries "state" 2, "boss" 100 and "orderId" 900 reach
        // the handler as result 1, canCreate false, showShare true and orderId 900.
        assertEquals("state:1,false,true,900", events.seen.get(events.seen.size() - 1));
    }
}
