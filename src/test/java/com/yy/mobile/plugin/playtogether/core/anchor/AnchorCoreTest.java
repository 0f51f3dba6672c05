/*
 * Drives AnchorCore end to end under Robolectric. setUp swaps the RxJava computation scheduler for
 * a TestScheduler, resets the core manager and the recorded EntChannel traffic, logs in as ANCHOR
 * and registers an Events recorder. Each test then either pushes server packets under max type
 * 7114 or calls the core, inspects the last request it sent, answers that request with reply under
 * a chosen min type, and compares the recorded events. Minute-scale reminders advance with the
 * test clock, while offer countdowns advance by idling the main looper.
 */
package com.yy.mobile.plugin.playtogether.core.anchor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.ent.EntChannel;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.mobilelive.IMobileLiveLinkClient;
import com.garvato.core.playtogether.anchor.timeelapse.ITimeElapse;
import com.garvato.core.playtogether.anchor.timeelapse.TimeElapseMessageManager;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateClient;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.PlayTogetherPlugin;
import com.yy.mobile.plugin.playtogether.common.ActivityHelper;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.LiveGuestPlayTogetherStateProto;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.CategoryDiscountProtocols.CategoryDiscountRequest;
import com.yy.mobile.plugin.playtogether.core.entity.CategoryBean;
import com.yy.mobile.plugin.playtogether.core.entity.OrderDetail;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorOrderProtocol;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.yyprotocol.core.MarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class AnchorCoreTest {
    /**
     * User id the tests log in with; it also goes out as the anchor id in broadcasts and 4014
     * bodies, and is reported as the top mic id in the guest-choice test.
     */
    private static final long ANCHOR = 7;

    /** Records the anchor's events as "name:arguments". */
    public static class Events {
        /**
         * Kept in delivery order, so tests can assert exact sequences and pick entries by index.
         */
        final List<String> seen = new ArrayList<>();

        @CoreEvent(coreClientClass = AnchorEventClient.class)
        public void showTip(String tip) {
            seen.add("tip:" + tip);
        }

        @CoreEvent(coreClientClass = AnchorEventClient.class)
        public void onOrderActionComplete(int action) {
            seen.add("done:" + action);
        }

        @CoreEvent(coreClientClass = AnchorEventClient.class)
        public void onOrderActionCompleteWithOrderInfo(int action, long orderId, String category) {
            seen.add("done:" + action + "," + orderId + "," + category);
        }

        @CoreEvent(coreClientClass = AnchorEventClient.class)
        public void onPlayTogetherServiceStateAck(boolean opened) {
            seen.add("opened:" + opened);
        }

        @CoreEvent(coreClientClass = AnchorEventClient.class)
        public void onPlayTogetherServiceAvailable(boolean available) {
            seen.add("available:" + available);
        }

        @CoreEvent(coreClientClass = AnchorEventClient.class)
        public void onOrderListAck(String notice, String categories, List<OrderDetail> orders) {
            // Only the size of the list is recorded, so an empty order list ends the entry with 0.
            seen.add("orders:" + notice + "," + categories + "," + orders.size());
        }

        @CoreEvent(coreClientClass = AnchorEventClient.class)
        public void onGuestUserChoose() {
            seen.add("chosen");
        }

        @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
        public void notifyServiceStatus(LiveGuestPlayTogetherStateProto state) {
            seen.add("status:" + state.state);
        }
    }

    private final Events events = new Events();
    /**
     * Nothing scheduled on the computation scheduler runs until a test calls advanceTimeBy on this
     * clock.
     */
    private final TestScheduler clock = new TestScheduler();
    private AnchorCore core;

    @Before
    public void setUp() {
        // Every later Schedulers.computation() call returns clock, so delayed work the core
        // schedules there waits on the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        ICoreManagerBase.appContext = RuntimeEnvironment.getApplication();
        // Drops cores and clients from the previous test; the sent list is cleared too, so last()
        // only sees this test's requests.
        ICoreManagerBase.reset();
        EntChannel.sent().clear();
        LoginUtil.login(ANCHOR);
        PlayTogetherPlugin.start();
        // Registered before any test step, so events from the very first pushed packet are
        // recorded.
        ICoreManagerBase.addClient(events);
        core = ICoreManagerBase.getCore(AnchorCore.class);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        // TimeElapseMessageManager.INSTANCE is a singleton that outlives each test; rejecting
        // every leftover offer empties it, and the requests those rejections send are cleared by
        // the next setUp.
        for (ITimeElapse offer : TimeElapseMessageManager.INSTANCE.offers()) {
            TimeElapseMessageManager.INSTANCE.reject(offer);
        }
    }

    /**
     * Fails when nothing has been sent yet, since the index would be -1.
     */
    private static EntChannel.Sent last() {
        return EntChannel.sent().get(EntChannel.sent().size() - 1);
    }

    /**
     * Answers the most recent request with max type 7114, so it has to run right after the step
     * that sent the request it answers.
     */
    private static IEntProtocol reply(int minType, PacketWriter body) {
        return EntChannel.reply(last().request, 7114, minType, body.toBytes());
    }

    private static PacketWriter body(int... ints) {
        PacketWriter w = new PacketWriter();
        for (int value : ints) {
            w.writeInt(value);
        }
        return w;
    }

    /**
     * Writes half the argument count, then every argument in order, giving key, value pairs; with
     * no arguments it writes just a 0 count, the empty map that closes most bodies here.
     */
    private static PacketWriter map(PacketWriter w, String... keyValues) {
        w.writeInt(keyValues.length / 2);
        for (String item : keyValues) {
            w.writeString(item);
        }
        return w;
    }

    private static CategoryBean category(int id, String name, int inService) {
        CategoryBean bean = new CategoryBean();
        bean.id = id;
        bean.name = name;
        bean.inService = inService;
        return bean;
    }

    /**
     * Builds a 4027 offer: order id, duration 1, seconds left, user 200, nickname, avatar, game,
     * icon, status 0, price 1500, flag 0, an empty remark and an empty map, the order in which
     * AnchorProtocolsTest decodes TimeElapseInfo.
     */
    private static byte[] offer(long orderId, int seconds) {
        PacketWriter w = new PacketWriter();
        w.writeLong(orderId);
        w.writeInt(1);
        w.writeInt(seconds);
        w.writeUint32(new Uint32(200));
        for (String text : new String[]{"nick", "avatar", "王者荣耀", "icon"}) {
            w.writeString(text);
        }
        w.writeInt(0);
        w.writeInt(1500);
        w.writeInt(0);
        w.writeString("");
        return map(w).toBytes();
    }

    /**
     * Pushes a 4024 notify for user 200 with flag 0 and the category name in the trailing map;
     * below, action 4 puts the anchor into serving and action 1 fires the guest-choice event.
     */
    private static void guestAction(long orderId, int action, String category) {
        PacketWriter w = new PacketWriter();
        w.writeLong(orderId);
        w.writeUint32(new Uint32(200));
        w.writeInt(action);
        w.writeInt(0);
        EntChannel.push(7114, 4024, map(w, "categoryName", category).toBytes());
    }

    @Test
    public void liveStartAsksAvailabilityAndChosenCategoriesStartTheService() {
        // Starting a live stream makes the core ask for availability with a 4001 request.
        ICoreManagerBase.notifyClients(IMobileLiveLinkClient.class, "onStartLive");
        assertEquals(new Uint32(4001), last().request.getMinType());
        PacketWriter available = new PacketWriter();
        available.writeUint32(new Uint32(1));
        // Availability 1 with serviceState "0" gives two events, not yet open and available, and
        // the core then asks for categories with 4003.
        reply(4002, map(available, "serviceState", "0"));
        assertEquals(Arrays.asList("opened:false", "available:true"), events.seen);

        assertEquals(new Uint32(4003), last().request.getMinType());
        PacketWriter categories = new PacketWriter();
        // A zero status and then 3; that 3 comes back as the category id of the discount request
        // below.
        categories.writeUint32(new Uint32(0));
        categories.writeUint32(new Uint32(3));
        MarshallHelper.marshallList(categories, Arrays.asList(category(1, "唱歌", 0), category(2, "王者荣耀", 0)));
        reply(4004, map(categories, "new", "0"));
        assertFalse(core.isAutoDispatch());

        // Category 1 in service and 2 not: the discount request flips each flag, so inService 1 is
        // sent as 0 and 0 as 1.
        core.updateCategories(Arrays.asList(category(1, "唱歌", 1), category(2, "王者荣耀", 0)));
        CategoryDiscountRequest discount = (CategoryDiscountRequest) last().request;
        assertEquals(new Uint32(3), discount.categoryId);
        assertEquals(new Uint32(0), discount.statusMap.get(new Uint32(1)));
        assertEquals(new Uint32(1), discount.statusMap.get(new Uint32(2)));
        // A zero result here makes the core send the 4007 start request, listing both categories
        // (count 2, ids 1 and 2), not only the one in service.
        reply(1004, map(body(0), "k", "v"));

        PacketReader start = new PacketReader(last().body);
        assertEquals(new Uint32(4007), last().request.getMinType());
        assertEquals(2, start.readInt());
        assertEquals(1, start.readInt());
        assertEquals(2, start.readInt());
        // A zero result opens the service, fires opened:true as the third event and sends 4014,
        // whose body starts with the anchor id.
        reply(4008, body(0));
        assertTrue(core.isServiceOpened());
        assertEquals("opened:true", events.seen.get(2));
        assertEquals(new Uint32(4014), last().request.getMinType());
        assertEquals(ANCHOR, new PacketReader(last().body).readInt());

        // Stopping sends 4012; a zero 4013 result closes the service and fires opened:false as the
        // fourth event.
        core.stopService(null);
        assertEquals(new Uint32(4012), last().request.getMinType());
        reply(4013, body(0));
        assertFalse(core.isServiceOpened());
        assertEquals("opened:false", events.seen.get(3));
    }

    @Test
    public void anOfferReachesAcceptGrabAndRejectAndTheAnswerIsSent() {
        TimeElapseMessageManager panel = TimeElapseMessageManager.INSTANCE;
        // Orders 11, 12 and 13, each with 30 seconds left, queue in push order.
        for (long order = 11; order <= 13; order++) {
            EntChannel.push(7114, 4027, offer(order, 30));
        }
        List<ITimeElapse> offers = panel.offers();
        assertEquals(3, offers.size());

        // Action code expected per offer: accept sends 1, rob sends 2, reject sends 0.
        int[] actions = {1, 2, 0};
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                panel.accept(offers.get(i));
            } else if (i == 1) {
                panel.rob(offers.get(i));
            } else {
                panel.reject(offers.get(i));
            }
            // Each answer is an order action body: order id, user 200 taken from the offer, then
            // the action code.
            PacketReader sent = new PacketReader(last().body);
            assertEquals(11 + i, sent.readLong());
            assertEquals(200, sent.readInt());
            assertEquals(actions[i], sent.readInt());
            // A success reply of zero result, empty string, zero and an empty map; each answer is
            // replied to before the next offer is handled, because reply targets last().
            PacketWriter ok = new PacketWriter();
            ok.writeUint32(new Uint32(0));
            ok.writeString("");
            ok.writeUint32(new Uint32(0));
            reply(4017, map(ok));
        }
        // Each success fires a plain completion and one with order id and game name; the rob also
        // shows a tip before its completion events.
        assertEquals(Arrays.asList("done:1", "done:1,11,王者荣耀", "tip:抢单成功，等待用户确认", "done:2",
                "done:2,12,王者荣耀", "done:0", "done:0,13,王者荣耀"), events.seen);
        assertTrue(panel.offers().isEmpty());
    }

    @Test
    public void aFailedOrderActionTellsNobody() {
        EntChannel.push(7114, 4027, offer(11, 30));
        TimeElapseMessageManager.INSTANCE.accept(TimeElapseMessageManager.INSTANCE.offers().get(0));
        PacketWriter failed = new PacketWriter();
        failed.writeUint32(new Uint32(5));
        // The reply carries only a nonzero result, 5, and no tip or completion event follows.
        reply(4017, failed);
        assertTrue(events.seen.isEmpty());
    }

    @Test
    public void offersCountDownAndAreNotQueuedWhileServing() {
        TimeElapseMessageManager panel = TimeElapseMessageManager.INSTANCE;
        // An offer with 2 seconds left: after one idle second 1 remains, after the second the
        // offer is gone.
        EntChannel.push(7114, 4027, offer(11, 2));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, panel.remainingSeconds(panel.offers().get(0)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(panel.offers().isEmpty());

        // Action 4 for that order puts the anchor into serving, after which a new 4027 offer is
        // not queued.
        guestAction(11, 4, "王者荣耀");
        assertTrue(core.isServingGuest());
        EntChannel.push(7114, 4027, offer(12, 30));
        assertTrue(panel.offers().isEmpty());
    }

    @Test
    public void aGuestsChoiceTellsTheAnchorAndTheFiveMinuteReminderRuns() {
        ActivityHelper.getTopActivity();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Dialogs are shown on this activity, and the channel core reports the anchor in channel
        // and on the top mic, both set before the guest choice.
        CoreFactory.registerCore(IDialogLinkManagerCore.class, () -> new DialogLinkManager(activity));
        CoreFactory.registerCore(IChannelLinkCore.class, new IChannelLinkCore() {
            public ChannelState getChannelState() {
                return ChannelState.In_Channel;
            }

            public long getCurrentTopMicId() {
                return ANCHOR;
            }
        });
        // A guest choosing order 21 fires the chosen event and makes the core send 4014.
        guestAction(21, 1, "唱歌");
        assertEquals(Collections.singletonList("chosen"), events.seen);
        assertEquals(new Uint32(4014), last().request.getMinType());

        // Five minutes on the test clock plus idling the main looper shows the reminder; clicking
        // its positive button fires done:1.
        clock.advanceTimeBy(5, TimeUnit.MINUTES);
        ShadowLooper.idleMainLooper();
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(reminder);
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("chosen", "done:1"), events.seen);

        // Another five minutes shows a second reminder, but a third interval adds none, so shown
        // dialogs stay at 2.
        clock.advanceTimeBy(5, TimeUnit.MINUTES);
        ShadowLooper.idleMainLooper();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        clock.advanceTimeBy(5, TimeUnit.MINUTES);
        ShadowLooper.idleMainLooper();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theAnchorsOrderListAndARefundAnswer() {
        // Sends the order-list query answered by the 4015 reply below.
        core.queryServiceState(ANCHOR);
        OrderDetail order = new OrderDetail();
        order.id = 31;
        order.total = "30";
        // Notice, zero result, empty tip, page 0, total 0, empty token, zero orders and an empty
        // map, the layout AnchorProtocolsTest decodes for OrderListResponse.
        PacketWriter list = new PacketWriter();
        list.writeString("本月收入30元");
        list.writeUint32(new Uint32(0));
        list.writeString("");
        list.writeInt(0);
        list.writeInt(0);
        list.writeString("");
        list.writeInt(0);
        reply(4015, map(list));
        assertEquals(Collections.singletonList("orders:本月收入30元,,0"), events.seen);

        // Accepting a refund for order 31 sends an AnchorConfirmRefundRequest with status 1.
        core.acceptOrderRequest(order);
        AnchorOrderProtocol.AnchorConfirmRefundRequest refund = (AnchorOrderProtocol.AnchorConfirmRefundRequest) last().request;
        assertEquals(31, refund.getOrderId());
        assertEquals(1, refund.getStatus());
    }

    /**
     * Builds a 4028 broadcast: 200, the anchor id and 41 as longs, the state then 3, 60 and 120 as
     * uint32, the strings "boss" and empty, and a map of any extra key, value pairs.
     */
    private static byte[] broadcast(int state, String... extras) {
        PacketWriter w = new PacketWriter();
        w.writeLong(200);
        w.writeLong(ANCHOR);
        w.writeLong(41);
        for (int value : new int[]{state, 3, 60, 120}) {
            w.writeUint32(new Uint32(value));
        }
        w.writeString("boss");
        w.writeString("");
        return map(w, extras).toBytes();
    }

    @Test
    public void aChannelBroadcastReachesClientsOnceAndTellsTheAnchor() {
        // State 0 reaches both the guest state client and the anchor; the test does not fix the
        // order of the two events, so the list is sorted before comparing.
        EntChannel.push(7114, 4028, broadcast(0));
        Collections.sort(events.seen);
        assertEquals(Arrays.asList("status:0", "tip:服务开始，请向老板及粉丝问好噢~"), events.seen);
        assertTrue(core.isServingGuest());

        events.seen.clear();
        // With sent cleared, last() below can only be a request caused by the second broadcast.
        EntChannel.sent().clear();
        // State 2 with anchorMsg in the extras: the anchor's tip is that message, serving ends,
        // and the core sends 4014.
        EntChannel.push(7114, 4028, broadcast(2, "anchorMsg", "服务结束"));
        Collections.sort(events.seen);
        assertEquals(Arrays.asList("status:2", "tip:服务结束"), events.seen);
        assertFalse(core.isServingGuest());
        assertEquals(new Uint32(4014), last().request.getMinType());
    }
}
