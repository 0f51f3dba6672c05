/*
 * Exercises the hall screen and a category's anchor list through the HallExample helpers: open
 * yields the hall wired to the recording navigation, serve and halls supply hall replies, last
 * finds the newest request of a class, tick advances time and texts collects the text on screen.
 * Tests answer the hall's requests through EntChannel, then scroll, drag, click and rebuild views
 * from the back stack, checking what is drawn and which requests go out. The hall is created in a
 * field initializer, and since JUnit makes a new instance for each test method, every test starts
 * with a fresh hall.
 */
package com.yy.mobile.plugin.playtogether.ui.activity;

import static com.yy.mobile.plugin.playtogether.HallExample.halls;
import static com.yy.mobile.plugin.playtogether.HallExample.last;
import static com.yy.mobile.plugin.playtogether.HallExample.open;
import static com.yy.mobile.plugin.playtogether.HallExample.serve;
import static com.yy.mobile.plugin.playtogether.HallExample.texts;
import static com.yy.mobile.plugin.playtogether.HallExample.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvato.core.ent.EntChannel;
import com.yy.mobile.plugin.playtogether.HallExample;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.Wire;
import com.yy.mobile.plugin.playtogether.core.coupon.chestbox.ChestBoxProtocol;
import com.yy.mobile.plugin.playtogether.core.data.HallProtocols;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.ylink.bridge.coreapi.RecordingNavigation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;

/** The hall (PayoneIndexActivity) and a category's anchor list, opened as the host opens them. */
@RunWith(RobolectricTestRunner.class)
public class HallScreensTest {
    private final RecordingNavigation navigation = new RecordingNavigation();
    /**
     * Built when the test instance is created, so it exists before any test method runs.
     */
    private final PayoneIndexActivity hall = open(navigation);

    @After
    public void tearDown() {
        // Undoes the scheduler hooks the helpers install, so no test's virtual clock reaches the
        // next one.
        RxJavaPlugins.reset();
    }

    /**
     * Unlike a shown-only search, this matches hidden views too; it is depth-first and returns the
     * first match in child order.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View hallView(int id) {
        return hall.findViewById(id);
    }

    private static void click(View view) {
        // Text views inside rows are often not clickable themselves, so the loop climbs to the
        // nearest clickable ancestor where the listener sits.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theHallShowsItsRepliesAndTheFloatingButtonOnlyAtTheTop() {
        serve(12, "王者荣耀");
        // The marquee push goes out before tick so that its line is drawn by the time the texts
        // are collected.
        EntChannel.push(7115, 2006, HallExample.marquee("小明 下单了"));
        tick(5);
        String shown = texts(hall.getWindow().getDecorView()).toString();
        // The collected text is the failure message, so a failing check prints everything that was
        // shown.
        assertTrue(shown, shown.contains("王者荣耀") && shown.contains("新人专享首单优惠") && shown.contains("主播1 ♂19 陪玩1"));
        assertTrue(shown, shown.contains("小明 下单了,去围观"));
        View floating = hallView(R.id.lobby_create_order_floatview);
        assertEquals(View.VISIBLE, floating.getVisibility());

        ((RecyclerView) withText(hall.getWindow().getDecorView(), "主播1").getParent().getParent().getParent()).scrollBy(0, 3000);
        tick(0);
        assertEquals(View.GONE, floating.getVisibility());
        // The marquee's clickable line opens the channel the helper's push refers to, recorded as
        // channel 11/12.
        click(withText(hall.getWindow().getDecorView(), "小明 下单了,去围观"));
        assertEquals("[channel 11/12]", navigation.visits.toString());
    }

    @Test
    public void aRowPushedOffByTheHallsInsertIsNoLongerDrawn() {
        serve(14); // ten rows show, four wait to be inserted one every 3 s
        // 12 seconds covers the four inserts at 3 s each; afterwards every child the RecyclerView
        // holds must also be one its layout manager reports, so no row pushed off is still drawn.
        tick(12);
        RecyclerView list = (RecyclerView) withText(hall.getWindow().getDecorView(), "主播14").getParent().getParent().getParent();
        assertEquals(list.getLayoutManager().getChildCount(), list.getChildCount());
    }

    /** Once the first page has slid in, the list's animations are over and each row can be reused. */
    @Test
    public void theFirstPageEndsItsAnimations() {
        serve(14);
        // One second of main-looper time lets the first page's slide-in finish, after which every
        // row must be recyclable and the animator idle.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView list = (RecyclerView) withText(hall.getWindow().getDecorView(), "主播1").getParent().getParent().getParent();
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue("row " + i, list.getChildViewHolder(list.getChildAt(i)).isRecyclable());
        }
        assertFalse(list.getItemAnimator().isRunning());
    }

    @Test
    public void pullingRefreshesAndTheEndLoadsMore() {
        serve(12);
        RecyclerView list = (RecyclerView) withText(hall.getWindow().getDecorView(), "主播1").getParent().getParent().getParent();
        int rows = list.getAdapter().getItemCount();
        // Scrolling to the last row triggers load more; the request it sends carries time 12, and
        // two more anchors arrive in the reply.
        list.smoothScrollToPosition(rows - 1);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        HallProtocols.HallIndexRequest more = last(HallProtocols.HallIndexRequest.class);
        assertEquals(12, more.time.intValue());
        EntChannel.reply(more, 7115, 2012, halls(13, 14));
        tick(0);
        assertEquals(rows + 2, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        tick(0);
        View pull = hallView(R.id.payone_lobby_refresh_recyclerview);
        long t = SystemClock.uptimeMillis();
        // A synthetic drag of 1000 px in 50 px steps; actions 0, 2 and 1 are MotionEvent's DOWN,
        // MOVE and UP.
        for (int y = 0; y <= 1000; y += 50) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 0 ? 0 : y < 1000 ? 2 : 1, 100, 100 + y, 0)); // down, move, up
        }
        tick(0);
        // A pull-to-refresh request starts over with time 0, and the page served afterwards
        // replaces the earlier rows.
        assertEquals(0, last(HallProtocols.HallIndexRequest.class).time.intValue());
        serve(3);
        assertEquals(2 + 3, list.getAdapter().getItemCount()); // the entry, the banner, the new page
    }

    @Test
    public void theHallsViewMadeAgainFromTheBackStackAsksForItsDataAgain() {
        serve(2, "王者荣耀");
        FragmentManager pages = hall.getSupportFragmentManager();
        // Replacing the container and adding to the back stack tears down the hall's view; popping
        // back rebuilds it, which must send a new hall request.
        pages.beginTransaction().replace(R.id.payone_index_container, new Fragment()).addToBackStack(null).commit();
        tick(0);
        HallProtocols.HallIndexRequest before = last(HallProtocols.HallIndexRequest.class);
        pages.popBackStackImmediate();
        tick(0);
        assertNotSame(before, last(HallProtocols.HallIndexRequest.class));
        serve(2, "王者荣耀");
        String shown = texts(hall.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("王者荣耀") && shown.contains("主播2"));
    }

    @Test
    public void aFailedReplyShowsTheErrorAndItsRetryAsksAgain() {
        // The first hall request fails with "busy", which puts the status layout into its error
        // state with a retry button.
        EntChannel.fail(last(HallProtocols.HallIndexRequest.class), "busy");
        tick(0);
        int sent = EntChannel.sent().size();
        click(withText(hallView(R.id.lobby_status_layout), "重试"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Retry must send at least one more request, and serving it fills the status layout with
        // the anchor.
        assertTrue(EntChannel.sent().size() > sent);
        serve(1);
        assertTrue(texts(hallView(R.id.lobby_status_layout)).toString().contains("主播1"));
    }

    @Test
    public void aCategoryOpensItsAnchorListWhoseFiltersAskForTheirAnchors() {
        serve(2, "王者荣耀");
        // Clicking a category starts the anchor list, which is built from the captured Intent and
        // asks for category 1.
        click(withText(hall.getWindow().getDecorView(), "王者荣耀"));
        Intent intent = shadowOf(hall).getNextStartedActivity();
        CatalogListActivity list = Robolectric.buildActivity(CatalogListActivity.class, intent).setup().get();
        HallProtocols.HallIndexRequest request = last(HallProtocols.HallIndexRequest.class);
        assertEquals(1, request.cid.intValue());
        EntChannel.reply(request, 7115, 2012, halls(4, 4));
        tick(0);
        assertTrue(texts(list.findViewById(R.id.catalog_list_status)).toString().contains("主播4"));

        PacketWriter w = new PacketWriter(); // the settings turn the discount on: the charge filter shows
        w.writeInt(0);
        Wire.map(w, "discout", "1");
        w.writeInt(0);
        // Settings push whose map enables the discount, so the charge filter appears.
        EntChannel.push(0x1BCA, 0x3f6, w.toBytes());
        // The fourth nav-bar child opens the filter panel; choosing the two options and confirming
        // sends a request whose cid, sex and charge read 1, 0 and 2.
        list.navBar.getChildAt(3).performClick();
        View filter = list.findViewById(R.id.catalog_list_filter);
        click(withText(filter, "女生"));
        click(withText(filter, "免费"));
        click(withText(filter, "确定"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        request = last(HallProtocols.HallIndexRequest.class);
        assertEquals("1 0 2", request.cid + " " + request.sex + " " + request.charge);
        // The filtered reply replaces the list, so anchor 6 shows and anchor 4 is gone.
        EntChannel.reply(request, 7115, 2012, halls(6, 6));
        tick(0);
        String shown = texts(list.findViewById(R.id.catalog_list_status)).toString();
        assertTrue(shown, shown.contains("主播6") && !shown.contains("主播4"));
    }

    @Test
    public void theHallsChestBoxShowsAndItsCouponIsTaken() {
        serve(1);
        PacketWriter w = new PacketWriter();
        w.writeInt(0);
        w.writeInt(1);
        w.writeInt(0);
        w.writeString("送你一个宝箱");
        Wire.coupon(w, 61, "宝箱券");
        w.writeInt(0);
        // The chest-box reply carries the dialog title and a coupon with id 61.
        EntChannel.reply(last(ChestBoxProtocol.ChestBoxHallReq.class), 7117, 5102, w.toBytes());
        tick(0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("送你一个宝箱", shadowOf(dialog).getTitle().toString());
        // Accepting the dialog sends the coupon-in-hall request; its reply with id 61 leads to the
        // success toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tick(0);
        w = new PacketWriter();
        w.writeInt(0);
        w.writeInt(61);
        w.writeInt(0);
        EntChannel.reply(last(ChestBoxProtocol.CouponInHallReq.class), 7117, 5106, w.toBytes());
        tick(0);
        assertEquals(hall.getString(R.string.get_coupon_success), ShadowToast.getTextOfLatestToast());
    }
}
