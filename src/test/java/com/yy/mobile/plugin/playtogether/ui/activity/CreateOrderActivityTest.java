/*
 * Tests the full-screen order page end to end. Each test rebuilds the plugin with a logged-in user
 * and a pay core holding a balance, opens the activity with intent extras, feeds coupon or
 * category replies through the channel and reads the prices and labels shown. Coupon and service
 * choices go through the page's chooser dialogs, whose lists are laid out by hand so their rows
 * can be clicked. Pressing pay must send an order request built from the anchor, the chosen
 * service and the coupon, and its reply must start the status screen and finish the page.
 */
package com.yy.mobile.plugin.playtogether.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntChannel;
import com.garvato.core.pay.IPayCore;
import com.garvato.core.pay.PayCore;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.HallExample;
import com.yy.mobile.plugin.playtogether.PlayTogetherPlugin;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.ActivityHelper;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.GuestOrderProtocols;
import com.yy.mobile.plugin.playtogether.core.Wire;
import com.yy.mobile.plugin.playtogether.core.data.HallProtocols;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The full-screen order page: an anchor's services with a coupon picked from the list, and the quick order. */
@RunWith(RobolectricTestRunner.class)
public class CreateOrderActivityTest {
    /**
     * Replaces the computation scheduler; no test advances it, so any delayed computation work
     * stays pending.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Writes one coupon record: the id as a long, the name "c" plus the id, then fixed fields
     * around the price, which is in hundredths of a Y币 (500 shows as 5).
     */
    private static void coupon(PacketWriter w, long id, int price) {
        w.writeLong(id);
        w.writeString("c" + id);
        w.writeInt(1);
        w.writeString("");
        w.writeInt(price);
        w.writeLong(4000000000L);
        w.writeInt(0);
    }

    private static EntChannel.Sent last() {
        return EntChannel.sent().get(EntChannel.sent().size() - 1);
    }

    private static TextView text(CreateOrderActivity page, int id) {
        return page.findViewById(id);
    }

    /** The start with a signed-in user who holds 1000 Y币, then the order page opened with these extras. */
    private static CreateOrderActivity open(Intent intent) {
        // Every test calls open, so the full start happens once per page and not in setUp.
        ICoreManagerBase.appContext = RuntimeEnvironment.getApplication();
        ICoreManagerBase.reset();
        EntChannel.sent().clear();
        PayCore pay = new PayCore();
        pay.setBalance(100000);
        // The pay core and its balance are registered, and the user logged in, before the plugin
        // starts.
        CoreFactory.registerCore(IPayCore.class, pay);
        LoginUtil.login(100);
        PlayTogetherPlugin.start();
        ActivityHelper.getTopActivity();
        // setClass points the caller's intent at the order page, and setup takes the activity
        // through create, start and resume.
        return Robolectric.buildActivity(CreateOrderActivity.class, intent.setClass(RuntimeEnvironment.getApplication(),
                CreateOrderActivity.class)).setup().get();
    }

    /** Anchor Ann's page: services sing (12 Y币 a round, shown first) and chat (20 Y币). */
    private static CreateOrderActivity openAnnsPage() {
        // Prices are in hundredths: sing's discountPrice 1200 shows as 12 and chat's 2000 as 20.
        // Sing also has a charge of 1500, but the totals checked below start from 1200.
        return open(new Intent()
                .putExtra("userInfo", "{\"uid\":\"77\",\"name\":\"Ann\",\"sex\":\"0\",\"age\":20}")
                .putExtra("serviceInfo", "{\"list\":[{\"id\":5,\"name\":\"sing\",\"charge\":1500,"
                        + "\"discountPrice\":1200,\"uint\":\"局\",\"duration\":1800},"
                        + "{\"id\":6,\"name\":\"chat\",\"discountPrice\":2000,\"uint\":\"局\"}]}"));
    }

    /** The server's usable coupons: 55 (5 Y币, picked) and 57 (3 Y币). */
    private static void usableCoupons() {
        PacketWriter w = new PacketWriter();
        // Result 0, then the picked coupon on its own, then a count of 2 and both usable coupons,
        // then two trailing zeros.
        w.writeInt(0);
        coupon(w, 55, 500);
        w.writeInt(2);
        coupon(w, 55, 500);
        coupon(w, 57, 300);
        w.writeInt(0);
        w.writeInt(0);
        // Answers the page's coupon request, the last one sent, with max type 7117 and min type
        // 5052.
        EntChannel.reply(last().request, 7117, 5052, w.toBytes());
    }

    /** Taps the row, then the item at position in the list of the chooser it opens. */
    private static void choose(CreateOrderActivity page, int row, int list, int position) {
        page.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        // The chooser dialog is found by an empty tag.
        DialogFragment chooser = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("");
        RecyclerView items = chooser.getView().findViewById(list);
        // A RecyclerView creates no child views until it is measured and laid out, so without
        // these two calls getChildAt returns null.
        items.measure(0, 0);
        items.layout(0, 0, 480, 800);
        items.getChildAt(position).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theAnchorsServiceIsOrderedWithThePickedCouponAndTheReplyOpensTheStatusScreen() {
        CreateOrderActivity page = openAnnsPage();
        assertEquals("Ann", text(page, R.id.tv_nick_name).getText().toString());
        assertEquals("♀20", text(page, R.id.userview_sexandage).getText().toString());
        assertEquals("sing", text(page, R.id.tv_order_type).getText().toString());

        usableCoupons();
        // 12 for sing minus 5 for the picked coupon gives 7.0.
        assertEquals("7.0", text(page, R.id.tv_total_price_count).getText().toString());

        choose(page, R.id.rl_play_together_coupon, R.id.rv_coupon_list, 1);
        // Row 1 is coupon 57 at 300, so the label uses its name and the total becomes 12 - 3 =
        // 9.0.
        assertEquals("c57 抵扣 3 Y币", text(page, R.id.tv_coupon_status).getText().toString());
        assertEquals("9.0", text(page, R.id.tv_total_price_count).getText().toString());

        page.findViewById(R.id.btn_order_pay).performClick();
        GuestOrderProtocols.OrderReqProtocol order = (GuestOrderProtocols.OrderReqProtocol) last().request;
        // The aid 77 comes from the uid in userInfo, category 5 from the sing service's id, and
        // coupon 57 from the chooser.
        assertEquals(77, order.orderReq.aid.intValue());
        assertEquals(5, order.orderReq.categoryId);
        assertEquals(57, order.orderReq.getCouponId());
        PacketWriter rsp = new PacketWriter();
        // Reply: result 0, an empty message, order id 902, then 60 and 1; the status screen is
        // expected to receive order_type 1.
        rsp.writeUint32(new Uint32(0));
        rsp.writeString("");
        rsp.writeLong(902);
        rsp.writeUint32(new Uint32(60));
        rsp.writeUint32(new Uint32(1));
        EntChannel.reply(order, 7114, 4010, rsp.toBytes());
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(page).getNextStartedActivity().getIntExtra("order_type", -1));
        // The page finishes itself after starting the status screen.
        assertTrue(page.isFinishing());
    }

    @Test
    public void anotherServiceIsPricedWithoutTheCouponPickedForTheFirst() {
        CreateOrderActivity page = openAnnsPage();
        usableCoupons();
        assertEquals("7.0", text(page, R.id.tv_total_price_count).getText().toString());

        // Row 1 of the type list is chat; its total is the full 20.0, so coupon 55, picked for
        // sing, is not applied.
        choose(page, R.id.rl_play_together_type, R.id.rv_type, 1);
        assertEquals("chat", text(page, R.id.tv_order_type).getText().toString());
        assertEquals("20.0", text(page, R.id.tv_total_price_count).getText().toString());
    }

    @Test
    public void aQuickOrderTappedBeforeTheCategoriesArriveIsSentOnceTheyHave() {
        CreateOrderActivity page = open(new Intent().putExtra(CreateOrderActivity.EXTRA_IS_FROM_FAST_CREATE, true));
        // This first tap comes before any categories have arrived.
        page.findViewById(R.id.btn_order_pay).performClick();
        ShadowLooper.idleMainLooper();
        PacketWriter w = new PacketWriter();
        // Result 0, one category with id 3, then a trailing 0, sent as the reply to the hall's
        // banner request.
        w.writeInt(0);
        w.writeInt(1);
        Wire.category(w, 3, "唱歌");
        w.writeInt(0);
        EntChannel.reply(HallExample.last(HallProtocols.BannerRequest.class), 7115, 2002, w.toBytes());
        assertEquals("唱歌", text(page, R.id.tv_order_type).getText().toString());

        page.findViewById(R.id.btn_order_pay).performClick();
        ShadowLooper.idleMainLooper();
        // The second tap sends a quick order carrying the received category 3, not a full order
        // request.
        assertTrue(last().request instanceof GuestOrderProtocols.OrderQuickProtocol);
        assertEquals(3, ((GuestOrderProtocols.OrderQuickProtocol) last().request).quickOrder.categoryId);
    }
}
