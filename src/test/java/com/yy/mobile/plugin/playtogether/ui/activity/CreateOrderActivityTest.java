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
import com.yy.mobile.plugin.playtogether.PlayTogetherPlugin;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.ActivityHelper;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.GuestOrderProtocols;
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

/** The full-screen order page of an anchor, with a coupon picked from the list. */
@RunWith(RobolectricTestRunner.class)
public class CreateOrderActivityTest {
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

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

    @Test
    public void theAnchorsServiceIsOrderedWithThePickedCouponAndTheReplyOpensTheStatusScreen() {
        ICoreManagerBase.appContext = RuntimeEnvironment.getApplication();
        ICoreManagerBase.reset();
        EntChannel.sent().clear();
        PayCore pay = new PayCore();
        pay.setBalance(100000);
        CoreFactory.registerCore(IPayCore.class, pay);
        LoginUtil.login(100);
        PlayTogetherPlugin.start();
        ActivityHelper.getTopActivity();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateOrderActivity.class)
                .putExtra("userInfo", "{\"uid\":\"77\",\"name\":\"Ann\",\"sex\":\"0\",\"age\":20}")
                .putExtra("serviceInfo", "{\"list\":[{\"id\":5,\"name\":\"sing\",\"charge\":1500,"
                        + "\"discountPrice\":1200,\"uint\":\"局\",\"duration\":1800},{\"id\":6,\"name\":\"chat\"}]}");
        CreateOrderActivity page = Robolectric.buildActivity(CreateOrderActivity.class, intent).setup().get();
        assertEquals("Ann", text(page, R.id.tv_nick_name).getText().toString());
        assertEquals("♀20", text(page, R.id.userview_sexandage).getText().toString());
        assertEquals("sing", text(page, R.id.tv_order_type).getText().toString());

        PacketWriter w = new PacketWriter();
        w.writeInt(0);
        coupon(w, 55, 500);
        w.writeInt(2);
        coupon(w, 55, 500);
        coupon(w, 57, 300);
        w.writeInt(0);
        w.writeInt(0);
        EntChannel.reply(last().request, 7117, 5052, w.toBytes());
        assertEquals("7.0", text(page, R.id.tv_total_price_count).getText().toString());

        page.findViewById(R.id.rl_play_together_coupon).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment chooser = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("");
        RecyclerView coupons = chooser.getView().findViewById(R.id.rv_coupon_list);
        coupons.measure(0, 0);
        coupons.layout(0, 0, 480, 800);
        coupons.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("c57 抵扣 3 Y币", text(page, R.id.tv_coupon_status).getText().toString());
        assertEquals("9.0", text(page, R.id.tv_total_price_count).getText().toString());

        page.findViewById(R.id.btn_order_pay).performClick();
        GuestOrderProtocols.OrderReqProtocol order = (GuestOrderProtocols.OrderReqProtocol) last().request;
        assertEquals(77, order.orderReq.aid.intValue());
        assertEquals(5, order.orderReq.categoryId);
        assertEquals(57, order.orderReq.getCouponId());
        PacketWriter rsp = new PacketWriter();
        rsp.writeUint32(new Uint32(0));
        rsp.writeString("");
        rsp.writeLong(902);
        rsp.writeUint32(new Uint32(60));
        rsp.writeUint32(new Uint32(1));
        EntChannel.reply(order, 7114, 4010, rsp.toBytes());
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(page).getNextStartedActivity().getIntExtra("order_type", -1));
        assertTrue(page.isFinishing());
    }
}
