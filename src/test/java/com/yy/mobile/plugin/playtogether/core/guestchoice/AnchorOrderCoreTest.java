/*
 * Drives the anchor order core through EntChannel, which records each sent request and lets the
 * test reply to, push or fail it. Each query or refund call must put the expected body on the
 * channel, and every reply, push or failure fed back must become the expected client event. A
 * nested listener registered as a core client turns each event into a text line in one shared
 * list, so each test compares a single ordered list. Countdown tests swap the computation
 * scheduler for a test clock, step it by hand and idle the main looper after each step so posted
 * events run.
 */
package com.yy.mobile.plugin.playtogether.core.guestchoice;

import static com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorOrderProtocol.OrderCommandType.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntChannel;
import com.yy.mobile.plugin.playtogether.PlayTogetherPlugin;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderDetailInfo;
import com.yy.mobile.plugin.playtogether.core.entity.OrderDetail;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnchorOrderCoreTest {
    /**
     * One line per received event, in arrival order; JUnit makes a new instance for each test, so
     * the list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Takes the place of the computation scheduler, so time moves only when a test calls
     * advanceTimeBy.
     */
    private final TestScheduler clock = new TestScheduler();
    private AnchorImgsCore core;

    /** Handlers with the parameters the screens declare. */
    public class Listener {
        /**
         * Each handler joins its arguments with single spaces, so the expected strings in the
         * tests must keep the same order and spacing.
         */
        @CoreEvent(coreClientClass = AnchorOrderEvents.class)
        public void onGetOrderDetailSuccess(OrderDetail detail) {
            events.add("detail " + detail.id + " " + detail.status);
        }

        @CoreEvent(coreClientClass = AnchorOrderEvents.class)
        public void onSuccessQueryUserOrderList(long uid, int hasMore, List<OrderDetail> orders) {
            events.add("orders " + uid + " " + hasMore + " " + orders.size());
        }

        @CoreEvent(coreClientClass = AnchorOrderEvents.class)
        public void onFailQueryUserOrderList(long uid, String msg) {
            events.add("ordersFail " + uid + " " + msg);
        }

        @CoreEvent(coreClientClass = AnchorOrderEvents.class)
        public void onQueryAnchorOrderListFail(long uid, String msg) {
            events.add("anchorOrdersFail " + uid + " " + msg);
        }

        @CoreEvent(coreClientClass = AnchorOrderEvents.class)
        public void onQueryLastAnchorOrderListFail(long uid, String msg) {
            events.add("lastOrdersFail " + uid + " " + msg);
        }

        @CoreEvent(coreClientClass = AnchorOrderEvents.class)
        public void onUserRefundReqSuccess(long orderId, int result, String msg) {
            events.add("refund " + orderId + " " + result + " " + msg);
        }

        @CoreEvent(coreClientClass = AnchorOrderEvents.class)
        public void onAnchorConfirmRefundSuccess(long orderId, int status, int result, String msg) {
            events.add("confirm " + orderId + " " + status + " " + result + " " + msg);
        }

        @CoreEvent(coreClientClass = AnchorOrderEvents.class)
        public void onAnchorReceiveOrder(OrderDetailInfo info) {
            events.add("accepted " + info.orderId);
        }

        @CoreEvent(coreClientClass = AnchorOrderEvents.class)
        public void addRecievieOrderAnchor(OrderDetailInfo info) {
            events.add("answered " + info.orderId);
        }

        @CoreEvent(coreClientClass = AnchorOrderEvents.class)
        public void onReceiveOrderTimerEnd(long orderId, int state) {
            events.add("timerEnd " + orderId + " " + state);
        }

        @CoreEvent(coreClientClass = AnchorOrderEvents.class)
        public void updateLeftReceiveTime(int elapsed) {
            events.add("elapsed " + elapsed);
        }

        @CoreEvent(coreClientClass = AnchorOrderEvents.class)
        public void updateLeftOrdertransitionTime(int left) {
            events.add("transition " + left);
        }
    }

    @Before
    public void setUp() {
        // Installed before the plugin starts, so any timer the core creates runs on the test clock
        // and not on a real thread.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // Trampoline runs io work at once on the calling thread, so a reply takes effect before
        // the next assertion.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        ICoreManagerBase.appContext = RuntimeEnvironment.getApplication();
        ICoreManagerBase.reset();
        // Clearing the record makes last() refer only to requests made in this test.
        EntChannel.sent().clear();
        PlayTogetherPlugin.start();
        ICoreManagerBase.addClient(new Listener());
        core = ICoreManagerBase.getCore(AnchorImgsCore.class);
    }

    @After
    public void tearDown() {
        // Restores the default schedulers so the test clock does not carry over into other test
        // classes.
        RxJavaPlugins.reset();
    }

    /** Longs, ints (also for uint32) and strings, written in order. */
    private static byte[] body(Object... fields) {
        // The boxed type picks the writer: 42L writes a long and 42 writes an int, so body(42L)
        // and body(42) give different bytes. Anything else is cast to String, so another type
        // fails with ClassCastException.
        PacketWriter w = new PacketWriter();
        for (Object f : fields) {
            if (f instanceof Long) {
                w.writeLong((Long) f);
            } else if (f instanceof Integer) {
                w.writeInt((Integer) f);
            } else {
                w.writeString((String) f);
            }
        }
        return w.toBytes();
    }

    private static EntChannel.Sent last() {
        // Throws IndexOutOfBoundsException when nothing has been sent.
        return EntChannel.sent().get(EntChannel.sent().size() - 1);
    }

    private static void reply(Uint32 command, byte[] body) {
        // Answers the most recent request with 7114 as the max type, the value
        // orderDetailRequestAndReply checks on outgoing requests.
        EntChannel.reply(last().request, 7114, command.intValue(), body);
    }

    /** An OrderDetailInfo as the 4026 push carries it. */
    private static byte[] orderInfo(long orderId, int status) {
        // Twelve fields, with the order id first as a long and the status second as an int; the
        // other values are the same for every push.
        return body(orderId, status, 0, 0L, 0L, "", "", 0, 0, 0, 60, 0);
    }

    @Test
    public void orderDetailRequestAndReply() {
        core.queryOrderDetail(42);
        assertEquals(new Uint32(7114), last().request.getMaxType());
        // The order id goes out as a single long, not as an int.
        assertArrayEquals(body(42L), last().body);

        // The expected "detail 42 17" shows that the reported status is the 17 after "30", not the
        // 7 in the second field.
        reply(ORDER_DETAIL_RSP, body(42L, 7, "", "", 0, 0, 8, "", "", 0, 0, 0,
                0, "", 0, "", "", 0, 0, 0, "", 0, 0, "", 0, 0, 0, 0, // category
                1, "30", 17, 0, 0L, 0L, "", 0L, 0L, 0L, 0, 0, 0, 0, 0, "", 0, 0, 0));

        assertEquals(List.of("detail 42 17"), events);
    }

    @Test
    public void userOrderListReplyAndRefusal() {
        core.queryUserOrderList(8, 2);
        // Both arguments go out as ints, in call order.
        assertArrayEquals(body(8, 2), last().body);

        // Result 0 with uid 8, hasMore 1 and zero orders gives "orders 8 1 0". The next reply has
        // result 3, so its message "busy" goes to the fail event instead.
        reply(USER_ORDER_LIST_RSP, body(0, "", 8, 1, 0));
        reply(USER_ORDER_LIST_RSP, body(3, "busy", 8, 0, 0));

        assertEquals(List.of("orders 8 1 0", "ordersFail 8 busy"), events);
    }

    @Test
    public void refundRequestAndAnswer() {
        core.applyRefund(42, "absent");
        assertArrayEquals(body(42L, "absent"), last().body);
        reply(USER_REFUND_RESPONSE, body(0, "sent"));

        core.confirmRefund(42, 1);
        assertArrayEquals(body(42L, 1), last().body);
        // This reply holds only a result and a message, so the order id 42 and status 1 in the
        // event come from the confirm call.
        reply(CONFIRM_REFUND_RSP, body(0, "agreed"));

        assertEquals(List.of("refund 42 0 sent", "confirm 42 1 0 agreed"), events);
    }

    @Test
    public void receiveOrderPushByStatus() {
        // Order ids 40 to 44 carry statuses 0 to 4, so each event's id shows which status caused
        // it.
        for (int status = 0; status < 5; status++) {
            EntChannel.push(7114, 4026, orderInfo(40 + status, status));
        }

        // Statuses 0 and 3 end the receive timer, 1 reports an accepted order, 2 an answered one,
        // and status 4 (order 44) produces nothing.
        assertEquals(List.of("timerEnd 40 0", "accepted 41", "answered 42", "timerEnd 43 0"), events);
    }

    @Test
    public void receiveCountdownTicksThenEndsAndStartsTheTransition() {
        core.startReceiveOrderTimer(2, 42);
        core.startReceiveOrderTimer(9, 7); // ignored while one runs

        // Three seconds give the ticks 0, 1 and 2, and idling the looper delivers them.
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        // The fourth second ends the 2-second countdown for order 42 with state 0 and then reports
        // transition 20; the ignored order 7 never appears.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("elapsed 0", "elapsed 1", "elapsed 2", "timerEnd 42 0", "transition 20"), events);
    }

    @Test
    public void cancelledCountdownSendsNoEnd() {
        core.startReceiveOrderTimer(2, 42);
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        // Stopping after the first tick means the next five seconds bring neither the end event
        // nor a transition.
        core.stopReceiveOrderTimer();
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("elapsed 0"), events);
    }

    @Test
    public void failedListRequestsReachTheirFailEvents() {
        core.queryAnchorOrderList(8, 1);
        // For each of the three list queries, a channel failure passes its text as the message and
        // the uid 8 from the request.
        EntChannel.fail(last().request, "down");
        core.queryLastAnchorOrderList(8, 1);
        EntChannel.fail(last().request, "down");
        core.queryUserOrderList(8, 1);
        EntChannel.fail(last().request, "down");

        assertEquals(List.of("anchorOrdersFail 8 down", "lastOrdersFail 8 down", "ordersFail 8 down"), events);
    }
}
