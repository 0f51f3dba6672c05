/*
 * Opens the order-record screens with Robolectric (the buyer's list, the anchor's record and full
 * list, order detail, refund application and the rating dialog), answers each request by command
 * type and checks both exact request bodies and what the laid-out rows show. The helpers order,
 * page and pageCreated write order lists in the reader's field order; result writes a bare code
 * and message; and body writes an order id with one value. sent finds the newest request of a
 * command, and reply answers it and drains the main looper, so a reply must follow the action that
 * sent its request. setUp resets the cores, clears the sent log, registers the host config and
 * navigation, starts the plugin and logs in user 8, and tearDown logs that user out.
 */
package com.yy.mobile.plugin.playtogether.ui.activity;

import static com.yy.mobile.plugin.playtogether.HallExample.texts;
import static com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorOrderProtocol.OrderCommandType.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.config.ConfigCore;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.ent.EntChannel;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.PlayTogetherPlugin;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.Wire;
import com.yy.mobile.plugin.playtogether.ui.activity.order.ApplyRefundActivity;
import com.yy.mobile.plugin.playtogether.ui.activity.order.OrderDetailActivity;
import com.yy.mobile.plugin.playtogether.ui.dialog.OrderCommentDialog;
import com.yy.mobile.plugin.playtogether.ui.fragment.MyOrderRecordFragment;
import com.yy.mobile.plugin.playtogether.ui.widget.PullToRefreshRecyclerView;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.yy.mobile.ylink.bridge.coreapi.RecordingNavigation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Order records (jobs 14-19): the server played through EntChannel, the user through the views. */
@RunWith(RobolectricTestRunner.class)
public class OrderRecordsTest {
    /**
     * Records each navigation the screens ask for, such as the channel and anchor-info visits
     * checked in the detail test.
     */
    private final RecordingNavigation navigation = new RecordingNavigation();
    /**
     * Serves the RefundReason JSON in the refund test; the other tests give it no values.
     */
    private final ConfigCore hostConfig = new ConfigCore();

    @Before
    public void setUp() {
        ICoreManagerBase.appContext = RuntimeEnvironment.getApplication();
        // Cores are reset and the sent log is cleared before anything is registered, so sent()
        // sees only this test's requests.
        ICoreManagerBase.reset();
        EntChannel.sent().clear();
        CoreFactory.registerCore(IConfigCore.class, hostConfig);
        CoreApiManager.getInstance().registerApi(NavigationUtilApi.class, navigation);
        PlayTogetherPlugin.start();
        // User 8 is the same guest that order() writes, and it is the id expected first in every
        // list-request body.
        LoginUtil.login(8);
    }

    @After
    public void tearDown() {
        LoginUtil.logout();
    }

    /**
     * Each newly opened activity gets its own DialogLinkManager registered after setup, so the
     * dialog-core factory returns the manager of the activity opened last.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        DialogLinkManager dialogs = new DialogLinkManager(activity);
        CoreFactory.registerCore(IDialogLinkManagerCore.class, () -> dialogs);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Checks that the captured Intent targets the expected class before building that activity
     * from it.
     */
    private static <T extends Activity> T openNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** An order as the server writes it: guest 8, anchor 5, live in channel 77/78, created now. */
    private static void order(PacketWriter w, long id, int status) {
        order(w, id, status, System.currentTimeMillis());
    }

    /**
     * Writes one order in the reader's field order. The anchor's id 5 and the live channel 77/78
     * reappear as navigation visits; the total 500 shows in the detail, while realPay 450 shows in
     * the list rows.
     */
    private static void order(PacketWriter w, long id, int status, long createTime) {
        w.writeLong(id);
        w.writeInt(5);
        w.writeString("");
        w.writeString("Anchor");
        w.writeInt(0);
        w.writeInt(20);
        w.writeInt(8);
        w.writeString("");
        w.writeString("Guest");
        w.writeInt(1);
        w.writeInt(22);
        w.writeInt(0);
        Wire.category(w, 3, "王者");
        w.writeInt(2);           // number
        w.writeString("500");    // total
        w.writeInt(status);
        w.writeInt(1);           // isLive
        w.writeLong(77);
        w.writeLong(78);
        w.writeString("");
        w.writeLong(createTime);
        w.writeLong(0);
        w.writeLong(0);
        // Only the second of the five flags, refundable, is 1; the others are 0.
        for (int i = 0; i < 5; i++) {
            w.writeInt(i == 1 ? 1 : 0); // star, refundable, appealable, anchorInvited, commentType
        }
        w.writeString("");
        w.writeInt(0);           // tags
        Wire.map(w, "realPay", "450");
        Wire.map(w);
    }

    /** A page of orders 40, 41, ... with the given statuses; extra 0 means more pages remain. */
    private static byte[] page(int extra, int... statuses) {
        // Orders are created now, which keeps them in the current month.
        return pageCreated(System.currentTimeMillis(), extra, statuses);
    }

    /** The same, its orders created at createTime. */
    private static byte[] pageCreated(long createTime, int extra, int... statuses) {
        // Header: result 0, empty message, user 8, the extra flag and the order count; the orders
        // get ids 40 upward by position, so the second status belongs to order 41.
        return Wire.body(w -> {
            w.writeInt(0);
            w.writeString("");
            w.writeInt(8);
            w.writeInt(extra);
            w.writeInt(statuses.length);
            for (int i = 0; i < statuses.length; i++) {
                order(w, 40 + i, statuses[i], createTime);
            }
        });
    }

    private static byte[] result(int code, String message) {
        return Wire.body(w -> {
            w.writeInt(code);
            w.writeString(message);
        });
    }

    /**
     * Searches from newest to oldest and returns null when no request of that command was sent, in
     * which case reply fails with NullPointerException.
     */
    private static EntChannel.Sent sent(Uint32 command) {
        List<EntChannel.Sent> all = EntChannel.sent();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).request.getMinType().equals(command)) {
                return all.get(i);
            }
        }
        return null;
    }

    private static void reply(Uint32 request, Uint32 command, byte[] body) {
        EntChannel.reply(sent(request).request, 7114, command.intValue(), body);
        ShadowLooper.idleMainLooper();
    }

    private static View pageOf(FragmentActivity activity, int sourceType) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Picks the fragment whose SOURCE_TYPE argument matches: the tests use 0 for the
            // buyer's list and 1 for the anchor's record.
            if (f.getArguments().getInt(MyOrderRecordFragment.SOURCE_TYPE) == sourceType) {
                return f.getView();
            }
        }
        return null;
    }

    private static PullToRefreshRecyclerView list(View root) {
        return (PullToRefreshRecyclerView) root.findViewById(R.id.pull_to_refresh_recyclerview);
    }

    /** Row position of the list, laid out. */
    private static View row(View root, int position) {
        // Measures and lays out the list at exactly 1080 by 4000, so the holders for visible
        // positions are bound; for a position not laid out the lookup returns null.
        RecyclerView rows = list(root).getRefreshableView();
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        // performClick returns true only when a click listener ran, so this also asserts that the
        // view is wired.
        assertTrue(root.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Order id followed by an int or a string; for example body(40, 1) is the anchor agreeing to
     * refund order 40.
     */
    private static byte[] body(long orderId, Object value) {
        return Wire.body(w -> {
            w.writeLong(orderId);
            if (value instanceof Integer) {
                w.writeInt((Integer) value);
            } else {
                w.writeString((String) value);
            }
        });
    }

    @Test
    public void buyersListShowsDeliveredOrdersAndLoadsMore() {
        View mine = pageOf(open(MyOrderListActivity.class, null), 0);
        // The first page request is user 8, page 1.
        assertArrayEquals(Wire.body(w -> { w.writeInt(8); w.writeInt(1); }), sent(USER_ORDER_LIST_REQ).body);

        // Status 17 shows as the completed text, the realPay charge and the comment button.
        reply(USER_ORDER_LIST_REQ, USER_ORDER_LIST_RSP, page(0, 17));
        View row = row(mine, 0);
        assertEquals("Anchor", text(row, R.id.item_myrecordlist_username));
        assertEquals("已完成", text(row, R.id.item_myrecordlist_status));
        assertEquals("450 Y币", text(row, R.id.item_myrecordlist_ordercharge));
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_myorderlist_comment_btn).getVisibility());

        // Loading more asks for page 2; the reply's extra 1 ends the list after order 40 with
        // status 16, the refunded one.
        list(mine).loadMore(false);
        assertArrayEquals(Wire.body(w -> { w.writeInt(8); w.writeInt(2); }), sent(USER_ORDER_LIST_REQ).body);
        reply(USER_ORDER_LIST_REQ, USER_ORDER_LIST_RSP, page(1, 16));
        assertEquals(2, list(mine).getRefreshableView().getAdapter().getItemCount());
        assertEquals("已退款", text(row(mine, 1), R.id.item_myrecordlist_status));
    }

    @Test
    public void anchorsRecordShowsTheMonthsIncomeAndTheFullListAndAnswersRefunds() {
        MyOrderListActivity activity = open(MyOrderListActivity.class, null);
        View record = pageOf(activity, 1);
        // The month is formatted from today's date, yyyyMM, the same format the income request is
        // expected to carry.
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        assertArrayEquals(Wire.body(w -> { w.writeInt(8); w.writeString(month); }), sent(ANCHOR_ORDER_STATIC_REQ).body);
        reply(ANCHOR_ORDER_STATIC_REQ, ANCHOR_ORDER_STATIC_RSP,
                Wire.body(w -> { w.writeInt(0); w.writeString(""); w.writeInt(8); w.writeString(month); w.writeString("12345"); }));
        // Row 1 is order 40 with status 19, where the agree button is shown.
        reply(LAST_ANCHOR_ORDER_LIST_REQ, LAST_ANCHOR_ORDER_LIST_RSP, page(1, 19));
        assertEquals("本月收入：123 元", text(row(record, 0), R.id.item_myorderlist_profiletext));

        click(row(record, 1), R.id.item_myorderlist_drawback_agreebtn);
        assertArrayEquals(body(40, 1), sent(CONFIRM_REFUND_REQ).body);
        reply(CONFIRM_REFUND_REQ, CONFIRM_REFUND_RSP, result(0, ""));
        // After a zero result the row shows refunded without a fresh list being served.
        assertEquals("已退款", text(row(record, 1), R.id.item_myrecordlist_status));

        click(record, R.id.item_myorderlist_gotoall);
        MyAllAnchorOrderLiatActivity all = openNext(activity, MyAllAnchorOrderLiatActivity.class);
        View content = all.findViewById(android.R.id.content);
        assertArrayEquals(Wire.body(w -> { w.writeInt(8); w.writeInt(1); }), sent(ANCHOR_ORDER_LIST_REQ).body);
        // Two orders with status 19, ids 40 and 41; refusing on row 1 sends body(41, 0) and
        // changes only that row.
        reply(ANCHOR_ORDER_LIST_REQ, ANCHOR_ORDER_LIST_RSP, page(1, 19, 19));
        click(row(content, 1), R.id.item_myorderlist_drawback_refusebtn);
        assertArrayEquals(body(41, 0), sent(CONFIRM_REFUND_REQ).body);
        reply(CONFIRM_REFUND_REQ, CONFIRM_REFUND_RSP, result(0, ""));
        assertEquals("拒绝退款", text(row(content, 1), R.id.item_myrecordlist_status));
        assertEquals("申请退款中", text(row(content, 0), R.id.item_myrecordlist_status));
    }

    /** The anchor's full list opens with last months' orders: their header stays on top as more load. */
    @Test
    public void anchorsHistoryHeaderStaysAboveItsFirstOrderWhenMoreLoad() {
        MyAllAnchorOrderLiatActivity all = open(MyAllAnchorOrderLiatActivity.class, null);
        View content = all.findViewById(android.R.id.content);
        // 62 days back lands in an earlier month, so the orders fall under the history header.
        long twoMonthsAgo = System.currentTimeMillis() - 62L * 24 * 3600 * 1000;
        reply(ANCHOR_ORDER_LIST_REQ, ANCHOR_ORDER_LIST_RSP, pageCreated(twoMonthsAgo, 0, 17, 17));
        list(content).loadMore(false);
        assertArrayEquals(Wire.body(w -> { w.writeInt(8); w.writeInt(2); }), sent(ANCHOR_ORDER_LIST_REQ).body);
        reply(ANCHOR_ORDER_LIST_REQ, ANCHOR_ORDER_LIST_RSP, pageCreated(twoMonthsAgo, 1, 17));
        // Four items: the history header on row 0, followed by two orders from the first page and
        // one from the second.
        assertEquals(4, list(content).getRefreshableView().getAdapter().getItemCount());
        assertEquals("[历史记录]", texts(row(content, 0)).toString());
    }

    /** The buyer's list with one order of status, and that order's detail opened from its row. */
    private OrderDetailActivity detail(int status) {
        MyOrderListActivity activity = open(MyOrderListActivity.class, null);
        reply(USER_ORDER_LIST_REQ, USER_ORDER_LIST_RSP, page(1, status));
        // Clicking the row opens the detail, which requests order 40 by its long id.
        assertTrue(row(pageOf(activity, 0), 0).performClick());
        OrderDetailActivity detail = openNext(activity, OrderDetailActivity.class);
        assertArrayEquals(Wire.body(w -> w.writeLong(40)), sent(ORDER_DETAIL_REQ).body);
        return detail;
    }

    @Test
    public void detailOfADeliveredOrder() {
        OrderDetailActivity detail = detail(17);
        // The detail reply repeats order 40; its total 500 is what the amount field shows.
        reply(ORDER_DETAIL_REQ, ORDER_DETAIL_RSP, Wire.body(w -> order(w, 40, 17)));

        assertEquals("Anchor", text(detail.getWindow().getDecorView(), R.id.tv_nick_name));
        assertEquals("王者", ((TextView) detail.findViewById(R.id.tv_category)).getText().toString());
        assertEquals("500Y币", ((TextView) detail.findViewById(R.id.tv_value_amount)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_bottom_view).getVisibility());
        assertEquals("退款", ((TextView) detail.findViewById(R.id.tv_refund)).getText().toString());
        // The live button and the head image navigate with the order's channel 77/78 and anchor 5.
        click(detail.getWindow().getDecorView(), R.id.live_status_btn);
        click(detail.getWindow().getDecorView(), R.id.civ_head);
        assertEquals(List.of("channel 77/78", "anchor info 5"), navigation.visits);
    }

    @Test
    public void guestAsksForARefundWithAReasonAndWithNoneNothingIsSent() {
        // The two reasons from this JSON become the refund screen's radio buttons.
        hostConfig.serve(Map.of("RefundReason", "[{\"id\":1,\"title\":\"late\"},{\"id\":2,\"title\":\"absent\"}]"));
        OrderDetailActivity detail = detail(17);
        click(detail.getWindow().getDecorView(), R.id.tv_refund);
        ApplyRefundActivity refund = openNext(detail, ApplyRefundActivity.class);
        View content = refund.getWindow().getDecorView();
        int before = EntChannel.sent().size();

        // Submitting with no reason chosen must send nothing, so the sent count stays as it was.
        click(content, R.id.apply_refund_submit);
        assertEquals(before, EntChannel.sent().size());

        RadioGroup reasons = (RadioGroup) refund.findViewById(R.id.apply_refund_reasons);
        assertEquals(2, reasons.getChildCount());
        ((RadioButton) reasons.getChildAt(1)).performClick();
        click(content, R.id.apply_refund_submit);
        // The chosen second reason's title, absent, is sent with order 40.
        assertArrayEquals(body(40, "absent"), sent(USER_REFUND_REQUEST).body);

        // A zero result finishes the refund screen and switches the detail to its refund-pending
        // view.
        reply(USER_REFUND_REQUEST, USER_REFUND_RESPONSE, result(0, ""));
        assertTrue(refund.isFinishing());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_refund_page).getVisibility());
        assertEquals("申请退款中", ((TextView) detail.findViewById(R.id.tv_refund_status)).getText().toString());
    }

    @Test
    public void ratingAnOrderSendsItsStarsAndTextAndTheReplyMarksTheRow() {
        View mine = pageOf(open(MyOrderListActivity.class, null), 0);
        reply(USER_ORDER_LIST_REQ, USER_ORDER_LIST_RSP, page(1, 17));
        click(row(mine, 0), R.id.item_myorderlist_comment_btn);

        OrderCommentDialog dialog = OrderCommentDialog.getShowingDialog();
        View view = dialog.getView();
        View submit = view.findViewById(R.id.order_comment_submit);
        // Submit stays disabled until a star is chosen.
        assertFalse(submit.isEnabled());
        ViewGroup stars = (ViewGroup) ((ViewGroup) view.findViewById(R.id.order_comment_ratingbar)).getChildAt(0);
        // After a click on the fourth star, the evaluate body carries order 40, then the int 40,
        // then the text.
        stars.getChildAt(3).performClick();
        ((EditText) view.findViewById(R.id.order_comment_input)).setText("good");
        click(view, R.id.order_comment_submit);
        assertArrayEquals(Wire.body(w -> { w.writeLong(40); w.writeInt(40); w.writeString("good"); }), sent(ORDER_EVALUATE_REQ).body);

        reply(ORDER_EVALUATE_REQ, ORDER_EVALUATE_RSP, result(0, ""));
        // A zero result closes the dialog, and the row then shows the rating bar in place of the
        // comment button.
        assertNull(OrderCommentDialog.getShowingDialog());
        View row = row(mine, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_myorderlist_ratingbar).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.item_myorderlist_comment_btn).getVisibility());
    }
}
