/*
 * Drives the paid-order status screen under Robolectric, with RxJava's computation scheduler
 * replaced by a TestScheduler so that countdowns move only when tick advances virtual time. Each
 * test opens the screen through one of its two static starters, then builds the status activity
 * from the Intent those starters issue. Server traffic goes through EntChannel: requests the
 * screen sends are read back from EntChannel.sent(), and replies and pushes are written field by
 * field with PacketWriter. setUp registers the config core, dialog core, recording navigation and
 * the logged-in user before open runs, and tearDown resets RxJava's hooks so the virtual clock
 * does not carry over to other tests.
 */
package com.yy.mobile.plugin.playtogether.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.config.ConfigCore;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.ent.EntChannel;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.PlayTogetherPlugin;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.GuestOrderProtocols;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderQuickProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderReqProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderRspProto;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.yy.mobile.ylink.bridge.coreapi.RecordingNavigation;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

/** The status screen of a paid order: radar, anchors who answer, cancel, switch to a quick order. */
@RunWith(RobolectricTestRunner.class)
public class CreateOrderStatusActivityTest {
    /**
     * Virtual time for every computation-scheduler timer the screen starts; nothing on it fires
     * until tick advances it.
     */
    private final TestScheduler clock = new TestScheduler();
    private final RecordingNavigation navigation = new RecordingNavigation();
    private final ConfigCore config = new ConfigCore();
    /**
     * Set by open. The dialog-core factory registered in setUp reads this field each time it is
     * invoked, so it gets the opened activity rather than the null the field holds during setUp.
     */
    private FragmentActivity screen;

    @Before
    public void setUp() {
        // The computation hook routes timers to the virtual clock, and the io hook makes io work
        // run at once on the calling thread, so replies are handled synchronously.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        ICoreManagerBase.appContext = RuntimeEnvironment.getApplication();
        ICoreManagerBase.reset();
        // Clearing the sent log means last() can only return requests made during this test.
        EntChannel.sent().clear();
        CoreFactory.registerCore(IConfigCore.class, config);
        CoreFactory.registerCore(IDialogLinkManagerCore.class, () -> new DialogLinkManager(screen));
        CoreApiManager.getInstance().registerApi(NavigationUtilApi.class, navigation);
        LoginUtil.login(100);
        PlayTogetherPlugin.start();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Gives a 900-order reply with number 3, which is the anchor count the radar is expected to
     * show in the countdown test.
     */
    private static OrderRspProto rsp(long orderId) {
        OrderRspProto rsp = new OrderRspProto();
        rsp.orderId = orderId;
        rsp.duration = 5;
        rsp.number = 3;
        return rsp;
    }

    /** Starts the status screen as the given starter would, and shows it. */
    private void open(boolean quick) {
        // A throwaway source activity; its shadow records the Intent that the starter fires.
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        if (quick) {
            OrderQuickProto req = new OrderQuickProto();
            req.name = "sing";
            req.number = 2;
            CreateOrderStatusActivity.startQuickStatus(from, req, rsp(900));
        } else {
            OrderReqProto req = new OrderReqProto();
            req.categoryId = 6;
            req.name = "sing";
            // Category 6 and coupon 55 are set here so the quick-order switch test can check that
            // both values are carried over.
            req.setCoupon(55);
            CreateOrderStatusActivity.startAppointStatus(from, req, rsp(900));
        }
        // The starters only fire an Intent, so the test builds the status activity from the
        // captured Intent itself.
        Intent intent = shadowOf(from).getNextStartedActivity();
        screen = Robolectric.buildActivity(CreateOrderStatusActivity.class, intent).setup().get();
        // Drains work queued on the main looper during setup so the first assertions see a settled
        // screen.
        ShadowLooper.idleMainLooper();
    }

    private void tick(int seconds) {
        // Advancing the clock first lets due timers fire, and idling the main looper afterwards
        // runs any main-thread work they queued before the caller asserts.
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    private static EntChannel.Sent last() {
        // Throws IndexOutOfBoundsException when nothing was sent, since get(-1) is out of range.
        return EntChannel.sent().get(EntChannel.sent().size() - 1);
    }

    /**
     * Answers the latest request with the given result code; the fields must be written in the
     * reader's order. The two longs 11 and 12 come back as the recorded visit "channel 11/12"
     * after a successful pick.
     */
    private static void replyAction(int result) {
        PacketWriter w = new PacketWriter();
        w.writeInt(result);
        w.writeString("");
        w.writeInt(0);
        w.writeLong(11);
        w.writeLong(12);
        w.writeInt(0);
        // Replies to last().request, so call it right after the click that sent the request being
        // answered.
        EntChannel.reply(last().request, 7114, 4022, w.toBytes());
        ShadowLooper.idleMainLooper();
    }

    /** The server's order-detail push for order 900: Ann (flags 77) answers with that status. */
    private static void orderDetail(int status, long sid, long ssid) {
        PacketWriter w = new PacketWriter();
        w.writeLong(900);
        w.writeUint32(new Uint32(status));
        w.writeUint32(new Uint32(77));
        w.writeLong(sid);
        w.writeLong(ssid);
        w.writeString("Ann");
        w.writeString("http://a/1.png");
        w.writeUint32(new Uint32(3));
        w.writeInt(0);
        w.writeUint32(new Uint32(0));
        w.writeUint32(new Uint32(30));
        w.writeInt(0);
        // A push, not a reply, so it needs no request; sid and ssid become the channel the
        // accepted-appointment test expects, and the third field (77) comes back as the flags of
        // the pick request.
        EntChannel.push(7114, 4026, w.toBytes());
    }

    /** The first view showing text, or null. */
    private static View find(View root, String text) {
        // Only views currently shown can match, so a hidden view with the same text is skipped;
        // the search is depth-first and returns the first match in child order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void click(String text) {
        // Throws NullPointerException if no shown view carries the text.
        find(screen.getWindow().getDecorView(), text).performClick();
        ShadowLooper.idleMainLooper();
    }

    private TextView view(int id) {
        return screen.findViewById(id);
    }

    @Test
    public void theRadarCountsDownAndATimedOutQuickOrderEnds() {
        open(true);
        assertEquals("sing", view(R.id.fragment_orderstatus_type).getText().toString());
        assertEquals("3", view(R.id.fragment_orderstatus_radar_anchorcount).getText().toString());
        // After 3 virtual seconds the loading text reads 58; 3 more seconds bring up the timeout
        // dialog.
        tick(3);
        assertEquals("58", view(R.id.fragment_orderstatus_radar_loading).getText().toString());

        tick(3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("暂时没有主播接单，订单已取消", shadowOf(dialog).getMessage().toString());
        // Pressing the dialog's positive button is what finishes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theBackKeyOfTheRadarLeadsToMyOrders() {
        open(true);
        // Pressing back on the radar must start the order list and finish this screen.
        screen.onBackPressed();
        assertEquals(MyOrderListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anAnchorWhoAnswersIsListedAndPickedAfterItsPhotos() {
        open(true);
        // Status 2 with sid and ssid 0; after 2 seconds the remaining-time text is expected to
        // show 28 seconds.
        orderDetail(2, 0, 0);
        tick(2);
        assertEquals("已有主播响应，请在28秒内选择", view(R.id.fragment_orderstatus_select_lefttime).getText().toString());

        RecyclerView anchors = screen.findViewById(R.id.fragment_orderstatus_select_anchors);
        assertEquals("Ann", ((TextView) anchors.getChildAt(0).findViewById(R.id.item_orderstatus_select_anchor_name)).getText().toString());
        // Clicking the first row must send the photo request (min type 4049), which is answered
        // next with two URLs.
        anchors.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(new Uint32(4049), last().request.getMinType());
        PacketWriter photos = new PacketWriter();
        photos.writeInt(0);
        photos.writeString("");
        photos.writeInt(2);
        photos.writeString("http://a/2.png");
        photos.writeString("http://a/3.png");
        EntChannel.reply(last().request, 7114, 4050, photos.toBytes());
        // The photo dialog is the DialogFragment added with an empty tag; its pager holds 3 pages,
        // one more than the two URLs in the reply.
        View dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("")).getView();
        assertEquals(3, ((ViewPager) dialog.findViewById(R.id.dialog_orderstatus_select_viewpager)).getAdapter().getCount());
        dialog.findViewById(R.id.dialog_orderstatus_select_confirm).performClick();

        // Confirming sends a submit of type 0 carrying the flags 77 taken from the earlier push.
        GuestOrderProtocols.OrderSubmitReq pick = (GuestOrderProtocols.OrderSubmitReq) last().request;
        assertEquals(0, pick.submitInfo.type);
        assertEquals(77, pick.submitInfo.flags.intValue());
        // A zero result leads to navigation to channel 11/12, taken from replyAction's two longs,
        // and the screen finishes.
        replyAction(0);
        assertEquals(List.of("channel 11/12"), navigation.visits);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anAcceptedAppointmentLeadsToTheAnchorsChannel() {
        open(false);
        orderDetail(1, 11, 12);
        // Status 1 with channel 11/12 on an appointment; here the main looper is idled for 3
        // seconds rather than ticking the TestScheduler before the visit is recorded.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(List.of("channel 11/12"), navigation.visits);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancellingSendsTheChosenReason() {
        // The cancel reasons come from this CancelReason JSON, which is served before the screen
        // opens.
        config.serve(Map.of("CancelReason", "[{\"id\":1,\"title\":\"late\"},{\"id\":2,\"title\":\"busy\"}]"));
        open(false); // the appointment screen has no radar to load the configs first
        click("取消订单");
        ((View) find(screen.getWindow().getDecorView(), "busy").getParent()).performClick();
        click("确定取消");

        // A cancel is a submit of type 1 for order 900 whose remark is the title of the chosen
        // reason.
        GuestOrderProtocols.OrderSubmitReq cancel = (GuestOrderProtocols.OrderSubmitReq) last().request;
        assertEquals(1, cancel.submitInfo.type);
        assertEquals(900, cancel.submitInfo.orderUid);
        assertEquals("busy", cancel.submitInfo.remark);
        replyAction(0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTimedOutAppointmentIsSwitchedToAQuickOrder() {
        open(false);
        // After 6 virtual seconds the appointment has sent a request, which is answered on
        // 7115/2008 with 9 in its third int.
        tick(6);
        PacketWriter tip = new PacketWriter();
        tip.writeInt(0);
        tip.writeInt(0);
        tip.writeInt(9);
        tip.writeInt(0);
        EntChannel.reply(last().request, 7115, 2008, tip.toBytes());
        assertEquals("当前有9位主播可接单", view(R.id.switchorder_tipmsg).getText().toString());
        // One more second makes the cancel button read 20s.
        tick(1);
        assertEquals("取消（20s）", view(R.id.switchorder_cancel).getText().toString());

        // Confirming sends a quick order that copies category 6 and coupon 55 from open(false) and
        // carries sex 2.
        view(R.id.switchorder_confirm).performClick();
        GuestOrderProtocols.OrderQuickProtocol quick = (GuestOrderProtocols.OrderQuickProtocol) last().request;
        assertEquals(6, quick.quickOrder.categoryId);
        assertEquals(2, quick.quickOrder.sex);
        assertEquals(55, quick.quickOrder.getCouponId());
        PacketWriter w = new PacketWriter();
        w.writeUint32(new Uint32(0));
        w.writeString("");
        w.writeLong(901);
        w.writeUint32(new Uint32(60));
        w.writeUint32(new Uint32(4));
        // The reply's new order id 901 makes the screen start its successor with order_type 0 and
        // finish.
        EntChannel.reply(quick, 7114, 4010, w.toBytes());
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(0, next.getIntExtra("order_type", -1));
        assertTrue(screen.isFinishing());
    }
}
