/*
 * Runs the anchor's live-room screens end to end: user 7 is logged in and the stub channel core
 * places user 7 on top mic, so the user is the room's anchor. The LiveAnchorImageView button sits
 * in a DialogBaseActivity. Each test notifies onStartLive, then plays the server by answering the
 * latest sent request, or pushing unsolicited packets, with max type 7114. It then checks the
 * button's visibility and drawable, popups found by tag, the dialogs shown and the protocol
 * objects or raw bodies sent. Timed UI work runs on the TestScheduler that stands in for RxJava's
 * computation scheduler, so tests move it explicitly.
 */
package com.yy.mobile.plugin.playtogether.ui.popupwindow.anchor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.ent.EntChannel;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.mobilelive.IMobileLiveLinkClient;
import com.garvato.core.playtogether.anchor.timeelapse.TimeElapseMessageManager;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.liveapi.payone.LiveRoomFeatureCore;
import com.yy.mobile.liveapi.payone.LiveRoomFeatures;
import com.yy.mobile.plugin.playtogether.PlayTogetherPlugin;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.CategoryDiscountProtocols.CategoryDiscountRequest;
import com.yy.mobile.plugin.playtogether.core.anchor.protocol.OrderActionProtocols.OrderActionProtocol;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorOrderProtocol.AnchorConfirmRefundRequest;
import com.yy.mobile.plugin.playtogether.ui.activity.LiveAnchorImageView;
import com.yy.mobile.ui.DialogBaseActivity;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;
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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The anchor's screens in the host's live room, from the start, the server played through EntChannel. */
@RunWith(RobolectricTestRunner.class)
public class LiveAnchorScreensTest {
    /**
     * Used both as the logged-in uid and as the top mic id, which makes the current user the
     * anchor.
     */
    private static final long ANCHOR = 7;
    private final TestScheduler clock = new TestScheduler();
    private DialogBaseActivity room;
    private LiveAnchorImageView button;

    @Before
    public void setUp() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        ICoreManagerBase.appContext = RuntimeEnvironment.getApplication();
        ICoreManagerBase.reset();
        EntChannel.sent().clear();
        LoginUtil.login(ANCHOR);
        PlayTogetherPlugin.start();
        CoreFactory.registerCore(LiveRoomFeatureCore.class, new LiveRoomFeatures());
        CoreFactory.registerCore(IChannelLinkCore.class, new IChannelLinkCore() {
            public ChannelState getChannelState() {
                return ChannelState.In_Channel;
            }

            public long getCurrentTopMicId() {
                return ANCHOR;
            }
        });
        room = Robolectric.buildActivity(DialogBaseActivity.class).setup().get();
        // Dialogs opened through the dialog link core are shown by this activity, which lets
        // ShadowDialog and ShadowAlertDialog find them.
        CoreFactory.registerCore(IDialogLinkManagerCore.class, room::getDialogLinkManager);
        // The button is built after every core is registered, and setContentView plus the idle
        // lets it attach and react to the live state.
        button = new LiveAnchorImageView(room);
        room.setContentView(button);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Picks the write by boxed type: Long uses writeLong, Integer uses writeInt and anything else
     * is cast to String. A bare 0 is therefore written as an int and 0L as a long; put(w, 43L,
     * 200) writes a long and then an int, and a value of any other type fails the cast.
     */
    private static PacketWriter put(PacketWriter w, Object... fields) {
        for (Object field : fields) {
            if (field instanceof Long) {
                w.writeLong((Long) field);
            } else if (field instanceof Integer) {
                w.writeInt((Integer) field);
            } else {
                w.writeString((String) field);
            }
        }
        return w;
    }

    /**
     * Answers the newest sent request with max type 7114, the given min type and the fields
     * written by put.
     */
    private static IEntProtocol reply(int minType, Object... fields) {
        EntChannel.Sent last = EntChannel.sent().get(EntChannel.sent().size() - 1);
        return EntChannel.reply(last.request, 7114, minType, put(new PacketWriter(), fields).toBytes());
    }

    private static IEntProtocol last() {
        return EntChannel.sent().get(EntChannel.sent().size() - 1).request;
    }

    /** The live room starts: availability (serviceState 0|1), then categories 1 唱歌 and 2 王者荣耀. */
    private void liveStarts(String serviceState, int inService, String firstPlay) {
        ICoreManagerBase.notifyClients(IMobileLiveLinkClient.class, "onStartLive");
        assertEquals(new Uint32(4001), last().getMinType());
        reply(4002, 1, 1, "serviceState", serviceState);
        PacketWriter categories = put(new PacketWriter(), 0, 3, 2);
        for (int id = 1; id <= 2; id++) {
            put(categories, id, id == 1 ? "唱歌" : "王者荣耀", 0, "", "", 1800, 0, 250, "局", 0, 0, "", 0,
                    inService, 0, 0);
        }
        EntChannel.reply(last(), 7114, 4004, put(categories, 1, "new", firstPlay).toBytes());
    }

    /** The action of the order action sent last: order id, user id, then the action. */
    private static int sentAction() {
        // Reads the body of the newest request as raw bytes: it skips the long order id and the
        // int user id and returns the action int, which is 4 for a start and 0 for a rejected
        // offer.
        PacketReader sent = new PacketReader(EntChannel.sent().get(EntChannel.sent().size() - 1).body);
        sent.readLong();
        sent.readInt();
        return sent.readInt();
    }

    private void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns null once the popup has been dismissed, which the tests use to check that it closed.
     */
    private DialogFragment popup(String tag) {
        return (DialogFragment) room.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Laying out at 1000x3000 makes the ListView create its row views, since getChildAt returns
     * null for a list that has not been laid out.
     */
    private static ListView rows(View root, int id) {
        ListView list = root.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /**
     * Writes one order: long id, fixed fields with category "唱歌", the status, and then a pair
     * count equal to statusInfo.length / 2. The key-value strings and a trailing int 0 follow, so
     * the four strings used below give a count of 2.
     */
    private static void order(PacketWriter w, long id, int status, String... statusInfo) {
        put(w, id, 0, "", "", 0, 0, 9, "", "boss" + id, 0, 0, 0, 1, "唱歌", 0, "", "", 1800, 0, 250, "局", 0, 0,
                "", 0, 0, 0, 0, 1, "30", status, 0, 0L, 0L, "", 0L, 0L, 0L, 0, 0, 0, 0, 0, "", 0, statusInfo.length / 2);
        put(w, (Object[]) statusInfo).writeInt(0);
    }

    /** The orders popup asks for the anchor's orders; the server answers with orders of these statuses. */
    private View ordersPopupWith(int... statuses) {
        assertEquals(new Uint32(4014), last().getMinType());
        PacketWriter list = put(new PacketWriter(), "本月收入30元", 0, "", 0, 0, "", statuses.length);
        for (int status : statuses) {
            order(list, 30 + status, status, "refundAmount", "15", "refundReason", "不想玩了");
        }
        EntChannel.reply(last(), 7114, 4015, put(list, 0).toBytes());
        return popup("play together anchor orders").getView();
    }

    @Test
    public void onLiveStartTheButtonShowsAndTheFirstTapHelpsThenLeadsToTheCategories() {
        // Before the live starts the button stays invisible.
        assertEquals(View.INVISIBLE, button.getVisibility());
        liveStarts("0", 0, "1");
        assertEquals(View.VISIBLE, button.getVisibility());
        // With serviceState "0" the button uses the closed drawable.
        assertEquals(R.drawable.bg_anchor_play_together_closed_selector, shadowOf(button.getDrawable()).getCreatedFromResId());

        tap(button);
        View help = popup("play together anchor help").getView();
        tap(help.findViewById(R.id.btn_help_ok));
        assertNull(popup("play together anchor help"));
        // Confirming the help removes its popup, and the next dialog shown holds the plan list.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.lv_play_together_plans).isShown());
    }

    @Test
    public void aButtonMadeAfterTheLiveStartedAsksForTheServiceAndShows() {
        liveStarts("1", 1, "0");
        LiveAnchorImageView again = new LiveAnchorImageView(room);
        room.setContentView(again);
        ShadowLooper.idleMainLooper();
        assertEquals(new Uint32(4001), last().getMinType());
        reply(4002, 1, 1, "serviceState", "1");
        assertEquals(View.VISIBLE, again.getVisibility());
        assertEquals(R.drawable.bg_anchor_play_together_opened_selector, shadowOf(again.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theAnchorPicksOneCategoryThenSeveralAndStartsTakingOrders() {
        liveStarts("0", 0, "1");
        tap(button);
        tap(popup("play together anchor help").getView().findViewById(R.id.btn_help_ok));
        Dialog plans = ShadowDialog.getLatestDialog();
        ListView list = rows(plans.getWindow().getDecorView(), R.id.lv_play_together_plans);
        // Both rows are tapped, but the request carries category 2 alone, so in this round only
        // the last tap counts.
        tap(list.getChildAt(0).findViewById(R.id.rb_plan));
        tap(list.getChildAt(1).findViewById(R.id.rb_plan));
        tap(plans.findViewById(R.id.btn_start));
        assertFalse(plans.isShowing());
        assertEquals(new Uint32(2), ((CategoryDiscountRequest) last()).categoryId);
        // After the 1004 answer the code sends 4007, and the 4008 answer switches the button to
        // the opened drawable.
        reply(1004, 0, 0);
        assertEquals(new Uint32(4007), last().getMinType());
        reply(4008, 0);
        assertEquals(R.drawable.bg_anchor_play_together_opened_selector, shadowOf(button.getDrawable()).getCreatedFromResId());

        // The server stops the service; categories come back, none in service, several allowed
        liveStarts("0", 0, "0");
        tap(button);
        AlertDialog setup = ShadowAlertDialog.getLatestAlertDialog();
        // On this round the tap first brings up an alert whose positive button opens the plan
        // list.
        tap(setup.getButton(DialogInterface.BUTTON_POSITIVE));
        plans = ShadowDialog.getLatestDialog();
        list = rows(plans.getWindow().getDecorView(), R.id.lv_play_together_plans);
        tap(list.getChildAt(0).findViewById(R.id.rb_plan));
        tap(list.getChildAt(1).findViewById(R.id.rb_plan));
        tap(plans.findViewById(R.id.btn_start));
        CategoryDiscountRequest discount = (CategoryDiscountRequest) last();
        // Both categories now go out together in statusMap, each mapped to 0.
        assertEquals(new Uint32(0), discount.statusMap.get(new Uint32(1)));
        assertEquals(new Uint32(0), discount.statusMap.get(new Uint32(2)));
    }

    @Test
    public void theOrdersPopupListsOrdersStartsServingPausesAndResumes() {
        liveStarts("1", 1, "0");
        tap(button);
        tap(popup("play together anchor help").getView().findViewById(R.id.btn_help_ok));
        // Statuses 13, 14 and 17 give orders 43, 44 and 47; the header shows the earnings text and
        // both categories, and the empty view is hidden.
        View view = ordersPopupWith(13, 14, 17);
        assertEquals("本月收入30元", ((TextView) view.findViewById(R.id.tv_earning)).getText().toString());
        assertEquals("接单品类：唱歌、王者荣耀", ((TextView) view.findViewById(R.id.tv_category)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.ll_play_together_order_empty).getVisibility());
        ListView list = rows(view, R.id.lv_orders);
        assertEquals(3, list.getChildCount());
        assertEquals("已完成（待评价）", ((TextView) list.getChildAt(2).findViewById(R.id.tv_action_tip)).getText().toString());

        // Starting the first row closes the popup and sends action 4 for order 43; the 4017 answer
        // with result 0 accepts it.
        tap(list.getChildAt(0).findViewById(R.id.btn_start));
        assertNull(popup("play together anchor orders"));
        assertEquals(4, sentAction());
        assertEquals(43, ((OrderActionProtocol) last()).getOrderId());
        reply(4017, 0, "", 0, 0);
        tap(button);
        view = ordersPopupWith(13);
        TextView starting = rows(view, R.id.lv_orders).getChildAt(0).findViewById(R.id.btn_start);
        // triggerActions runs the work due on the test clock so the row's start button shows its
        // countdown state.
        clock.triggerActions();
        ShadowLooper.idleMainLooper();
        assertFalse(starting.isEnabled());
        // The countdown runs on the wall clock from the answer to the start: a slow machine may show 58s.
        assertTrue(starting.getText().toString().matches("开始5[89]s"));

        TextView service = view.findViewById(R.id.btn_start_stop);
        assertEquals("暂停接单", service.getText().toString());
        // Pausing sends 4012; after the 4013 answer an empty list shows the empty view, and the
        // same button then sends 1003.
        tap(service);
        assertEquals(new Uint32(4012), last().getMinType());
        reply(4013, 0);
        tap(button);
        view = ordersPopupWith();
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_play_together_order_empty).getVisibility());
        tap(view.findViewById(R.id.btn_start_stop));
        assertEquals(new Uint32(1003), last().getMinType());
    }

    /** The boss turns the start down while the orders are open: the order, listed again, may be started again. */
    @Test
    public void aStartTurnedDownMayBeStartedAgain() {
        liveStarts("1", 1, "0");
        tap(button);
        tap(popup("play together anchor help").getView().findViewById(R.id.btn_help_ok));
        // The start for order 43 is sent and accepted, so the reopened list shows its start button
        // disabled and counting down.
        tap(rows(ordersPopupWith(13), R.id.lv_orders).getChildAt(0).findViewById(R.id.btn_start));
        reply(4017, 0, "", 0, 0);
        tap(button);
        View view = ordersPopupWith(13);
        TextView start = rows(view, R.id.lv_orders).getChildAt(0).findViewById(R.id.btn_start);
        clock.triggerActions();
        ShadowLooper.idleMainLooper();
        assertFalse(start.isEnabled());

        // The pushed 4024 for order 43 carries action 3, which the guest test shows to be the
        // boss's refusal.
        EntChannel.push(7114, 4024, put(new PacketWriter(), 43L, 200, 3, 0, 1, "categoryName", "唱歌").toBytes());
        ShadowLooper.idleMainLooper();
        start = rows(ordersPopupWith(13), R.id.lv_orders).getChildAt(0).findViewById(R.id.btn_start);
        // Moving the clock one second runs the next scheduled tick, after which the relisted row's
        // button is enabled again with the plain text "开始".
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertTrue(start.isEnabled());
        assertEquals("开始", start.getText().toString());
    }

    @Test
    public void aRefundRowIsAgreedTo() {
        liveStarts("1", 1, "0");
        tap(button);
        tap(popup("play together anchor help").getView().findViewById(R.id.btn_help_ok));
        View view = ordersPopupWith(19);
        // Status 19 is order 49, whose row shows the refundReason text from its status info.
        TextView row = rows(view, R.id.lv_orders).getChildAt(0).findViewById(R.id.tv_description);
        assertEquals("不想玩了", row.getText().toString());
        tap(rows(view, R.id.lv_orders).getChildAt(0).findViewById(R.id.btn_accept));
        // Agreeing sends AnchorConfirmRefundRequest for order 49 with status 1.
        AnchorConfirmRefundRequest refund = (AnchorConfirmRefundRequest) last();
        assertEquals(49, refund.getOrderId());
        assertEquals(1, refund.getStatus());
    }

    @Test
    public void anOfferIsAcceptedGrabbedOrRefused() {
        TimeElapseMessageManager panel = TimeElapseMessageManager.INSTANCE;
        // Three 4027 pushes for orders 11 to 13 fill the offer list of TimeElapseMessageManager.
        for (long order = 11; order <= 13; order++) {
            EntChannel.push(7114, 4027, put(new PacketWriter(), order, 1, 30, 200, "nick", "", "王者荣耀", "", 0,
                    1500, 0, "", 0).toBytes());
        }
        panel.accept(panel.offers().get(0));
        reply(4017, 0, "", 0, 0);
        // Runs main-looper tasks due within 200 ms; the orders request that follows an accepted
        // offer is expected only after that delay.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(new Uint32(4014), last().getMinType());
        popup("play together anchor orders").dismissAllowingStateLoss();

        // The grab is answered with 4017 and result 0, which is expected to show the toast
        // "抢单成功，等待用户确认".
        panel.rob(panel.offers().get(0));
        reply(4017, 0, "", 0, 0);
        assertEquals("抢单成功，等待用户确认", ShadowToast.getTextOfLatestToast());
        // A rejected offer sends an order action whose action field is 0.
        panel.reject(panel.offers().get(0));
        assertEquals(0, sentAction());
    }

    @Test
    public void aGuestsChoiceOpensTheOrdersAndARefusalIsTold() {
        // For order 21, action 1 opens the orders popup and action 3 shows the guest_reject_start
        // alert; both are pushed in turn and each is idled.
        for (int action : new int[]{1, 3}) {
            EntChannel.push(7114, 4024, put(new PacketWriter(), 21L, 200, action, 0, 1, "categoryName", "唱歌").toBytes());
            ShadowLooper.idleMainLooper();
        }
        assertTrue(popup("play together anchor orders").getDialog().isShowing());
        assertEquals(room.getString(R.string.guest_reject_start),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
