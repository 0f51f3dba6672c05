/*
 * Exercises the order popup that OrderPopupUtils opens, both the hall's quick order and the live
 * room's order to the anchor on mic. Before each test, setUp resets the core manager, clears
 * EntChannel's log of sent requests and registers a PayCore, a RecordingNavigation and a Room
 * client for wait events. It also logs in user 100 and starts the plugin. Each test plays the
 * server by writing a reply packet with PacketWriter and answering the most recent sent request
 * through EntChannel.reply. It then checks the popup's views, the protocol objects sent, the
 * activities started and the navigations recorded.
 */
package com.yy.mobile.plugin.playtogether.ui.popupwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.ent.EntChannel;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.pay.IPayCore;
import com.garvato.core.pay.PayCore;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateClient;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.PlayTogetherPlugin;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.OrderPopupUtils;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.GuestOrderProtocols;
import com.yy.mobile.plugin.playtogether.core.Wire;
import com.yy.mobile.plugin.playtogether.ui.activity.CreateOrderStatusActivity;
import com.yy.mobile.plugin.playtogether.ui.activity.ServiceMessageActivity;
import com.yy.mobile.ui.widget.SimpleRightTextTitleBar;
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

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The order popup of the hall (quick order) and of the live room (the room's anchor). */
@RunWith(RobolectricTestRunner.class)
public class CreateOrderPopupTest {
    /**
     * setUp puts this scheduler in place of RxJava's computation scheduler, so timed work
     * scheduled there runs only when the test moves the clock.
     */
    private final TestScheduler clock = new TestScheduler();
    /**
     * The balance the popup checks before paying; tests that never call setBalance exercise the
     * recharge prompt.
     */
    private final PayCore pay = new PayCore();
    /**
     * Records navigation targets; the recharge test expects exactly one visit, "recharge".
     */
    private final RecordingNavigation navigation = new RecordingNavigation();
    /**
     * Durations delivered to Room; the room order test expects the 60 that orderRsp writes.
     */
    private final List<Object> waits = new ArrayList<>();
    private FragmentActivity activity;

    /**
     * Non-static, so its handler can add to this test's waits; setUp adds an instance as a core
     * client so the event reaches it.
     */
    public class Room {
        @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
        public void notifyUserWaitAnchorAcceptOrder(int duration) {
            waits.add(duration);
        }
    }

    @Before
    public void setUp() {
        // Every lookup of the computation scheduler now returns clock; tearDown resets
        // RxJavaPlugins so later tests get real schedulers again.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        ICoreManagerBase.appContext = RuntimeEnvironment.getApplication();
        // Clears cores and clients left over from earlier tests; it runs before the registrations
        // below so they are not wiped.
        ICoreManagerBase.reset();
        // Clearing the log means last() and size-based counts only see requests made by the
        // current test.
        EntChannel.sent().clear();
        CoreFactory.registerCore(IPayCore.class, pay);
        CoreApiManager.getInstance().registerApi(NavigationUtilApi.class, navigation);
        LoginUtil.login(100);
        PlayTogetherPlugin.start();
        ICoreManagerBase.addClient(new Room());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Returns the newest entry in the sent log; this throws when nothing has been sent yet.
     */
    private static EntChannel.Sent last() {
        return EntChannel.sent().get(EntChannel.sent().size() - 1);
    }

    /**
     * Idles the looper so the popup's show transaction commits, then takes the first fragment,
     * which assumes the popup is the only fragment added so far.
     */
    private View popup() {
        ShadowLooper.idleMainLooper();
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        return popup.getView();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The hall's category list: the first one is chosen. */
    private static void replyCategories(int... ids) {
        // Writes a 0, the category count, one Wire.category per id named "game" plus the id, and a
        // trailing 0, then sends it as reply 7115/2002. With no ids the count is 0 and no category
        // exists to choose.
        PacketWriter w = new PacketWriter();
        w.writeInt(0);
        w.writeInt(ids.length);
        for (int id : ids) {
            Wire.category(w, id, "game" + id);
        }
        w.writeInt(0);
        EntChannel.reply(last().request, 7115, 2002, w.toBytes());
    }

    /** The usable coupons of the chosen category: coupon 55 worth 5 Y coins, the best one. */
    private static void replyCoupon() {
        // Writes a leading 0, then the same coupon twice (id 55, name "new", 500, which the popup
        // shows as 5 Y币), with an extra 1 before the second copy, then two 0s. It is sent as reply
        // 7117/5052 to the coupon request.
        PacketWriter w = new PacketWriter();
        w.writeInt(0);
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                w.writeInt(1);
            }
            w.writeLong(55);
            w.writeString("new");
            w.writeInt(1);
            w.writeString("");
            w.writeInt(500);
            w.writeLong(4000000000L);
            w.writeInt(0);
        }
        w.writeInt(0);
        w.writeInt(0);
        EntChannel.reply(last().request, 7117, 5052, w.toBytes());
    }

    /**
     * The order answer: result, the text "busy", the order id, 60 and 5. In the room test the 60
     * comes back as the wait duration the Room client records.
     */
    private static byte[] orderRsp(int result, long orderId) {
        PacketWriter w = new PacketWriter();
        w.writeUint32(new Uint32(result));
        w.writeString("busy");
        w.writeLong(orderId);
        w.writeUint32(new Uint32(60));
        w.writeUint32(new Uint32(5));
        return w.toBytes();
    }

    @Test
    public void quickOrderFromTheHallGoesOutWithTheChoicesAndItsReplyOpensTheStatusScreen() {
        // A large balance keeps the popup from switching to the recharge prompt.
        pay.setBalance(100000);
        OrderPopupUtils.showCreateOrderPopupOnTop(activity);
        View view = popup();
        replyCategories(3, 4);
        // Receiving categories makes the popup ask for coupons with min type 5051, which
        // replyCoupon answers.
        assertEquals(new Uint32(5051), last().request.getMinType());
        replyCoupon();
        TextView coupon = view.findViewById(R.id.tv_coupon_status);
        assertEquals("new 抵扣 5 Y币", coupon.getText().toString());

        RadioGroup sex = view.findViewById(R.id.choose_sex_view);
        // Picks the second sex button, which the sent order carries as sex 0.
        sex.getChildAt(1).performClick();
        // One tap on add raises the count to 2, and the Y coin total then reads "4.0".
        click(view, R.id.iv_add_count);
        assertEquals("4.0", ((TextView) view.findViewById(R.id.tv_y_coin_count)).getText().toString());
        click(view, R.id.tv_pay_button);

        // The pay click sends a quick order built from the choices: category 3 (the first listed),
        // sex 0, number 2 and coupon 55.
        GuestOrderProtocols.OrderQuickProtocol sent = (GuestOrderProtocols.OrderQuickProtocol) last().request;
        assertEquals(3, sent.quickOrder.categoryId);
        assertEquals(0, sent.quickOrder.sex);
        assertEquals(2, sent.quickOrder.number);
        assertEquals(55, sent.quickOrder.getCouponId());

        // A result of 0 for order 900 makes the popup start CreateOrderStatusActivity with
        // order_type 0 and remove itself from the fragment manager.
        EntChannel.reply(sent, 7114, 4010, orderRsp(0, 900));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateOrderStatusActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("order_type", -1));
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    /** The coupon line taken out of the popup's layout and put back still shows the category's coupon. */
    @Test
    public void theCouponLinePutBackStillShowsTheCoupon() {
        OrderPopupUtils.showCreateOrderPopupOnTop(activity);
        View view = popup();
        // The coupon line is detached and reattached at its old index before any reply arrives, so
        // the coupon text must reach the view that is in the layout at reply time.
        View line = view.findViewById(R.id.coupon_status_view);
        ViewGroup parent = (ViewGroup) line.getParent();
        int index = parent.indexOfChild(line);
        parent.removeView(line);
        parent.addView(line, index);
        replyCategories(3, 4);
        replyCoupon();
        assertEquals("new 抵扣 5 Y币", ((TextView) view.findViewById(R.id.tv_coupon_status)).getText().toString());
    }

    @Test
    public void withTheUnpaidBalanceTheRechargePromptShowsAndNothingIsSent() {
        OrderPopupUtils.showCreateOrderPopupOnTop(activity);
        View view = popup();
        replyCategories(3);
        // Counting sent requests before the click lets the equality check below prove that the pay
        // click sent nothing.
        int sent = EntChannel.sent().size();
        click(view, R.id.tv_pay_button);

        assertEquals(sent, EntChannel.sent().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("余额不足，请先充值", shadowOf(dialog).getMessage().toString());
        // The positive button of the recharge prompt is expected to navigate to "recharge".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("recharge"), navigation.visits);
    }

    @Test
    public void withoutACategoryPayIsRefusedAndTheChooserPicksAnother() {
        pay.setBalance(100000);
        OrderPopupUtils.showCreateOrderPopupOnTop(activity);
        View view = popup();
        // An empty category list leaves nothing chosen, so the pay click below is expected to send
        // nothing.
        replyCategories();
        int sent = EntChannel.sent().size();
        click(view, R.id.tv_pay_button);
        assertEquals(sent, EntChannel.sent().size());

        // Tapping the type row opens the category chooser, which asks again; that request is
        // answered with categories 3 and 4.
        click(view, R.id.rl_play_together_type);
        replyCategories(3, 4);
        // The chooser is added under the empty tag, so it is looked up by "".
        DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        RecyclerView types = chooser.getView().findViewById(R.id.rv_type);
        // Measuring and laying out at 480x800 makes the RecyclerView create its row views; without
        // this, getChildAt would return null.
        types.measure(0, 0);
        types.layout(0, 0, 480, 800);
        // The second row is category 4, which the next quick order must carry.
        types.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        click(view, R.id.tv_pay_button);
        assertEquals(4, ((GuestOrderProtocols.OrderQuickProtocol) last().request).quickOrder.categoryId);
    }

    @Test
    public void theRoomsAnchorIsAskedForItsCategoriesAndOrderedWithTheRemark() {
        // The stub channel core reports 77 as the user on top mic, and the room popup orders from
        // that user; the channel state is left null.
        CoreFactory.registerCore(IChannelLinkCore.class, new IChannelLinkCore() {
            public com.garvato.core.channel.ChannelState getChannelState() {
                return null;
            }

            public long getCurrentTopMicId() {
                return 77;
            }
        });
        pay.setBalance(100000);
        // The room variant first asks the anchor's categories with min type 1009. The 1010 reply
        // carries a 0, one category 5 "sing", anchor 77 and then zero or empty fields.
        OrderPopupUtils.showCreateOrderPopup(activity);
        View view = popup();
        IEntProtocol ask = last().request;
        assertEquals(new Uint32(1009), ask.getMinType());
        PacketWriter w = new PacketWriter();
        w.writeUint32(new Uint32(0));
        w.writeInt(1);
        Wire.category(w, 5, "sing");
        w.writeUint32(new Uint32(77));
        w.writeUint32(new Uint32(0));
        w.writeUint32(new Uint32(0));
        w.writeString("");
        w.writeString("");
        w.writeUint32(new Uint32(0));
        w.writeInt(0);
        w.writeInt(0);
        EntChannel.reply(ask, 7114, 1010, w.toBytes());
        assertEquals("sing", ((TextView) view.findViewById(R.id.tv_order_type)).getText().toString());

        // The remark button starts ServiceMessageActivity; the test builds that page from the
        // recorded intent, types "mic on" and taps the title bar's third child.
        click(view, R.id.iv_service_message);
        Intent remark = shadowOf(activity).getNextStartedActivity();
        ServiceMessageActivity page = Robolectric.buildActivity(ServiceMessageActivity.class, remark).setup().get();
        ((TextView) page.findViewById(R.id.et_service_message)).setText("mic on");
        SimpleRightTextTitleBar bar = page.findViewById(R.id.service_message_title_bar);
        bar.getChildAt(2).performClick();
        assertTrue(page.isFinishing());
        // Once the page closes, the popup's remark status reads "已填写" and the typed text goes into
        // the next order.
        assertEquals("已填写", ((TextView) view.findViewById(R.id.tv_service_status)).getText().toString());

        click(view, R.id.tv_pay_button);
        // The room order goes out as OrderReqProtocol carrying anchor 77, category 5 and the
        // remark.
        GuestOrderProtocols.OrderReqProtocol order = (GuestOrderProtocols.OrderReqProtocol) last().request;
        assertEquals(77, order.orderReq.aid.intValue());
        assertEquals(5, order.orderReq.categoryId);
        assertEquals("mic on", order.orderReq.request);
        EntChannel.reply(order, 7114, 4010, orderRsp(0, 901));
        ShadowLooper.idleMainLooper();
        // A successful room order notifies the wait duration 60 to clients and starts no activity,
        // unlike the hall's quick order.
        assertEquals(List.of(60), waits);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
